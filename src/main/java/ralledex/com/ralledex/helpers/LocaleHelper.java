package ralledex.com.ralledex.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Puts the app in the language the user picked. The language is a code such as "en", or a code
 * with a region such as "pt_BR".
 */
public class LocaleHelper {

    public static Context setLocale(Context context, String language) {
        Locale locale;
        String[] parts = language.split("[_-]");
        if (parts.length > 1) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
