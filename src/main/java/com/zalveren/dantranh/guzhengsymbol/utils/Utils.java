package com.zalveren.dantranh.guzhengsymbol.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;
import java.util.Random;

public class Utils {
    private static final Random random = new Random();

    /**
     * Forces the app's resources to the given language ("vi" or "en").
     */
    public static void changeLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // The default locale changes too, so formatting follows the new language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // max - min + 1 must be positive, or nextInt throws. randomInt(1, 3) gives 1, 2 or 3.
        return min + random.nextInt(max - min + 1);
    }
}
