/*
 * Totals statistics split into home, away and total rows, read from the keys home, away and total;
 * each list is null when its key is missing.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsTotalsResponse extends BaseServerResponse {
	@SerializedName("home") public List<StatisticsTotalsRow> homeRows;
	@SerializedName("away") public List<StatisticsTotalsRow> awayRows;
	@SerializedName("total") public List<StatisticsTotalsRow> totalRows;
}
