/*
 * Handles the reply to a label lookup made from ShelfDwnActivity. The body is parsed as a
 * StockResult, and resultHandler gets what 0 with the item or what 1 on refusal. Each outcome
 * plays its own sound, and a refusal also shows the server message in a toast.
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
 * Callback for the shelf-down label lookup; outcomes go to resultHandler as what 0 or 1.
 */
class ShelfDwnLabelCallback implements Callback {
    /**
     * The activity's loadingDialog, resultHandler and context are read through this reference from
     * OkHttp's thread.
     */
    final ShelfDwnActivity activity;
    ShelfDwnLabelCallback(ShelfDwnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed first, so it closes on every outcome, including the exceptions
        // caught below.
        activity.loadingDialog.dismiss();
        try {
            String jsonData = response.body().string();
            // A body that cannot be read or parsed throws into the catch, and resultHandler then
            // gets no message.
            StockResult stResult = JSON.parseObject(jsonData, new TypeReference<StockResult>(){});
            if(!stResult.isSuccess()) {

                MediaPlayer player;

                Message message1 = new Message();
                // What 1 reports a refused label.
                message1.what = 1;
                activity. resultHandler.sendMessage(message1);

                // The server message is captured in a local, so the UI-thread lambda can use it.
                String message = stResult.getMessage();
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
                // The found label is passed as msg.obj with what 0.
                message1.obj = stResult.getItem();
                activity. resultHandler.sendMessage(message1);
                // The success sound plays after the message is queued, so it can sound while the
                // handler is still working.
                MediaPlayer   player = MediaPlayer.create(activity.context, R.raw.success);
                player.start();
            }
        } catch (Exception e) {
            // Parse failures show no toast; only the log and the error sound mark them.
            String er=e.getMessage();
            Log.d("Tag",er);
            MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
            player.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // Gravity.CENTER is passed by name here, where the sibling callbacks pass its value 17.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
        player.start();
    }
}
