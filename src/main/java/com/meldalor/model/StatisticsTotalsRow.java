/*
 * One team's totals statistics kept as text, plus a cached display string that combines the three
 * averages.
 */
package com.meldalor.model;

import java.io.Serializable;

public class StatisticsTotalsRow implements Serializable {
	public Team team;
	public String average;
	public String averageS;
	public String averageC;
	public String lt;
	public String gt;
	public String even;
	public String uneven;
	public String gamesCount;
	private String averageRepr;

	/**
	 * Formatted once and cached: average 2.5, averageS 1.5 and averageC 1.0 give "2.5(1.5-1.0)",
	 * and later field changes are not shown.
	 */
	public String getAverageRepr() {
		if (averageRepr == null) {
			averageRepr = String.format("%s(%s-%s)", average, averageS, averageC);
		}

		return averageRepr;
	}
}
