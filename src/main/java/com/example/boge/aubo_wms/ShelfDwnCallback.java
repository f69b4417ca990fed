/*
 * Handles the reply to a ShelfDwnActivity submit on OkHttp's worker thread. It dismisses the
 * loading dialog, then reads IsSuccess and Message from the JSON body. A false result shows the
 * message on the UI thread with the error sound. A true result sends what 0 to the activity's
 * clearHandler and plays the success sound. A transport failure shows an error toast through
 * AppUtils.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class ShelfDwnCallback implements Callback {
    final ShelfDwnActivity activity;

    ShelfDwnCallback(ShelfDwnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject jo;
        // The dialog is dismissed before parsing, so it closes on success, rejection and malformed
        // replies alike.
        activity.loadingDialog.dismiss();
        try {
            String res = response.body().string();
            Log.d("Tag",res);
            jo = new JSONObject(res);
            // getBoolean throws JSONException when IsSuccess is missing or not a boolean, and that
            // lands in the catch below.
            Boolean message = jo.getBoolean("IsSuccess");
            String message1 = jo.getString("Message");
            if (!message) {
                // This runs on an OkHttp worker thread, which has no Looper, so the Toast is shown
                // on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "提交失败:" + message1, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                });
                MediaPlayer er = MediaPlayer.create(activity.context, R.raw.error);
                er.start();
                return;
            } else {
                Message msg = new Message();
                msg.what = 0;
                // Sending through the Handler moves the screen reset onto the handler's thread
                // instead of this worker thread.
                activity.clearHandler.sendMessage(msg);
                MediaPlayer er = MediaPlayer.create(activity.context, R.raw.success);
                er.start();
            }

        } catch (JSONException e) {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.context, "提交失败:" + e.getMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            });
            MediaPlayer er = MediaPlayer.create(activity.context, R.raw.error);
            er.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // Network-level failure, such as a timeout or an unreachable host, reported with the
        // exception and the error sound.
        AppUtils.showErrorToast(e,AppUtils.startBuilder("请求失败:"),activity.context,Toast.LENGTH_LONG,Gravity.CENTER,0,0);
        MediaPlayer er = MediaPlayer.create(activity.context, R.raw.error);
        er.start();
    }
}
