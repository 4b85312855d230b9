/*
 * One team's series statistics, with every figure kept as text exactly as received, so nothing is
 * parsed here.
 */
package com.meldalor.model;

import java.io.Serializable;

public class StatisticsSeriesRow implements Serializable {
	public Team team;
	public String win;
	public String winLose;
	public String winDraw;
	public String draw;
	public String drawLose;
	public String lose;
	public String totalLt;
	public String totalGt;
	public String totalEven;
	public String totalUneven;
	public String totalEq;
}
