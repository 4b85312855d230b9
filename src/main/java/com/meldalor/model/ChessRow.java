/*
 * One chess table row: a team and its scores, mapped from string keys to lists of strings.
 */
package com.meldalor.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChessRow implements Serializable {
    public Team team;
    public Map<String, List<String>> scores;
}
