/*
 * Series statistics split into home, away and total rows, read from the keys home, away and total;
 * each list is null when its key is missing.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsSeriesResponse extends BaseServerResponse {
	@SerializedName("home") public List<StatisticsSeriesRow> homeRows;
	@SerializedName("away") public List<StatisticsSeriesRow> awayRows;
	@SerializedName("total") public List<StatisticsSeriesRow> totalRows;
}
