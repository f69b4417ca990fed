/*
 * Handles the reply that loads a return-stock order for PrdRetStockActivity. The parsed
 * ProductList is written into the activity's shared stockOrder field before isFinished is checked.
 * An unfinished order produces a failure toast and an error sound. Otherwise the order's address
 * is logged and refreshHandler receives an empty what=0 message, so the handler reads the order
 * from stockOrder rather than from the message.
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
import com.example.boge.aubo_wms.model.ProductList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RetStockOrderCallback implements Callback {
    /**
     * Every callback reads this activity's loadingDialog, context, stockOrder and refreshHandler.
     */
    final PrdRetStockActivity activity;

    RetStockOrderCallback(
            PrdRetStockActivity activity) {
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
        // The dialog is closed before parsing, so a parse exception does not leave it open.
        this.activity.loadingDialog.dismiss();
        try {
            String json = response.body().string();
            // stockOrder is overwritten on every parsed reply, including replies that then take
            // the failure branch.
            this.activity.stockOrder = JSON.parseObject(json, new TypeReference<ProductList>() {
            });
            MediaPlayer player;
            if (!this.activity.stockOrder.isFinished()) {
                // The order's notice text becomes the toast message; it is captured as a local for
                // the lambda.
                String message = this.activity.stockOrder.getNotice();
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                Log.d("Tag", this.activity.stockOrder.getAddress()+":materal");
                Message msg = new Message();
                // No obj is attached; the handler depends on stockOrder having been assigned
                // above.
                msg.what = 0;
                this.activity.refreshHandler.sendMessage(msg);
                player = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            player.start();
        }
        catch (Exception e){
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(this.activity.context, R.raw.error).start();
        }
    }
}
