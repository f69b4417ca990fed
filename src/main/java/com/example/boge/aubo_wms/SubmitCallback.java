/*
 * Handles the server reply after WWRKActivity submits its scanned items. The body must be a JSON
 * object with IsSuccess and Message; success sends message 0 to the activity's resultHandler and
 * plays the success sound, while a false flag, unreadable JSON or a network failure shows a
 * centred toast and plays the error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.example.boge.util.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交操作回调
 */
class SubmitCallback implements Callback {
    final WWRKActivity activity;

    SubmitCallback(WWRKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Dismissed first, so the loading dialog closes on every reply.
        activity. loadingDialog.dismiss();
        try {
            // The body is logged in full before parsing, which helps when IsSuccess or Message are
            // missing.
            String json = response.body().string();
            Log.d("Tag", json);
            JSONObject jObject = new JSONObject(json);
            // getBoolean and getString throw JSONException when a key is absent or of the wrong
            // type, which leads to the toast in the catch.
            Boolean IsSuccess = jObject.getBoolean("IsSuccess");
            String message = jObject.getString("Message");
            if (!IsSuccess) {
                activity.runOnUiThread(() -> {
                Toast toast= Toast.makeText(activity.context, "提交失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity. CENTER,0,0);
                toast.show();
                });
                MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
                media.start();
            } else {
                Message msg = new Message();
                msg.what = 0;
                // Only the message code 0 is sent; the submitted data itself is not passed back.
                activity.resultHandler.sendMessage(msg);
                MediaPlayer media = MediaPlayer.create(activity.context, R.raw.success);
                media.start();
            }
        } catch (JSONException e) {
            activity.runOnUiThread(() -> {
            // The toast text is the "submit failed" prefix followed by the parser's error message.
            Toast toast=Toast.makeText(activity.context, AppUtils.startBuilder("提交失败:").append(e.getMessage()).toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity. CENTER,0,0);
            toast.show();
            });
            MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
            media.start();

        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity. loadingDialog.dismiss();

        // The IOException is shown by AppUtils.showErrorToast with a "request failed" prefix, as
        // in the lookup callback.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
        media.start();
    }
}
