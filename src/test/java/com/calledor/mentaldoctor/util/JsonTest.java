/*
 * Checks that the `Json` helpers return a fallback instead of throwing: blank or "null" text
 * counts as empty, bad JSON gives null, and a missing key, wrong type or bad index gives the
 * default.
 */
package com.calledor.mentaldoctor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job L5: the Json helpers give their fallbacks instead of throwing. */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void objectHelpersFallBack() throws Exception {
        assertTrue(Json.empty(null) && Json.empty(" ") && Json.empty(" NULL "));
        assertFalse(Json.empty("0"));
        assertNull(Json.Obj.create("{bad"));
        assertNull(Json.Obj.create(new Intent(), "user"));
        assertEquals(3, Json.Obj.getInt(Json.Obj.create(new Intent().putExtra("user", "{\"n\":3}"), "user"), "n"));

        JSONObject o = new JSONObject("{\"a\":null,\"n\":\"7\",\"s\":\"x\"}");
        // A key holding JSON null gives "", not the default, while a missing key gives the
        // default.
        assertEquals("", Json.Obj.getString(o, "a", "d"));
        assertEquals("d", Json.Obj.getString(o, "missing", "d"));
        assertEquals("d", Json.Obj.getString(null, "a", "d"));
        assertEquals(7, Json.Obj.getInt(o, "n"));
        // "7" is read as the number 7, but "x" can't be, so the fallback 9 is returned.
        assertEquals(9, Json.Obj.getInt(o, "s", 9));
        assertEquals(5L, Json.Obj.getLong(null, "n", 5L));
        assertNull(Json.Obj.getJSONArray(o, "s"));
        assertNull(Json.Obj.get(o, "missing"));
        // The call has no assertion; the test passes as long as putting into a null object does
        // not throw.
        Json.Obj.put(null, "k", 1);
    }

    @Test
    public void arrayHelpersFallBack() throws Exception {
        assertNull(Json.Arr.create(""));
        assertNull(Json.Arr.create("[1,"));
        JSONArray a = new JSONArray("[{\"k\":\"v\"},null,\"4\"]");
        assertEquals("v", Json.Arr.getString(a, 0, "k"));
        // A null element reads as the empty string.
        assertEquals("", Json.Arr.getString(a, 1));
        assertNull(Json.Arr.getJSONObject(a, 9));
        assertEquals("d", Json.Arr.getString(a, 9, "k", "d"));
        assertEquals(4, Json.Arr.getInt(a, 2));
        // An index past the end of an empty array gives 0.
        assertEquals(0, Json.Arr.getInt(new JSONArray(), 0));
        assertFalse(Json.Arr.getBoolean(null, 0));
    }
}
