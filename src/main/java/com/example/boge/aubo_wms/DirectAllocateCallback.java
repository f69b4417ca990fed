/*
 * OkHttp callback for the direct allocation stock lookup. Both outcomes dismiss the activity's
 * loading dialog first. A parsed reply whose success flag is false sends what = 1 to
 * searchErrorHandler, shows the server message and plays the error sound. A successful reply sends
 * what = 0 with the returned item to searchHandler, so the follow-up runs on that handler's thread
 * rather than this worker. Read or parse errors and network failures send no handler message at
 * all.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DirectAllocateCallback implements Callback {
    final DirectAllocateActivity activity;

    DirectAllocateCallback(DirectAllocateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.activity.loadingDialog.dismiss();
        try {
            // string() reads the whole body into memory and can be consumed only once.
            String body = response.body().string();
            // Any body that does not parse as a StockResult throws into the catch below.
            StockResult stockResult = JSON.parseObject(body, new TypeReference<StockResult>(){});
            if (!stockResult.isSuccess()) {
                Message searchFailureMessage = new Message();
                searchFailureMessage.what = 1;
                // Failures and successes go to two different handlers here, so each must be wired
                // to its own code.
                this.activity.searchErrorHandler.sendMessage(searchFailureMessage);
                String resultMessage = stockResult.getMessage();
                // This worker thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + resultMessage, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
                errorPlayer.start();
                return;
            }
            // No sound plays on this branch; in this method only failures are audible.
            Message message = new Message();
            message.what = 0;
            message.obj = stockResult.getItem();
            this.activity.searchHandler.sendMessage(message);
        }
        catch (Exception ex) {
            // Covers read and parse errors; neither handler gets a message, so the activity sees
            // nothing beyond the sound.
            Log.d("Tag", ex.getMessage());
            MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            errorPlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs when the call could not complete, for example a timeout, refused connection or
        // cancellation.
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
