/*
 * Reads device build information once, at class load. Before Android O it loads build.prop from
 * the system directory into a Properties table. It also looks up named system properties through a
 * reflected getter, preferring values already in that table. isXiaomi only checks the manufacturer
 * string.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.qmuiteam.qmui.util.QMUILangHelper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 根据 Build 信息，判断当前设备是运行的什么 ROM。
 */
public class DeviceRom {
    private static final String[] brands = {"m9","M9","mx","MX"};
    private static final String brand = Build.BRAND.toLowerCase();
    private static final Properties properties;

    static {
        properties = new Properties();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fis = null;
            try {
                // Any read or parse error leaves properties empty or partial, and the stream is
                // closed in every case.
                fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(fis);
            } catch (Exception e) {
            } finally {
                QMUILangHelper.close(fis);
            }
        }

        try {
            @SuppressLint("PrivateApi")
            Method getMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            getSystemProperty(properties, getMethod, "ro.miui.ui.version.name");
            getSystemProperty(properties, getMethod, "ro.build.display.id");
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the table's value if present, else the reflected getter's result, lower-cased. It
     * returns null when both give nothing or the call fails.
     */
    private static String getSystemProperty(Properties properties, Method getMethod, String name) {
        String value = properties.getProperty(name);
        if (value == null) {
            try {
                value = (String) getMethod.invoke(null, name);
            } catch (Exception ignored) {
            }
        }
        return value != null ? value.toLowerCase() : value;
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toLowerCase().equals("xiaomi");
    }

}
