/*
 * Handles the reply to a stock lookup in PrdRetStockActivity. On failure, quantityHandler receives
 * what=1, a toast appears and an error sound plays. On success, the item's notice is stored into
 * the shared lastInput field if that field is still empty, and then quantityHandler receives
 * what=0 with the item. No success sound is played here.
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
import com.example.boge.aubo_wms.model.StockResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RetStockLoadCallback implements Callback {
    /**
     * Every callback reads this activity's loadingDialog, context, quantityHandler and lastInput.
     */
    final PrdRetStockActivity activity;

    RetStockLoadCallback(
            PrdRetStockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The dialog is dismissed first; quantityHandler is not notified when the request itself
        // fails.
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
        // The dialog is closed before parsing, so an exception below still leaves it dismissed.
        this.activity.loadingDialog.dismiss();
        try {
            String json = response.body().string();
            StockResult result = JSON.parseObject(json, new TypeReference<StockResult>() {
            });
            // what=1 is sent before the toast.
            if (!result.isSuccess()) {
                Message msg = new Message();
                // what=1 carries no obj; it only tells the handler that the lookup was rejected.
                msg.what = 1;
                this.activity.quantityHandler.sendMessage(msg);
                String message = result.getMessage();
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                MediaPlayer.create(this.activity.context, R.raw.error).start();
            } else {
                // lastInput is filled only while it equals the empty string; later successes leave
                // the first stored notice in place. A null lastInput would throw here, fall to the
                // catch, and skip the handler message.
                if(this.activity.lastInput.equals("")){
                    this.activity.lastInput = result.getItem().getNotice();
                }
                Message msg = new Message();
                msg.what = 0;
                // With what=0, obj holds the looked-up stock item.
                msg.obj = result.getItem();
                this.activity.quantityHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(this.activity.context, R.raw.error).start();
        }
    }
}
