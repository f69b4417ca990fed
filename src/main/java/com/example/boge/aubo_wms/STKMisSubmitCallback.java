/*
 * Handles the reply to a STKMisDeliveryActivity submit on OkHttp's thread. The body is read as a
 * JSON object with org.json, and its IsSuccess and Message fields decide the outcome. On success
 * it sends what 0 to clearHandler and plays the success sound; on failure it toasts the server
 * message and plays the error sound. Malformed JSON is toasted the same way, and transport
 * failures go through AppUtils.showErrorToast.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.boge.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class STKMisSubmitCallback implements Callback {
    final STKMisDeliveryActivity activity;

    STKMisSubmitCallback(STKMisDeliveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.progressDialog.dismiss();
        MediaPlayer mp=null;
        try
        {
            final String str = response.body().string();
            // The raw body is logged before it is parsed.
            Log.d("Tag",str);
            JSONObject jsonObject = new JSONObject(str);
            // getBoolean and getString throw JSONException when a key is missing, which sends
            // control to the catch below.
            final Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            final String msg = jsonObject.getString("Message");
            if (!isSuccess) {
                // This is a background thread, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "提交失败:" +msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                mp  = MediaPlayer.create(activity.context, R.raw.error);
            } else {
                Message msg2 = new Message();
                msg2.what = 0;
                // A what 0 message to clearHandler carries no payload; the handler's work runs on
                // its own thread.
                activity.clearHandler.sendMessage(msg2);
                mp = MediaPlayer.create(activity.context, R.raw.success);
            }
            mp.start();
        }
        catch (JSONException ex)
        {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.context, "提交失败:" +ex.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
            mp  = MediaPlayer.create(activity.context, R.raw.error);
            mp.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The dialog is dismissed on transport failure too, so it never stays open after a request
        // ends.
        activity.progressDialog.dismiss();
        AppUtils.showErrorToast(e, new StringBuilder().append("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer mp  = MediaPlayer.create(activity.context, R.raw.error);
        mp.start();
    }
}
