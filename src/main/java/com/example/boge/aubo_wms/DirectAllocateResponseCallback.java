/*
 * Turns the server's reply to a DirectAllocateActivity request into feedback. After loadingDialog
 * is dismissed, the JSON body's IsSuccess decides the outcome. If it is false, the Message text is
 * toasted and the error sound plays. If it is true, clearHandler receives what 0 and the success
 * sound plays. An unparsable body or a failed call gives a toast and the error sound instead.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DirectAllocateResponseCallback implements Callback {
    final DirectAllocateActivity activity;
    DirectAllocateResponseCallback(DirectAllocateActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(final Call call, final Response response) throws IOException
    {
        // Closing the dialog before parsing keeps it from staying open when the body is malformed.
        activity.loadingDialog.dismiss();
        try {

            String body = response.body().string();
            Log.d("Tag",body);
            JSONObject profile = new JSONObject(body);
            // Both fields are read before branching, so a body lacking either one takes the
            // JSONException path, even when the server succeeded.
            Boolean isSuccess = profile.getBoolean("IsSuccess");
            String message = profile.getString("Message");
            MediaPlayer mMediaPlayer;
            if(!isSuccess)
            {
                // The Toast is shown on the UI thread, since this is OkHttp's worker thread.
                activity.runOnUiThread(() -> {
                Toast oToast = Toast.makeText(activity.context, "提交失败:" + message, Toast.LENGTH_LONG);
                oToast.setGravity(Gravity.CENTER, 0, 0);
                oToast.show();
                });
                mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
            }else
            {
                Message msg = new Message();
                msg.what = 0;
                // what 0 tells clearHandler to reset the screen; the message carries no object.
                activity.clearHandler.sendMessage(msg);
                mMediaPlayer = MediaPlayer.create(activity.context, R.raw.success);
            }
            mMediaPlayer.start();
        } catch (JSONException e) {
            activity.runOnUiThread(() -> {
            Toast oToast = Toast.makeText(activity.context, "提交失败:" + e.getMessage(), Toast.LENGTH_LONG);
            oToast.setGravity(Gravity.CENTER, 0, 0);
            oToast.show();
            });
            final MediaPlayer mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
            mMediaPlayer.start();
        }
    }
    @Override
    public void onFailure(final Call call, final IOException e)
    {
        // No response arrived, for example after a timeout, so the screen data stays as it was.
        activity.loadingDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast oToast = Toast.makeText(activity.context, "请求失败:" + e.getMessage(), Toast.LENGTH_LONG);
        oToast.setGravity(Gravity.CENTER, 0, 0);
        oToast.show();
        });
        final MediaPlayer mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
        mMediaPlayer.start();

    }
}
