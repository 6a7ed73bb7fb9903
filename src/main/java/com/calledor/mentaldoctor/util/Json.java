/*
 * Null-tolerant wrappers around org.json. Each getter returns a default (null, false, 0 or the
 * value given) instead of throwing when the container is null, the key or index is missing, or the
 * value cannot be converted. Arr reads arrays and Obj reads objects. The Arr getters that take a
 * field name first fetch the object at an index and then delegate to the Obj getter. The string
 * getters turn the literal text null into an empty string.
 */
package com.calledor.mentaldoctor.util;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

	/**
	 * True for null, for whitespace-only text, and for the word null in any case with surrounding
	 * spaces; " NULL " returns true.
	 */
	public static boolean empty( String str ) {
	    return str == null || str.trim().length() == 0 || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim());
	}

    /**
     * JSONArray related class
     *
     */
	public static class Arr {
		
		/**
		 * Returns null when the intent is null, when the extra is missing or empty, or when the
		 * text is not a valid JSON array.
		 */
		public static JSONArray create(Intent intent, String name) {
			return intent == null ? null : create(intent.getStringExtra(name));
		}
		
		public static JSONArray create(String s) {
			
			JSONArray array = null;
			
			if (!empty(s)) {
				try {
					array = new JSONArray(s);
				} catch (JSONException e) {
				}
			}
			
			return array;
		}

		public static JSONObject getJSONObject(JSONArray array, int idx) {
			
			JSONObject obj = null;

			// Null or empty arrays return null without indexing. An out-of-range index or a
			// non-object entry also yields null through the caught JSONException.
			if (array != null && array.length() != 0) {
				try {
					obj = array.getJSONObject(idx);
				} catch (JSONException e) {
				}
			}
			
			return obj;
		}

		public static JSONArray getJSONArray(JSONArray array, int idx) {
			
			JSONArray subArray = null;

			if (array != null && array.length() != 0) {
				try {
					subArray = array.getJSONArray(idx);
				} catch (JSONException e) {
				}
			}
			
			return subArray;
		}

		public static String getString(JSONArray array, int idx) {
			
			String value = null;

			if (array != null && array.length() != 0) {
				try {
					// A stored JSON null reads back as the text null, and the anchored regex maps
					// only that exact value to an empty string. Text such as "nullable" is left
					// alone.
					value = array.getString(idx).replaceAll("^null$", "");
				} catch (JSONException e) {
				}
			}
			return value;
		}

		public static String getString(JSONArray array, int idx, String objName) {
		    return getString(array, idx, objName, "");
		}

		public static String getString(JSONArray array, int idx, String objName, String defaultVal) {
			
			// A missing object at idx gives null here, and Obj.getString then returns defaultVal.
			JSONObject obj = getJSONObject(array, idx);
			return Obj.getString(obj, objName, defaultVal);
		}

		public static boolean getBoolean(JSONArray array, int idx) {
			
			boolean value = false;

			// Any entry that cannot be read as a boolean leaves the default of false.
			if (array != null && array.length() != 0) {
				try {
					value = array.getBoolean(idx);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		public static boolean getBoolean(JSONArray array, int idx, String objName) {
			
			return getBoolean(array, idx, objName, false);
		}

		public static boolean getBoolean(JSONArray array, int idx, String objName,
				boolean defaultVal) {
			
			JSONObject obj = getJSONObject(array, idx);
			return Obj.getBoolean(obj, objName, defaultVal);
		}

		public static int getInt(JSONArray array, int idx) {
			
			int value = 0;

			if (array != null && array.length() != 0) {
				try {
					value = array.getInt(idx);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		public static int getInt(JSONArray array, int idx, String objName) {
		   return getInt(array, idx, objName, 0);
		}

		public static int getInt(JSONArray array, int idx, String objName,
				int defaultVal) {
			
			JSONObject obj = getJSONObject(array, idx);
			return Obj.getInt(obj, objName, defaultVal);
		}

		public static double getDouble(JSONArray array, int idx) {
			
			double value = 0;

			if (array != null && array.length() != 0) {
				try {
					value = array.getDouble(idx);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		public static double getDouble(JSONArray array, int idx, String objName) {
			
			return getDouble(array, idx, objName, 0);
		}

		public static double getDouble(JSONArray array, int idx, String objName,
				double defaultVal) {
			
			JSONObject obj = getJSONObject(array, idx);
			return Obj.getDouble(obj, objName, defaultVal);
		}

		/**
		 * Any exception, including one from a null array, is swallowed, and the array is left
		 * unchanged.
		 */
		public static void put(JSONArray array, Object obj) {
			try {
				array.put(obj);
			} catch (Exception e) {
			}
		}

		public static void put(JSONArray array, int idx, Object obj) {
			try {
				// org.json pads the array with nulls when idx is past the end. A negative index
				// throws, and that exception is swallowed.
				array.put(idx, obj);
			} catch (Exception e) {
			}
		}

	}

    /**
     * JSONObject related class
     *
     */
	public static class Obj {
		
		/**
		 * Mirrors Arr.create for objects. It returns null for a null intent, for a missing or
		 * empty extra, or for text that is not a JSON object.
		 */
		public static JSONObject create(Intent intent, String name) {
			return intent == null ? null : create(intent.getStringExtra(name));
		}
		
		public static JSONObject create(String s) {
			
			JSONObject obj = null;
			
			if (!empty(s)) {
				try {
					obj = new JSONObject(s);
				} catch (JSONException e) {
				}
			}
			
			return obj;
		}

        public static boolean has(JSONObject obj, String key) {
            return obj == null ? false : obj.has(key);
        }

		/**
		 * Parses s and reads the key in one step. Text that cannot be parsed gives a null object,
		 * so the result is null.
		 */
		public static JSONObject getJSONObject(String s, String key) {
			return getJSONObject(create(s), key);
		}
		
		public static JSONObject getJSONObject(JSONObject obj, String key) {
			
			JSONObject subObj = null;

			if (obj != null) {
				try {
					subObj = obj.getJSONObject(key);
				} catch (JSONException e) {
				}
			}
			
			return subObj;
		}

		public static JSONArray getJSONArray(String s, String key) {
			return getJSONArray(create(s), key);
		}
		
		public static JSONArray getJSONArray(JSONObject obj, String key) {
			
			JSONArray subArray = null;

			if (obj != null) {
				try {
					subArray = obj.getJSONArray(key);
				} catch (JSONException e) {
				}
			}
			
			return subArray;
		}

		public static String getString(JSONObject obj, String key) {
			return getString(obj, key, "");
		}
		
		/**
		 * A null object or a missing key keeps defaultVal. Unlike Arr.getString(array, idx), the
		 * two-argument form defaults to an empty string, not null.
		 */
		public static String getString(JSONObject obj, String key, String defaultVal) {

			String value = defaultVal;
			
			if (obj != null) {
				try {
					value = obj.getString(key).replaceAll("^null$", "");
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		public static boolean getBoolean(JSONObject obj, String key) {
			return getBoolean(obj, key, false);
		}
		
		public static boolean getBoolean(JSONObject obj, String key, boolean defaultVal) {
			
			boolean value = defaultVal;

			if (obj != null) {
				try {
					value = obj.getBoolean(key);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		public static int getInt(JSONObject obj, String key) {
			return getInt(obj, key, 0);
		}
		
		public static int getInt(JSONObject obj, String key, int defaultVal) {
			
			int value = defaultVal;

			if (obj != null) {
				try {
					value = obj.getInt(key);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}
		
		public static long getLong(JSONObject obj, String key) {
			return getLong(obj, key, 0L);
		}
		
		public static long getLong(JSONObject obj, String key, long defaultVal) {
			
			long value = defaultVal;

			if (obj != null) {
				try {
					value = obj.getLong(key);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}
		
		public static double getDouble(JSONObject obj, String key) {
			return getDouble(obj, key, 0.0D);
		}
		
		public static double getDouble(JSONObject obj, String key, double defaultVal) {
			
			double value = defaultVal;

			if (obj != null) {
				try {
					value = obj.getDouble(key);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}
		
		/**
		 * Returns the raw value, which is JSONObject.NULL for an explicit JSON null. Java null
		 * comes back only when the object is null or the key is missing.
		 */
		public static Object get(JSONObject obj, String key) {
			
			Object value = null;

			if (obj != null) {
				try {
					value = obj.get(key);
				} catch (JSONException e) {
				}
			}
			
			return value;
		}

		/**
		 * A null object is skipped, and a null value removes the key. A JSONException, for example
		 * from a null key or a NaN number, is swallowed.
		 */
		public static void put(JSONObject obj, String key, Object value) {
			if (obj != null) {
				try {
					obj.put(key, value);
				} catch (JSONException e) {
				}
			}
		}
	}
}
