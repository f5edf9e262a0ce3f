package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the game's config, assets/common.properties, and other properties files of the assets.
 * Assets do not change while the app runs, so each file is read once.
 */
public class PropertiesUtil {
    private static final Map<String, Properties> loaded = new HashMap<>();

    /**
     * The value of key in common.properties, or null when the key or the file is missing.
     */
    public static String getCommPro(Context context, String key) {
        return getString(context, "common.properties", key);
    }

    /**
     * The value of key in the named properties file of the assets, or null when either is missing.
     */
    public static synchronized String getString(Context context, String fileName, String key) {
        Properties properties = loaded.get(fileName);
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = context.getAssets().open(fileName)) {
                properties.load(in);
            } catch (Exception e) {
                // A file that fails to open or load is not kept, so the next call tries it again.
                return null;
            }
            loaded.put(fileName, properties);
        }
        // null when the file has no such key.
        return properties.getProperty(key);
    }
}
