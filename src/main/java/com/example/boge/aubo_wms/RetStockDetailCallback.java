/*
 * Handles the reply to a return-stock detail request from PrdRetStockDetail1Activity. An
 * unsuccessful ItemListResult produces a failure toast and an error sound. A successful one first
 * calls the activity's printLabel with the returned code, then sends what=0 to the handler and
 * plays the success sound, so printing always happens before the activity is notified.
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
import com.example.boge.aubo_wms.model.ItemListResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RetStockDetailCallback implements Callback {
    /**
     * Every callback reads this activity's loadingDialog, context and handler, and success also
     * calls its printLabel.
     */
    final PrdRetStockDetail1Activity activity;

    RetStockDetailCallback(
            PrdRetStockDetail1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The dialog is dismissed first, so it closes before the toast is posted.
        this.activity.loadingDialog.dismiss();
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
        // The dialog is closed before parsing, so exceptions below do not leave it open.
        this.activity.loadingDialog.dismiss();
        try {
            String json = response.body().string();
            ItemListResult result = JSON.parseObject(json, new TypeReference<ItemListResult>() {
            });
            MediaPlayer player;
            if (!result.isSuccess()) {
                String message = result.getMessage();
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                // printLabel runs on this callback thread, not the UI thread; if it throws, the
                // handler message is skipped and the catch plays the error sound.
                this.activity.printLabel(result.getCode());
                Message msg = new Message();
                // The empty what=0 message is sent only after printLabel returns.
                msg.what = 0;
                this.activity.handler.sendMessage(msg);
                player = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            player.start();
        } catch (Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(this.activity.context, R.raw.error).start();
        }
    }
}
