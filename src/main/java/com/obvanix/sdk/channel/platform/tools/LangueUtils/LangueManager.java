package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SDK's language: the one the game set (kept across starts) or else the system's; and the
 * device's country, which tells whether the player is in the EU.
 */
public class LangueManager {
    private static final String SP_NAME = "pd_sdk_langue";
    /**
     * Two-letter country codes of the EU member states, compared upper-case.
     */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    /** Applies the language the game set before, if any. */
    public static void initLangue(Activity activity) {
        String langue = saved(activity);
        if (langue != null) {
            apply(activity, langue);
        }
    }

    public static void setSDKLangue(Activity activity, String langue) {
        // Saved first, so initLangue brings the language back on the next start.
        activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("langue", langue).apply();
        apply(activity, langue);
    }

    /** The SDK's language: the one set, or the system's. */
    public static String getSystermLangue(Activity activity) {
        String langue = saved(activity);
        // A language set by the game wins over later changes to the system language.
        return langue != null ? langue : locale(activity).getLanguage();
    }

    public static String getSysCountry(Activity activity) {
        return locale(activity).getCountry();
    }

    public static Boolean isEuCountry(Activity activity) {
        // A locale with no country gives "", which is not in the set, so such a player counts as
        // outside the EU.
        return EU_COUNTRIES.contains(getSysCountry(activity).toUpperCase(Locale.ROOT));
    }

    private static String saved(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("langue", null);
    }

    private static Locale locale(Context context) {
        // getLocales needs Android 7. The first locale is the one in use.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Shows the SDK's screens in the language, keeping the country. */
    private static void apply(Activity activity, String langue) {
        // The system country is kept, e.g. "fr" on a device set to Belgium gives fr_BE.
        Locale locale = new Locale(langue, getSysCountry(activity));
        // Both the activity's and the application's resources are updated, so strings looked up
        // through either context follow the language.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
