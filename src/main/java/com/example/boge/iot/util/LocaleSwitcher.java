/*
 * Sets the app's resource locale from a language code and then restarts into a given activity in a
 * fresh task, so screens are rebuilt with the new strings. A code found in localeMap is used
 * directly. Any other code keeps the system locale if its language matches one of the mapped
 * locales, and otherwise falls back to English.
 */
package com.example.boge.iot.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class LocaleSwitcher {
    /**
     * The keys are the codes accepted directly. Locale.TRADITIONAL_CHINESE also has language "zh",
     * so the fallback check treats it the same as "zh".
     */
    private static HashMap<String, Locale> localeMap = new HashMap<String, Locale>(6){
        {
            put("en", Locale.ENGLISH);
            put("zh", Locale.CHINESE);
            put("es", new Locale("es"));
            put("pt", new Locale("pt"));
            put("zh_rTW", Locale.TRADITIONAL_CHINESE);
        }
    };

    public static void switchLanguage(Activity activity, String lang, final Class<?> targetActivity) {
        //设置应用语言类型

        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        String code = lang;
        // A null or empty code is handled as "en".
        if (code == null || code.length() == 0)
            code = "en";

        Locale locale;
        if (localeMap.containsKey(code)){
            locale = localeMap.get(code);
        } else {
            // keep the system locale if its language is supported, else fall back to English
            locale = Locale.getDefault();
            boolean found = false;
            for (String key :
                localeMap.keySet()) {
                if (TextUtils.equals(localeMap.get(key).getLanguage(),locale.getLanguage())){
                    found = true;
                    Log.e("Tag","qbc：" + locale.getLanguage().toString());
                    break;
                }
            }

            if (!found)
                locale = Locale.ENGLISH;
        }

        // setLocale is called only above API level 17; at 17 and below, the public locale field is
        // assigned instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(locale);
        else
            config.locale = locale;

        // Applies the changed configuration to this Resources object at once, before the restart.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        //设置应用语言类型完成

        Log.e("Tag", "设置的语言：" + lang);

        // NEW_TASK combined with CLEAR_TASK finishes the activities already in the task, so none
        // of them keeps strings from the old locale.
        Intent intent = new Intent(activity, targetActivity);
        //清空任务栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
