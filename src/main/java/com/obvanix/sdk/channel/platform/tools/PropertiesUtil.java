package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the game's config, assets/common.properties.
 */
public class PropertiesUtil {

    /**
     * The value of key, or null when the key or the file is missing.
     */
    public static String getCommPro(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("common.properties")) {
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
