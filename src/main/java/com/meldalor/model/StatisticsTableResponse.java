/*
 * League table reply whose rows come from the Table key; getRows returns null when that key is
 * absent.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsTableResponse extends BaseServerResponse {
	@SerializedName("Table") private List<StatisticsTableRow> rows;

	public List<StatisticsTableRow> getRows() {
		return rows;
	}

	public void setRows(List<StatisticsTableRow> rows) {
		this.rows = rows;
	}
}
