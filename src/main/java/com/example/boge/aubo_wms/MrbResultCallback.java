/*
 * OkHttp callback for the MRB screen's stock lookup. It dismisses progressDialog and routes the
 * parsed StockResult to quantityHandler. Only the failure paths play a sound, so a successful
 * lookup is silent here. Read or parse exceptions and network failures send no handler message and
 * end with the error sound.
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
 * MRB stock lookup callback. On failure quantityHandler gets what = 1; on success it gets what = 0
 * with the item as obj.
 */
class MrbResultCallback implements Callback {
    final MRBActivity activity;

    MrbResultCallback(MRBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Closed at the start so every path below, including exceptions, leaves the dialog
        // dismissed.
        this.activity.progressDialog.dismiss();
        try {
            String body = response.body().string();
            // A body that is not valid StockResult JSON throws into the catch below before any
            // message is sent.
            StockResult stockResult = JSON.parseObject(body, new TypeReference<StockResult>(){});
            if (!stockResult.isSuccess()) {
                Message searchFailureMessage = new Message();
                searchFailureMessage.what = 1;
                // The failure message carries no data; the server text appears only in the toast.
                this.activity.quantityHandler.sendMessage(searchFailureMessage);
                String resultMessage = stockResult.getMessage();
                // The Toast is shown on the UI thread, since OkHttp's worker thread has no Looper.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + resultMessage, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                // The early return below keeps the success message from also being sent.
                MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
                errorPlayer.start();
                return;
            }
            // The handler receives the raw item as obj and has to cast it to its own type.
            Message message = new Message();
            message.what = 0;
            message.obj = stockResult.getItem();
            this.activity.quantityHandler.sendMessage(message);
        }
        catch (Exception ex) {
            // Logs the exception text and plays the error sound; quantityHandler hears nothing in
            // this case.
            Log.d("Tag", ex.getMessage());
            MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            errorPlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Timeouts, connection errors and cancellations arrive here, with no body to parse.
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
