/*
 * A fixed lookup from an integer id to a drawable for the widget's ball icon. WidgetUtil passes an
 * event's sport kind as the id. The table is filled once when the class loads and is only read
 * after that. Any id without an entry gets one shared fallback drawable.
 */
package com.meldalor.widget.util;

import com.meldalor.R;

import java.util.HashMap;
import java.util.Map;

public class WidgetBallHelper {
	
	/**
	 * Keys and values are autoboxed Integers. Nothing outside the static block writes to the map.
	 */
	private static final Map<Integer, Integer> icons = new HashMap<Integer, Integer>(); 
	
	static {
		// The entries are not in numeric order, and a HashMap ignores insertion order anyway. Each
		// key appears once; a repeated put would silently replace the earlier drawable.
		icons.put(1, R.drawable.stakes_widget_ball_1);
		icons.put(10, R.drawable.stakes_widget_ball_10);
		icons.put(11, R.drawable.stakes_widget_ball_11);
		icons.put(11624, R.drawable.stakes_widget_ball_11624);
		icons.put(11625, R.drawable.stakes_widget_ball_11625);
		icons.put(11626, R.drawable.stakes_widget_ball_11626);
		icons.put(11627, R.drawable.stakes_widget_ball_11627);
		icons.put(11628, R.drawable.stakes_widget_ball_11628);
		icons.put(11629, R.drawable.stakes_widget_ball_11629);
		icons.put(11630, R.drawable.stakes_widget_ball_11630);
		icons.put(11631, R.drawable.stakes_widget_ball_11631);
		icons.put(11632, R.drawable.stakes_widget_ball_11632);
		icons.put(11633, R.drawable.stakes_widget_ball_11633);
		icons.put(11634, R.drawable.stakes_widget_ball_11634);
		icons.put(11635, R.drawable.stakes_widget_ball_11635);
		icons.put(11636, R.drawable.stakes_widget_ball_11636);
		icons.put(11638, R.drawable.stakes_widget_ball_11638);
		icons.put(11639, R.drawable.stakes_widget_ball_11639);
		icons.put(1219, R.drawable.stakes_widget_ball_1219);
		icons.put(1429, R.drawable.stakes_widget_ball_1429);
		icons.put(1433, R.drawable.stakes_widget_ball_1433);
		icons.put(1434, R.drawable.stakes_widget_ball_1434);
		icons.put(1435, R.drawable.stakes_widget_ball_1435);
		icons.put(1436, R.drawable.stakes_widget_ball_1436);
		icons.put(1437, R.drawable.stakes_widget_ball_1437);
		icons.put(1439, R.drawable.stakes_widget_ball_1439);
		icons.put(1440, R.drawable.stakes_widget_ball_1440);
		icons.put(1441, R.drawable.stakes_widget_ball_1441);
		icons.put(1442, R.drawable.stakes_widget_ball_1442);
		icons.put(15396, R.drawable.stakes_widget_ball_15396);
		icons.put(16, R.drawable.stakes_widget_ball_16);
		icons.put(1891, R.drawable.stakes_widget_ball_1891);
		icons.put(2, R.drawable.stakes_widget_ball_2);
		icons.put(3, R.drawable.stakes_widget_ball_3);
		icons.put(3088, R.drawable.stakes_widget_ball_3088);
		icons.put(4, R.drawable.stakes_widget_ball_4);
		icons.put(5, R.drawable.stakes_widget_ball_5);
		icons.put(6, R.drawable.stakes_widget_ball_6);
		icons.put(6596, R.drawable.stakes_widget_ball_6596);
		icons.put(7, R.drawable.stakes_widget_ball_7);
		icons.put(8, R.drawable.stakes_widget_ball_8);
		icons.put(9, R.drawable.stakes_widget_ball_9);
	}

	public static int getIconById(int id) {
		// Checking containsKey first keeps get from returning null, which would throw
		// NullPointerException when unboxed to int. For example, getIconById(10) gives
		// stakes_widget_ball_10. An id of 12 is not a key, so it gets stakes_widget_ball_1903, a
		// drawable that has no key of its own.
		return icons.containsKey(id) ? icons.get(id) : R.drawable.stakes_widget_ball_1903;
	}
}
