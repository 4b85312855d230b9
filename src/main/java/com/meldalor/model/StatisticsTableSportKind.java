/*
 * Per-sport flags in the order played, won, draw, lose, fa, points, wo, lo. BASKETBALL and
 * VOLLEYBALL have draw off, and HOCKEY and VOLLEYBALL are the only kinds with wo and lo on. The
 * fields are public and not final, so a write changes the flags for every user of that constant.
 */
package com.meldalor.model;

public enum StatisticsTableSportKind {
	FOOTBALL(true, true, true, true, true, true, false, false),
	HOCKEY(true, true, true, true, true, true, true, true),
	BASKETBALL(true, true, false, true, true, true, false, false),
	VOLLEYBALL(true, true, false, true, true, true, true, true),
	HANDBALL(true, true, true, true, true, true, false, false);

	public boolean played;
	public boolean won;
	public boolean draw;
	public boolean lose;
	public boolean fa; 
	public boolean points;
	public boolean wo;
	public boolean lo;

	StatisticsTableSportKind(boolean played, boolean won, boolean draw,
			boolean lose, boolean fa, boolean points, boolean wo, boolean lo) {
		this.played = played;
		this.won = won;
		this.draw = draw;
		this.lose = lose;
		this.fa = fa;
		this.points = points;
		this.wo = wo;
		this.lo = lo;
	}
}
