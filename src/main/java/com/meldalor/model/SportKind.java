/*
 * Describes a sport by id, name and a time value, and maps sport ids to drawable icons. The icon
 * table is a static map filled once when the class loads, and getIconById falls back to a default
 * drawable for any id it does not list. toString returns the name, so string conversion shows the
 * sport name, or null if it was never set.
 */
package com.meldalor.model;

import com.meldalor.R;

import java.util.HashMap;
import java.util.Map;

public class SportKind extends BaseCheckableEntity {
    /**
     * Ids referred to by name elsewhere; each of these five also has an entry in the icon table.
     */
    public static final int FOOTBALL_ID = 1;
    public static final int HANDBALL_ID = 8;
    public static final int BASKETBALL_ID = 3;
    public static final int HOCKEY_ID = 2;
    public static final int VOLLEYBALL_ID = 9;

    /**
     * The capacity of 44 is only a sizing hint; the static block adds 47 entries, and the map
     * grows as needed.
     */
    private static final Map<Integer, Integer> icons = new HashMap<Integer, Integer>(44);

    private int id;
    private String name;
    private int time;

    static {
        icons.put(1, R.drawable.ball_1);
        icons.put(10, R.drawable.ball_10);
        icons.put(11, R.drawable.ball_11);
        icons.put(11624, R.drawable.ball_11624);
        icons.put(11625, R.drawable.ball_11625);
        icons.put(11626, R.drawable.ball_11626);
        icons.put(11627, R.drawable.ball_11627);
        icons.put(11628, R.drawable.ball_11628);
        icons.put(11629, R.drawable.ball_11629);
        icons.put(11630, R.drawable.ball_11630);
        icons.put(11631, R.drawable.ball_11631);
        icons.put(11632, R.drawable.ball_11632);
        icons.put(11633, R.drawable.ball_11633);
        icons.put(11634, R.drawable.ball_11634);
        icons.put(11635, R.drawable.ball_11635);
        icons.put(11636, R.drawable.ball_11636);
        icons.put(11637, R.drawable.ball_11637);
        icons.put(11638, R.drawable.ball_11638);
        icons.put(11639, R.drawable.ball_11639);
        icons.put(1219, R.drawable.ball_1219);
        icons.put(1429, R.drawable.ball_1429);
        icons.put(1433, R.drawable.ball_1433);
        icons.put(1434, R.drawable.ball_1434);
        icons.put(1435, R.drawable.ball_1435);
        icons.put(1436, R.drawable.ball_1436);
        icons.put(1437, R.drawable.ball_1437);
        icons.put(1438, R.drawable.ball_1438);
        icons.put(1439, R.drawable.ball_1439);
        icons.put(1441, R.drawable.ball_1441);
        icons.put(1442, R.drawable.ball_1442);
        icons.put(15396, R.drawable.ball_15396);
        icons.put(16, R.drawable.ball_16);
        icons.put(1891, R.drawable.ball_1891);
        icons.put(2, R.drawable.ball_2);
        icons.put(3, R.drawable.ball_3);
        icons.put(3088, R.drawable.ball_3088);
        icons.put(4, R.drawable.ball_4);
        icons.put(5, R.drawable.ball_5);
        icons.put(6, R.drawable.ball_6);
        icons.put(64, R.drawable.ball_64);
        icons.put(6596, R.drawable.ball_6596);
        icons.put(7, R.drawable.ball_7);
        icons.put(8, R.drawable.ball_8);
        icons.put(9, R.drawable.ball_9);
        icons.put(17590, R.drawable.ball_17590);
        icons.put(17629, R.drawable.ball_17629);
        icons.put(17355, R.drawable.ball_17355);
    }

    /**
     * containsKey guards the unboxing of get: id 1 returns R.drawable.ball_1, while an unlisted id
     * such as 12 returns R.drawable.ball_default.
     */
    public static int getIconById(int id) {
        return icons.containsKey(id) ? icons.get(id) : R.drawable.ball_default;
    }

    /**
     * Leaves id and time at 0 and name null until setters or a deserializer fill them.
     */
    public SportKind() {
    }

    public SportKind(int id, String name, int time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        return name;
    }
}
