/*
 * Serializable ticket theme: a code, a display name that toString returns, and the input fields it
 * takes, each with a type, a required flag and a default.
 */
package com.meldalor.model;

import android.widget.EditText;

import java.io.Serializable;
import java.util.List;

public class TicketTheme implements Serializable {

	public String code;
	public String name;
	public List<Field> fields;

	@Override
	public String toString() {
		return name;
	}

	public static class Field implements Serializable {

		public String name;
		public String type;
		public String details;
		public List<String> currencies;
		public List<TicketRegionInfo> regions;

		public boolean required;
		public String def;

		/**
		 * Transient, so the bound input view is left out whenever the theme is serialized.
		 */
		public transient EditText fieldReprView;

	}

}
