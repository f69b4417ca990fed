/*
 * Handles the reply to a SUBFEEDMTRLActivity submit on OkHttp's thread, using org.json to read
 * IsSuccess and Message from the body. On success it sends what 0 to resetHandler and plays the
 * success sound. On a reported failure or malformed JSON it toasts the message, prefixed "提交失败:",
 * on the UI thread and plays the error sound. Transport failures dismiss the dialog and report
 * through AppUtils.showErrorToast.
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

class SubFeedMtrlCallback implements Callback {
    final SUBFEEDMTRLActivity activity;

    SubFeedMtrlCallback(SUBFEEDMTRLActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The dialog is dismissed first, so it closes whether parsing succeeds or not.
        activity.loadingDialog.dismiss();
        MediaPlayer mp=null;
        try {
            final String str = response.body().string();
            Log.d("Tag", str);
            JSONObject jsonObject = new JSONObject(str);
            // A missing IsSuccess or Message key throws JSONException and is handled like
            // malformed JSON.
            final Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            final String msg = jsonObject.getString("Message");
            if (!isSuccess) {
                // The toast is shown on the UI thread, since this is a background thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "提交失败:" + msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                mp = MediaPlayer.create(activity.context, R.raw.error);
            } else {
                Message msg2 = new Message();
                msg2.what = 0;
                // Success is passed to resetHandler as what 0 with no payload, so its work runs on
                // the handler's thread.
                activity.resetHandler.sendMessage(msg2);
                mp = MediaPlayer.create(activity.context, R.raw.success);
            }
            mp.start();
        } catch (JSONException ex) {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.context, "提交失败:" + ex.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
            mp = MediaPlayer.create(activity.context, R.raw.error);
            mp.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // Transport errors, such as timeouts, reach here with no response, and the error sound
        // follows the toast.
        AppUtils.showErrorToast(e, new StringBuilder().append("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER,0,0);
        MediaPlayer mp  = MediaPlayer.create(activity.context, R.raw.error);
        mp.start();
    }
}
