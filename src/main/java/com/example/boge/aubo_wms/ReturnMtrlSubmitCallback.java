/*
 * Handles the reply to a return submission made from SUBRETURNMTRLActivity, reading it with
 * org.json instead of fastjson. The IsSuccess field picks the outcome. Failure shows the server's
 * Message in a toast with the error sound. Success sends what 0 to clearHandler and plays the
 * success sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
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

class ReturnMtrlSubmitCallback implements Callback{
    final SUBRETURNMTRLActivity activity;
    ReturnMtrlSubmitCallback(SUBRETURNMTRLActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The dialog is dismissed first, so it closes even when parsing fails.
        activity.progressDialog.dismiss();
        try {
            String jsonData = response.body().string();
            Log.d("Tag",jsonData);
            // Key names are case-sensitive. getBoolean and getString throw JSONException when a
            // key is missing, and getBoolean also accepts the strings "true" and "false". For
            // example, {"IsSuccess":true,"Message":""} takes the success branch.
            JSONObject ret=new JSONObject(jsonData);
            Boolean success = ret.getBoolean("IsSuccess");
            String msg =ret.getString("Message");
            if(!success) {
                MediaPlayer player;
                // This is OkHttp's thread, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {

                Toast toast = Toast.makeText(activity.context, "提交失败:" + msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });


                player = MediaPlayer.create(activity.context, R.raw.error);
                player.start();
            }
            else {
                Message message = new Message();
                message.what = 0;
                // The message has no payload; it only tells the activity to reset after a
                // successful submit.
                activity.  clearHandler.sendMessage(message);

                MediaPlayer   player = MediaPlayer.create(activity.context, R.raw.success);
                player.start();
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. An IOException from reading the body leaves the
            // method, as its throws clause allows.
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.context, AppUtils.startBuilder("提交失败:").append(e.getMessage()).toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
            MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
            player.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.progressDialog.dismiss();
        // 17 is the value of Gravity.CENTER.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, 17, 0, 0);
        MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
        player.start();

    }
}
