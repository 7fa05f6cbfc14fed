package com.lormerex.tbeh.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import java.util.Locale;

/**
 * Language and layout direction for the screens: the app is Arabic and right to left.
 */
public class MyContextWrapper {

    /**
     * Makes lang the default locale and the locale of the context's resources.
     */
    public static void changeLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void forceRTLIfSupported(Activity activity) {
        setRtl(activity.getWindow());
    }

    public static void forceRTLIfSupported(Context context, Dialog dialog) {
        setRtl(dialog.getWindow());
    }

    private static void setRtl(Window window) {
        if (window != null) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
