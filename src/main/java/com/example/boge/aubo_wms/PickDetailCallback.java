/*
 * Handles the asynchronous reply to PRDPickMtrlDetailActivity's stock-list request. The JSON is
 * turned into either a centered failure toast with an error sound, or a message to the activity's
 * handler carrying the parsed items, followed by a success sound. Both callbacks close the
 * activity's dialog first, so the activity must have set its dialog, context and handler before
 * the call is enqueued.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockListResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PickDetailCallback implements Callback {
    /**
     * Every callback reads this activity's dialog, context and handler.
     */
    final PRDPickMtrlDetailActivity activity;

    PickDetailCallback(
            PRDPickMtrlDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The dialog is dismissed before anything else, so it closes even when only the network
        // error path runs.
        this.activity.dialog.dismiss();
        // runs on a worker thread, which has no looper, so the toast is shown on the UI thread
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        });
        MediaPlayer.create(this.activity.context, R.raw.error).start();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed before parsing, so a body that fails to parse still leaves the
        // dialog closed.
        this.activity.dialog.dismiss();
        try {
            String json = response.body().string();
            // The anonymous TypeReference subclass keeps the generic target type available to
            // fastjson at runtime.
            StockListResult result = JSON.parseObject(json, new TypeReference<StockListResult>() {
            });
            MediaPlayer player;
            if (!result.isSuccess()) {
                // The message is copied into an effectively final local so the UI-thread lambda
                // can capture it.
                String message = result.getMessage();
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                Message msg = new Message();
                // With what=0 the handler knows that obj holds the parsed item list.
                msg.what = 0;
                msg.obj = result.getItems();
                this.activity.handler.sendMessage(msg);
                player = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // A single start call serves both branches once the error or success sound has been
            // chosen.
            player.start();
        } catch (Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(this.activity.context, R.raw.error).start();
        }
    }
}
