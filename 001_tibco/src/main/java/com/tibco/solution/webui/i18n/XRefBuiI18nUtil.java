/*
 * Loads one resource bundle of server messages for the whole class and turns message keys into
 * text; the static block calls init, and getString and format then read the shared prb it set.
 */
package com.tibco.solution.webui.i18n;

import com.tibco.solution.webui.schemacontainer.DataSourceCenter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class XRefBuiI18nUtil {
    protected static boolean initial = false;
    protected static ResourceBundle prb;

    static {
        init();
    }


    /**
     * The class lock plus the initial flag make repeated or concurrent calls load the bundle only
     * once.
     */
    public static void init() {
        synchronized (XRefBuiI18nUtil.class) {
            if (initial)
                return;
            prb = ResourceBundle.getBundle(XRefBuiI18nUtil.class.getPackage().getName() + ".ExceptionMessage_BuiServer",
                    DataSourceCenter.getInstance().isI18n() ? Locale.getDefault() : Locale.getDefault());
            initial = true;
        }
    }


    static String getString(String key) {
        return getString(key, null);
    }

    /**
     * Any exception from the lookup, such as a missing key, yields defaultValue instead of
     * propagating.
     */
    static String getString(String key, String defaultValue) {
        try {
            return prb.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A missing key or empty pattern gives null, and with no arguments the raw pattern is returned
     * without MessageFormat quote handling; "Entity {0} missing" with "Order" gives "Entity Order
     * missing".
     */
    public static String format(String key, Object... arg) {
        String pat = getString(key);
        if (pat == null || "".equals(pat))
            return null;
        if (arg == null || arg.length == 0)
            return pat;
        return MessageFormat.format(pat, arg);
    }

}
