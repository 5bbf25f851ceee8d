/*
 * Converts maps and lists to JSON text with the json-lib library, and has a demo entry point that
 * logs one mixed array.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DebugService;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AjaxUtil
{
    /**
     * Makes one JSON object from the map's entries and returns it as text. Nested maps or arrays
     * in the values become nested JSON.
     */
    public static String getJsonFromHashMap(HashMap map)
    {
        JSONObject jsonMap = JSONObject.fromObject(map);
        return jsonMap.toString();
    }

    public static void main(String[] args) throws Exception
    {
        HashMap  map   = new HashMap();
        String   key   = "test";
        String   value = "北京";
        String[] row   = null;
        map.put(key, value);
        key   = "tj";
        value = "天津fdsfdsa1\'\"";
        map.put(key, value);
        ArrayList list = new ArrayList();
        row = new String[2];
        row[0] = "bj";
        row[1] = "北京";
        list.add(row);
        row = new String[2];
        row[0] = "tj";
        row[1] = "天津";
        list.add(row);
        list.add(map);

        // The list holds two string arrays and a map, so the output is an array with two inner
        // JSON arrays followed by one object. The double quote in the tj value is escaped.
        JSONArray json = JSONArray.fromObject(list);
        DebugService.getInstance().info(json.toString());
    }
}
