/*
 * Handles the reply to a CGRK submit. The body is logged and parsed with org.json, and its
 * IsSuccess flag picks between two outcomes: a failure toast with the server Message plus an error
 * sound, or a what 0 message to clearHandler plus a success sound. Parse errors and network
 * failures also end in a toast and the error sound, and the progress dialog is dismissed first on
 * every path.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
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

class CgrkResponseCallback implements Callback {
    final CGRKActivity activity;
    CgrkResponseCallback(CGRKActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(final Call call, final Response response) throws IOException
    {
        activity.progressDialog.dismiss();
        try {

            // An IOException while reading the body is not caught here and leaves through the
            // throws clause.
            String body = response.body().string();
            Log.d("Tag",body);
            JSONObject profile = new JSONObject(body);
            // Both keys are required, because getBoolean and getString throw JSONException when a
            // key is absent. So a body such as {"IsSuccess":true} without Message goes to the
            // catch and is shown as a failure.
            Boolean isSuccess = profile.getBoolean("IsSuccess");
            String message = profile.getString("Message");
            MediaPlayer mMediaPlayer;
            if(!isSuccess)
            {
                // The toast is shown on the UI thread; the error sound follows here.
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
                // The empty what 0 message is the only success signal; it carries no payload.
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
        // Reached when no response arrived; clearHandler gets nothing, so the screen keeps its
        // data.
        activity.progressDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast oToast = Toast.makeText(activity.context, "请求失败:" + e.getMessage(), Toast.LENGTH_LONG);
        oToast.setGravity(Gravity.CENTER, 0, 0);
        oToast.show();
        });
        final MediaPlayer mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
        mMediaPlayer.start();

    }
}
