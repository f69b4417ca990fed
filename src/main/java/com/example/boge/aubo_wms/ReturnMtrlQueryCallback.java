/*
 * Handles the reply to a return-document query made from SUBRETURNMTRLActivity. The body is parsed
 * as a PickOrder and stored as returnDocument. When isDone is false, a toast shows getExtra with
 * the error sound; otherwise what 0 goes to refreshHandler with the success sound.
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

class ReturnMtrlQueryCallback implements Callback {
    final SUBRETURNMTRLActivity activity;
    ReturnMtrlQueryCallback(SUBRETURNMTRLActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {

        // The dialog is dismissed before parsing, so it closes on every outcome.
        activity.progressDialog.dismiss();
        try {
            String jsonData = response.body().string();
            PickOrder pick= JSON.parseObject(jsonData, new TypeReference<PickOrder>(){});
           // The document is stored before isDone is checked, so the activity keeps the reply even
           // when it is not done.
           activity.returnDocument=pick;

            if(!activity.returnDocument.isDone()) {
                MediaPlayer player;
                String extra = activity.returnDocument.getExtra();
                // Toasts are shown on the main thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:"+extra, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                player = MediaPlayer.create(activity.context, R.raw.error);
                player.start();
            }
            else{
                // The message carries no obj. The handler side can find the document through
                // activity.returnDocument.
                Message message1 = new Message();
                message1.what = 0;
                activity. refreshHandler.sendMessage(message1);
                MediaPlayer   player = MediaPlayer.create(activity.context, R.raw.success);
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
        activity.progressDialog.dismiss();
        // 17 is the value of Gravity.CENTER.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, 17, 0, 0);
        MediaPlayer player = MediaPlayer.create(activity.context, R.raw.error);
        player.start();

    }
}
