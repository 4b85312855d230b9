/*
 * Server response holding chess table rows, read from the JSON key "Rows" with a capital R.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChessResponse extends BaseServerResponse {
    @SerializedName("Rows")
    public List<ChessRow> rows;
}
