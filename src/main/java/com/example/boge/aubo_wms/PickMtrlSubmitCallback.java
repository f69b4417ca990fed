/*
 * Finishes a subcontract pick submission: it dismisses the activity's dialog and parses the reply
 * with org.json. It then either signals success or builds a single failure text for a toast.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.boge.util.AppUtils;

import berg.bluetooth.boge.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a whole subcontract pick and reads IsSuccess and Message from the reply; on success the
 * activity's clearHandler resets the screen. Toasts are shown on the main thread.
 */
class PickMtrlSubmitCallback implements Callback {
    final SUBPickMtrlActivity activity;
    PickMtrlSubmitCallback(SUBPickMtrlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.dialog.dismiss();
        String text;
        try {
            String jsonData = response.body().string();
            Log.d("Tag",jsonData);
            JSONObject ret=new JSONObject(jsonData);
            // getBoolean throws JSONException when IsSuccess is missing, so such a reply is
            // reported like a parse error.
            if(ret.getBoolean("IsSuccess")) {
                Message message = new Message();
                message.what = 0;
                activity.clearHandler.sendMessage(message);
                MediaPlayer.create(activity.context, R.raw.success).start();
                return;
            }
            // For example, a reply with IsSuccess false and Message x gives the toast text 提交失败:x.
            text = "提交失败:" + ret.getString("Message");
        } catch (JSONException e) {
            text = "提交失败:" + e.getMessage();
        }
        // Copied into a final local because the lambda below can capture only effectively final
        // variables.
        final String toast = text;
        activity.runOnUiThread(() -> AppUtils.showToast(activity.context, toast, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0));
        MediaPlayer.create(activity.context, R.raw.error).start();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dialog.dismiss();
        // Transport failures skip parsing and report the exception through showErrorToast.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer.create(activity.context, R.raw.error).start();
    }
}
