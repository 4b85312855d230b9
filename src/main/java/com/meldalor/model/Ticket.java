package com.meldalor.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ticket implements Serializable, Comparable<Ticket> {
	public String id;
	public String themeName;
	public String typeName;
	public String status;
	public String postDate;

	/**
	 * Orders tickets with the newest postDate first; equal dates give 0. postDate must match
	 * dd.MM.yyyy HH:mm:ss. If either date fails to parse, the result is 0.
	 */
	@Override
	public int compareTo(Ticket another) {
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		int res = 0;
		try {
			Date dateThis = df.parse(postDate);
			Date dateThat = df.parse(another.postDate);
			res = dateThat.compareTo(dateThis);
		} catch (Exception e) {
		}

		return res;
	}
}
