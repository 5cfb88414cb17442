/*
 * Chooses which of the app's supported locales best fits the device's preferred locales, parses
 * locale strings such as "zh_Hant_TW" into Locale objects, and sends a configuration's locale list
 * over the host's channel as "setLocale". The constructor keeps the context and host and installs
 * a LocaleCallback as the host's handler, so calls arriving on that host reach this bridge.
 */
package app.locale;

import app.callbacks.LocaleCallback;

import app.platform.ChannelHost;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class LocaleBridge {
    public final Context context;
    public final ChannelHost host;
    public LocaleBridge(Context context, ChannelHost handle) {
        this.context = context;
        this.host = handle;
        handle.handler = new LocaleCallback(this, 13);
    }
    /**
     * Returns null for an empty list; otherwise it walks the device locales in preference order
     * and returns the first supported match, falling back to the first supported locale when
     * nothing matches.
     */
    public final Locale lookupLocale(java.util.ArrayList supportedLocales) {
        boolean isEmpty = supportedLocales.isEmpty();
        Configuration config = null;
        if (isEmpty) {
            return null;
        }
        // On SDK 26 and up, each device locale adds three ranges in order: full tag, bare
        // language, then language wildcard. For example, zh-Hant-TW yields "zh-Hant-TW", "zh" and
        // "zh-*", and Locale.lookup resolves all the ranges in one call.
        if (Build.VERSION.SDK_INT >= 26) {
            java.util.ArrayList ranges = new java.util.ArrayList();
            config = this.context.getResources().getConfiguration();
            android.os.LocaleList deviceLocales = config.getLocales();
            for (int i = 0; i < deviceLocales.size(); i++) {
                Locale curr = deviceLocales.get(i);
                String languageTag = curr.getLanguage();
                if (! curr.getScript().isEmpty()) {
                    languageTag = languageTag + "-" + curr.getScript();
                }
                if (! curr.getCountry().isEmpty()) {
                    languageTag += "-" + curr.getCountry();
                }
                ranges.add(new Locale.LanguageRange(languageTag));
                ranges.add(new Locale.LanguageRange(curr.getLanguage()));
                ranges.add(new Locale.LanguageRange(curr.getLanguage() + "-*"));
            }
            Locale locale = Locale.lookup(ranges, supportedLocales);
            if (locale != null) {
                return locale;
            }
        } else {
            // Older SDKs match by hand and run all three passes for one device locale before
            // moving to the next. A weaker match on an earlier device locale therefore beats an
            // exact match on a later one.
            android.os.LocaleList deviceLocales = this.context.getResources().getConfiguration().getLocales();
            int j = 0;
            while (j < deviceLocales.size()) {
                Locale deviceLocale = deviceLocales.get(j);
                // Exact match first, then language against the full tag, then language only.
                Iterator it = supportedLocales.iterator();
                while (it.hasNext()) {
                    Locale next = (Locale) it.next();
                    if (deviceLocale.equals(next)) {
                        return next;
                    }
                }
                it = supportedLocales.iterator();
                while (it.hasNext()) {
                    Locale curr = (Locale) it.next();
                    if (deviceLocale.getLanguage().equals(curr.toLanguageTag())) {
                        return curr;
                    }
                }
                it = supportedLocales.iterator();
                while (it.hasNext()) {
                    Locale next = (Locale) it.next();
                    if (!deviceLocale.getLanguage().equals(next.getLanguage())) continue;
                    return next;
                }
                j += 1;
            }
        }
        // Reached only when no device locale matched; the list is known to be non-empty here, so
        // get(0) cannot fail.
        return (Locale) supportedLocales.get(0);
    }
    /**
     * Underscores become hyphens, a 4-character second part is taken as a script, and the part
     * after it is a region only if it has 2 or 3 characters. For example, "zh_Hant_TW" gives
     * language zh, script Hant and region TW, "es-419" gives region 419, and "en" gives only a
     * language.
     */
    public static Locale parseLocale(String localeString) {
        Locale.Builder builder = new Locale.Builder();
        java.lang.String[] localeTags = localeString.replace('_', '-').split("-");
        builder.setLanguage(localeTags[0]);
        int i = 1;
        if (localeTags.length > 1 && localeTags[1].length() == 4) {
            builder.setScript(localeTags[1]);
            i += 1;
        }
        if (localeTags.length > i && localeTags[i].length() >= 2 && localeTags[i].length() <= 3) {
            builder.setRegion(localeTags[i]);
        }
        return builder.build();
    }
    /**
     * Copies the configuration's locales in preference order and sends them with no result
     * callback, so any reply from the other side is ignored.
     */
    public final void pushLocale(android.content.res.Configuration configVal) {
        java.util.ArrayList locales = new java.util.ArrayList();
        android.os.LocaleList localeList = configVal.getLocales();
        int i = 0;
        while (i < localeList.size()) {
            Object locale = localeList.get(i);
            locales.add(locale);
            i = (i + 1);
        }
        // Each locale is flattened into four strings in the order language, country, script,
        // variant, so en-US becomes "en", "US", "", "". The receiver must read the list in groups
        // of four in this order.
        java.util.ArrayList data = new java.util.ArrayList();
        java.util.Iterator it = locales.iterator();
        while (it.hasNext()) {
            java.util.Locale locale = ((java.util.Locale) it.next());
            locale.getLanguage();
            locale.getCountry();
            locale.getVariant();
            data.add(locale.getLanguage());
            data.add(locale.getCountry());
            data.add(locale.getScript());
            data.add(locale.getVariant());
        }
        this.host.channel.invokeMethod("setLocale", data, null);
    }
}
