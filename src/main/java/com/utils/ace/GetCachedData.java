/*
 * Wraps the private "bookAdCacheInfo" preferences to cache a book-list JSON string and the time it
 * was last fetched, each put committing at once through one shared editor.
 */
package com.utils.ace;

import android.content.Context;
import android.content.SharedPreferences;

public class GetCachedData {
    public static final String PREFERENCE_NAME = "bookAdCacheInfo";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public GetCachedData(Context context) {
        sp = context
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getCacheJSONData() {
        // Returns an empty string until some data is stored.
        return sp.getString("booklistInfo", "");
    }

    public void putCacheJSONData(String jsonData) {
        editor.putString("booklistInfo", jsonData);
        editor.commit();
    }

    public long getNetDataSuccessTime() {
        // Returns 0 until a time is stored.
        return sp.getLong("successTime", 0l);
    }

    public void putNetDataSuccessTime(long time) {
        editor.putLong("successTime", time);
        editor.commit();
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
