/*
 * Handles the reply to a pick-order query made from SUBPickMtrlActivity. The body is parsed as a
 * PickOrder and stored on the activity. isDone then decides between an error toast showing
 * getExtra and a what 0 message to refreshHandler with the success sound.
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
import com.example.boge.aubo_wms.model.PickOrder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PickMtrlQueryCallback implements Callback {
    final SUBPickMtrlActivity activity;
    PickMtrlQueryCallback(SUBPickMtrlActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed before parsing, so it closes on every outcome.
        activity.dialog.dismiss();
        try {
            String jsonData = response.body().string();
           PickOrder pick= JSON.parseObject(jsonData, new TypeReference<PickOrder>(){});
           // The order is stored before isDone is checked, so the activity keeps the latest reply
           // even when it is not done.
           activity. pickOrder=pick;

            if(!activity.pickOrder.isDone()) {
                MediaPlayer player;
                String extra = activity.pickOrder.getExtra();
                // A worker thread has no looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:"+extra, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(activity.context, R.raw.error);
                player.start();
            }
            else{
                // The message carries no obj. The order is reachable through activity.pickOrder,
                // which was set above.
                Message message1 = new Message();
                message1.what = 0;
                activity. refreshHandler.sendMessage(message1);
                MediaPlayer  player = MediaPlayer.create(activity.context, R.raw.success);
                player.start();
            }


        } catch ( Exception e) {
            // Read and parse errors are only logged and play the error sound, and refreshHandler
            // gets nothing.
            String er=e.getMessage();
            Log.d("Tag",er);
            MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
            player.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.dialog.dismiss();
        // 17 is the value of Gravity.CENTER.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, 17, 0, 0);
        MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
        player.start();

    }
}
