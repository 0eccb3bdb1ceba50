/*
 * Gives subclasses a UI in the language saved under selected_language in "UserPrefs". Without a
 * saved choice it uses the system language when that is pt, en, es or fr, and pt otherwise. The
 * locale is applied twice: attachBaseContext wraps the base context in a configuration context
 * before the activity is created, and onCreate then updates the activity's own Resources and the
 * JVM default locale, once per instance. Both paths skip the change when the chosen language
 * already matches the primary locale, and an exception leaves the context or resources as they
 * were.
 */
package com.studio.unionp2br.ui.activities;

import app.channel.list.LocaleHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Guards onCreate so the in-place resource update runs at most once per instance.
     */
    private boolean localeApplied = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the language is read through newBase rather than through
        // the activity itself.
        super.attachBaseContext(wrapWithSelectedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!localeApplied) {
            applySelectedLocale();
            localeApplied = true;
        }
    }

    private void applySelectedLocale() {
        try {
            String selectedLang = getSelectedLanguage();
            if (selectedLang == null) return;

            String currentLang = getResourcesLanguage();
            if (selectedLang.equals(currentLang)) return;

            Locale locale = new Locale(selectedLang);
            // Changing the process-wide default also changes what later Locale.getDefault() calls
            // return, including the fallback in getSupportedDefaultLanguage.
            Locale.setDefault(locale);

            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(locale);

            // updateConfiguration changes the existing Resources in place instead of creating a
            // new context.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        } catch (Exception e) {
        }
    }

    private String getResourcesLanguage() {
        try {
            android.os.LocaleList locales = getResources().getConfiguration().getLocales();
            // Only the language code of the primary locale is compared, so pt-BR and a saved "pt"
            // count as the same language.
            return LocaleHelper.getPrimaryLocale(locales).getLanguage();
        } catch (Exception e) {
            return Locale.getDefault().getLanguage();
        }
    }

    private String getContextLanguage(Context context) {
        try {
            android.os.LocaleList locales = context.getResources().getConfiguration().getLocales();
            return LocaleHelper.getPrimaryLocale(locales).getLanguage();
        } catch (Exception e) {
            return Locale.getDefault().getLanguage();
        }
    }

    private String getSupportedDefaultLanguage() {
        try {
            String systemLang = Locale.getDefault().getLanguage();
            // Example: a device language of de matches none of the four codes, so the loop falls
            // through and pt is returned.
            String[] supportedLanguages = {"pt", "en", "es", "fr"};

            for (String lang : supportedLanguages) {
                if (lang.equals(systemLang)) {
                    return systemLang;
                }
            }
        } catch (Exception e) {
        }
        return "pt";
    }

    private String getSupportedContextLanguage(Context context) {
        try {
            // This reads the same JVM default as getSupportedDefaultLanguage; the context argument
            // is not consulted.
            String systemLang = Locale.getDefault().getLanguage();
            String[] supportedLanguages = {"pt", "en", "es", "fr"};

            for (String lang : supportedLanguages) {
                if (lang.equals(systemLang)) {
                    return systemLang;
                }
            }
        } catch (Exception e) {
        }
        return "pt";
    }

    private String getSelectedLanguage() {
        try {
            SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            String defaultLang = getSupportedDefaultLanguage();
            // A stored value is returned as it is, even when it is not one of the four supported
            // codes.
            return prefs.getString("selected_language", defaultLang);
        } catch (Exception e) {
            return getSupportedDefaultLanguage();
        }
    }

    private String getSelectedContextLanguage(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("UserPrefs", MODE_PRIVATE);
            String defaultLang = getSupportedContextLanguage(context);
            return prefs.getString("selected_language", defaultLang);
        } catch (Exception e) {
            return getSupportedContextLanguage(context);
        }
    }

    private Context wrapWithSelectedLocale(Context baseContext) {
        try {
            String selectedLang = getSelectedContextLanguage(baseContext);
            if (selectedLang == null) return baseContext;

            String currentLang = getContextLanguage(baseContext);
            if (selectedLang.equals(currentLang)) return baseContext;

            Locale locale = new Locale(selectedLang);
            Configuration config = new Configuration(baseContext.getResources().getConfiguration());
            config.setLocale(locale);

            // Returns a new context that carries the chosen locale; newBase keeps its own
            // configuration.
            return baseContext.createConfigurationContext(config);

        } catch (Exception e) {
            return baseContext;
        }
    }
}
