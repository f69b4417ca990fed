/*
 * OkHttp callback for the production feed screen's stock lookup. After loadingDialog is dismissed,
 * the body is parsed as a StockResult and its success flag decides the message sent to
 * scanHandler. A failure also shows the server text and plays the error sound. A success is silent
 * and passes the item along. Read or parse errors and network failures send scanHandler nothing.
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

/**
 * Production feed stock lookup. On failure scanHandler gets what = 1; on success it gets what =
 * 0 with the item as obj.
 */
class PrdFeedResultCallback implements Callback {
    /**
     * Owner of loadingDialog, scanHandler and the context used for toasts and sounds.
     */
    final PRDFeedMtrlActivity activity;

    PrdFeedResultCallback(PRDFeedMtrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Closed up front so the dialog is gone on every path, including exceptions.
        this.activity.loadingDialog.dismiss();
        try {
            // Reads the entire body once; the response body cannot be read a second time.
            String body = response.body().string();
            // Non-StockResult JSON throws here and jumps to the catch with no handler message.
            StockResult stockResult = JSON.parseObject(body, new TypeReference<StockResult>(){});
            // The failure branch returns early, so scanHandler gets exactly one message per parsed
            // reply.
            if (!stockResult.isSuccess()) {
                Message searchFailureMessage = new Message();
                searchFailureMessage.what = 1;
                // The failure message has no obj; only the toast carries the server text.
                this.activity.scanHandler.sendMessage(searchFailureMessage);
                String resultMessage = stockResult.getMessage();
                // This runs on OkHttp's worker thread, which has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + resultMessage, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                // Only failures make a sound in this method; the success path below is silent.
                MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
                errorPlayer.start();
                return;
            }
            // The item travels as obj, and scanHandler has to cast it back to its type.
            Message message = new Message();
            message.what = 0;
            message.obj = stockResult.getItem();
            this.activity.scanHandler.sendMessage(message);
        }
        catch (Exception ex) {
            // Logs the exception text and plays the error sound; the screen gets no message or
            // toast.
            Log.d("Tag", ex.getMessage());
            MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            errorPlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Timeouts, connection errors and cancellations end here without touching scanHandler.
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
