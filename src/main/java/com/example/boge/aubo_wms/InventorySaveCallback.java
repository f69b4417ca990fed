/*
 * OkHttp callback for submitting inventory results. The reply is read as a plain JSON object with
 * IsSuccess and Message fields instead of a typed model. A rejected submit shows the server
 * message and plays the error sound. An accepted one posts an empty what = 0 message to
 * resetHandler and plays the success sound. Malformed JSON and network failures are reported only
 * by toast and error sound.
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

class InventorySaveCallback implements Callback {
    final InventoryActivity activity;

    InventorySaveCallback(InventoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Dismissed first so the dialog closes on every path below, including the exception paths.
        this.activity.loadingDialog.dismiss();
        try {
            // Only JSONException is caught, so an IOException while reading the body leaves the
            // method through its throws clause, with no toast or sound.
            String body = response.body().string();
            // The raw reply is logged under "Tag" before parsing, which keeps malformed bodies
            // visible in the log.
            Log.d("Tag", body);
            JSONObject obj = new JSONObject(body);
            // getBoolean and getString throw JSONException when the key is absent, which the catch
            // below turns into a toast.
            Boolean isSuccess = obj.getBoolean("IsSuccess");
            String message = obj.getString("Message");
            MediaPlayer successPlayer = null;
            // Unboxing a Boolean from getBoolean, which never returns null, so this cannot fail on
            // null.
            if (!isSuccess.booleanValue()) {
                // This OkHttp worker thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "提交失败:" + message, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                // what = 0 tells resetHandler the submit succeeded. No payload is attached.
                Message resetMessage = new Message();
                resetMessage.what = 0;
                this.activity.resetHandler.sendMessage(resetMessage);
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // Plays the sound chosen on whichever branch ran.
            successPlayer.start();
        }
        catch (JSONException ex) {
            // The parser's error text gets the same prefix as a rejected submit, so both look
            // alike to the user.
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
        // Transport failure such as a timeout or cancellation; resetHandler is not told, so the
        // form keeps its data.
        this.activity.loadingDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        });
        MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
        errorPlayer.start();
    }
}
