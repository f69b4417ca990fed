/*
 * Handles the reply to a label lookup made from SUBPickMtrlActivity. The body is parsed as a
 * StockResult, and scanHandler is told the outcome: what 0 with the item in obj, or what 1 on
 * refusal, each with its own sound. A transport failure shows an error toast, and a parse error is
 * only logged; both play the error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.boge.util.AppUtils;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the subcontract pick's label lookup; result codes go to the activity's scanHandler.
 */
class PickMtrlLabelCallback implements Callback {
    /**
     * The activity's dialog, scanHandler and context are read through this reference from OkHttp's
     * thread.
     */
    final SUBPickMtrlActivity activity;
    PickMtrlLabelCallback(SUBPickMtrlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed first, so it closes on every outcome, including the exceptions
        // caught below.
        activity.dialog.dismiss();
        try {
            String jsonData = response.body().string();
            // A body that cannot be read or parsed throws into the catch, and scanHandler then
            // gets no message at all.
            StockResult stResult = JSON.parseObject(jsonData, new TypeReference<StockResult>(){});
            if(!stResult.isSuccess()) {

                MediaPlayer player;

                Message message1 = new Message();
                // What 1 reports a refused label; it is sent before the toast.
                message1.what = 1;
                activity. scanHandler.sendMessage(message1);

                String message = stResult.getMessage();
                // The message is copied to a local first, so the lambda can capture it.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:"+message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(activity.context, R.raw.error);
                player.start();
            }
            else{
                Message message1 = new Message();
                message1.what = 0;
                // On success the found label travels as msg.obj for the handler to use.
                message1.obj = stResult.getItem();
                activity. scanHandler.sendMessage(message1);

                MediaPlayer   player = MediaPlayer.create(activity.context, R.raw.success);
                player.start();
            }
        } catch (Exception e) {
            // Only a log entry and the error sound mark this case; no toast is shown.
            String er=e.getMessage();
            Log.d("Tag",er);
            MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
            player.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dialog.dismiss();
        // 17 is the value of Gravity.CENTER, which ShelfDwnLabelCallback passes by name in the
        // same position.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, 17, 0, 0);
        MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
        player.start();
    }
}
