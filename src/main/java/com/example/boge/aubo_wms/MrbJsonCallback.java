/*
 * OkHttp callback for the MRB submit request. It closes progressDialog, then reads the reply as a
 * JSON object with IsSuccess and Message keys. On rejection it shows the message and plays the
 * error sound. On acceptance it sends clearHandler an empty what = 0 and plays the success sound.
 * JSON errors and transport failures end with a toast and the error sound only, so clearHandler is
 * never told about them.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class MrbJsonCallback implements Callback {
    final MRBActivity activity;

    MrbJsonCallback(MRBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Closed before parsing so it disappears on every outcome, including exceptions.
        this.activity.progressDialog.dismiss();
        try {
            // An IOException here is not caught below and propagates out of onResponse, skipping
            // the toast and sound.
            String body = response.body().string();
            // Full raw reply goes to the debug log, which helps when the JSON below fails to
            // parse.
            Log.d("Tag", body);
            JSONObject obj = new JSONObject(body);
            // A missing IsSuccess or Message key throws JSONException and reaches the catch
            // branch.
            Boolean isSuccess = obj.getBoolean("IsSuccess");
            String message = obj.getString("Message");
            MediaPlayer successPlayer = null;
            // Only this branch leaves the activity's data untouched; the other asks clearHandler
            // to clear it.
            if (!isSuccess.booleanValue()) {
                // This worker thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "提交失败:" + message, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                // what = 0 with no payload signals a successful submit to clearHandler.
                Message resetMessage = new Message();
                resetMessage.what = 0;
                this.activity.clearHandler.sendMessage(resetMessage);
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // Starts the sound picked by whichever branch above ran.
            successPlayer.start();
        }
        catch (JSONException ex) {
            // Parser errors are shown with the submit-failure prefix, so a malformed reply reads
            // to the user as a rejected submit.
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(this.activity.context, "提交失败:" + ex.getMessage(), 1);
            toast.setGravity(17, 0, 0);
            toast.show();
            });
            MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            errorPlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Called for timeouts, connection errors and cancellation; nothing reaches clearHandler.
        this.activity.progressDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        });
        MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
        errorPlayer.start();
    }
}
