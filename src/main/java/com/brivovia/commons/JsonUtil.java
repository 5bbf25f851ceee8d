/*
 * Turns objects into JSON text with json-lib. Strings, numbers and booleans are handled before
 * json-lib sees them, and everything else goes through one JsonConfig with lenient cycle
 * detection. The lower-case variant converts once, rebuilds the result as plain maps and lists
 * with lower-cased keys, then converts again.
 */
package com.brivovia.commons;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.JSONUtils;

/**
 * 对象(Map、Bean、数组、集合，可嵌套)转换为JSON文本，用json-lib
 */
public class JsonUtil {

	public static String toJson(Object obj) {
		if (obj instanceof String) {
			// json-lib cannot take a plain string: JSON text passes as it is, other text is quoted.
			String str = (String) obj;
			// mayBeJSON checks only the outer shape of the text, so text that merely looks like
			// JSON is passed through unchanged.
			return JSONUtils.mayBeJSON(str) ? str : JSONUtils.quote(str);
		}
		if (JSONUtils.isNumber(obj) || JSONUtils.isBoolean(obj)) {
			return JSONUtils.valueToString(obj);
		}
		return toJSON(obj).toString();
	}

	/**
	 * 同toJson，但所有对象的键(Map的键、Bean的属性名)都转换为小写
	 */
	public static String toJsonLowerCaseKey(Object obj) {
		if (obj instanceof String || JSONUtils.isNumber(obj) || JSONUtils.isBoolean(obj)) {
			return toJson(obj);
		}
		// The JSON tree is rebuilt as plain maps and lists with lower-case keys, then serialised again.
		return toJSON(lowerCaseKeys(toJSON(obj))).toString();
	}

	private static JSON toJSON(Object obj) {
		JsonConfig config = new JsonConfig();
		// LENIENT puts an empty object or array where a reference points back to an object already
		// being written, instead of throwing.
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		return JSONSerializer.toJSON(obj, config);
	}

	private static Object lowerCaseKeys(Object json) {
		// json-lib's null object is also a JSONObject, so it is left out here and turned into Java
		// null further down.
		if (json instanceof JSONObject && !((JSONObject) json).isNullObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Object entry : ((JSONObject) json).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				// Keys that differ only in case collide, and the later value wins; "Name" and
				// "NAME" both become "name".
				map.put(e.getKey().toString().toLowerCase(), lowerCaseKeys(e.getValue()));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (JSONArray) json) {
				list.add(lowerCaseKeys(item));
			}
			return list;
		}
		// Both JSONNull and the null JSONObject become null, so the second conversion writes null.
		if (json instanceof JSONNull || json instanceof JSONObject) {
			return null;
		}
		// Strings, numbers and booleans come back as they are.
		return json;
	}
}
