/*
 * OkHttp callback for the inventory screen's label lookup. The loading dialog is dismissed before
 * the body is read. Each branch of the success check picks a sound, and a single start call at the
 * end plays it, so a successful lookup is audible too. Read or parse errors and network failures
 * send nothing to queryHandler and only play the error sound, with a toast added for network
 * failures.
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
 * Inventory stock lookup callback. Both outcomes go to queryHandler: what = 1 on failure and what
 * = 0 with the item on success.
 */
class InventoryLabelCallback implements Callback {
    /**
     * Source of the dialog, handler and context; the callback keeps it for as long as the call is
     * pending.
     */
    final InventoryActivity activity;

    InventoryLabelCallback(InventoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.activity.loadingDialog.dismiss();
        try {
            // The body is read once here; a second string() call on the same response would fail.
            String body = response.body().string();
            // A body that is not valid StockResult JSON throws and skips both handler messages.
            StockResult stockResult = JSON.parseObject(body, new TypeReference<StockResult>(){});
            // Assigned on both branches below, so the shared start call plays whichever sound was
            // chosen.
            MediaPlayer successPlayer = null;
            if (!stockResult.isSuccess()) {
                Message searchFailureMessage = new Message();
                searchFailureMessage.what = 1;
                // what = 1 carries no payload; the server text is shown only in the toast.
                this.activity.queryHandler.sendMessage(searchFailureMessage);
                String resultMessage = stockResult.getMessage();
                // This is a worker thread without a Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + resultMessage, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                Message searchSuccessMessage = new Message();
                searchSuccessMessage.what = 0;
                searchSuccessMessage.obj = stockResult.getItem();
                // The item is passed as obj, so queryHandler must cast it back to the item's type.
                this.activity.queryHandler.sendMessage(searchSuccessMessage);
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // One start call serves both outcomes, keeping the sound choice next to each branch.
            successPlayer.start();
        }
        catch (Exception ex) {
            // No handler message is sent here, so the screen gets no what code for an unreadable
            // reply.
            Log.d("Tag", ex.getMessage());
            MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            errorPlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Reached on timeouts, connection errors or cancellation, before any body exists.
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
