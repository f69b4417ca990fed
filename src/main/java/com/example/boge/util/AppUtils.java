package com.example.boge.util;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.example.boge.label.OrgItem;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Short call sequences the screens share: toasts, StringBuilder starts, request bodies and requests.
 */
public class AppUtils {

    /** Shows a toast at the given gravity and offset. */
    public static void showToast(Context context, String text, int duration, int gravity, int x, int y) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    /**
     * Appends the exception's message to the text and shows it as a toast. It is called from OkHttp's
     * worker threads, so the toast is shown on the main thread and the caller's next lines run.
     */
    public static void showErrorToast(Exception e, StringBuilder text, Context context, int duration, int gravity, int x, int y) {
        final String message = text.append(e.getMessage()).toString();
        // The caller's builder is changed in place and now ends with the message. Only the toast
        // is posted, so this returns at once.
        new Handler(Looper.getMainLooper()).post(() -> showToast(context, message, duration, gravity, x, y));
    }

    /** Makes (does not show) a toast of the three parts. */
    public static Toast makeToast(String a, String b, String c, Context context, int duration) {
        return Toast.makeText(context, a + b + c, duration);
    }

    /** A StringBuilder holding the given parts. */
    public static StringBuilder startBuilder(Object... parts) {
        // Parts go through append(Object), so a null part appears as "null".
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** Shows the waiting dialog and starts an empty StringBuilder. */
    public static StringBuilder showAndStart(Dialog dialog) {
        // Dialog.show must be called on the main thread.
        dialog.show();
        return new StringBuilder();
    }

    /** Appends a and b to sb and returns the text. */
    public static String concat(StringBuilder sb, Object a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Appends the organisation's id, then the text. */
    public static void appendOrg(OrgItem org, StringBuilder sb, String text) {
        sb.append(org.getOrgId()).append(text);
    }

    /** Appends the organisation's number and the closing text, and makes the request body of it. */
    public static RequestBody buildBody(OrgItem org, StringBuilder sb, String text, MediaType mediaType) {
        // sb is changed in place. For sb "a", a number of 7 and text "b", the body is "a7b".
        return RequestBody.create(mediaType, sb.append(org.getNumber()).append(text).toString());
    }

    public static Request buildRequest(String url, String method, RequestBody body, String header, String value) {
        // OkHttp rejects a body for GET and requires one for POST, so method and body must agree.
        return new Request.Builder().url(url).method(method, body).addHeader(header, value).build();
    }

    /** Shows a sum with the given suffix. */
    public static void setSum(double sum, String suffix, TextView view) {
        // The double uses Java's default form: 3 with " pcs" shows "3.0 pcs".
        view.setText(sum + suffix);
    }

    public static boolean textEquals(TextView view, String text) {
        // This is an exact, case-sensitive match against the current text.
        return view.getText().toString().equals(text);
    }

    /** The UUID of the service the characteristic belongs to. */
    public static String serviceUuid(BluetoothGattCharacteristic characteristic) {
        return characteristic.getService().getUuid().toString();
    }
}
