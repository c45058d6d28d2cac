/*
 * Returns asset typefaces from a static map, loading each one on its first request while holding
 * the class lock.
 */
package com.drasato.mbctv.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets, each loaded once.
 */
public class FontCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface get(String assetName, Context context) {
        Typeface typeface = cache.get(assetName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                // Failures are not cached, so each later call for that name retries the load and
                // returns Typeface.DEFAULT if it fails again.
                return Typeface.DEFAULT;
            }
            cache.put(assetName, typeface);
        }
        return typeface;
    }
}
