/*
 * Maps job type names to display colours, parsed once into an unmodifiable map.
 */
package com.alvovio.app.helpers;

import android.graphics.Color;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JobTypeColor {
    private static final Map<String, Integer> colorsMap;
    static {
        Map<String, Integer> tmpMap = new HashMap<String, Integer>();
        tmpMap.put("freelance", Color.parseColor("#7baf0e"));
        tmpMap.put("full-time", Color.parseColor("#ca1917"));
        tmpMap.put("part-time", Color.parseColor("#dc8c1f"));
        tmpMap.put("internship", Color.parseColor("#138ac5"));
        tmpMap.put("one-time", Color.parseColor("#8d22c5"));
        tmpMap.put("bounty", Color.parseColor("#fd7309"));
        colorsMap = Collections.unmodifiableMap(tmpMap);
    }

    public static int getColorForJob(String jobType){
        // An unknown or null type falls back to the same colour as freelance.
        return colorsMap.containsKey(jobType) ? colorsMap.get(jobType) : Color.parseColor("#7baf0e");
    }
}
