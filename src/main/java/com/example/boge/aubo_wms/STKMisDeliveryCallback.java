/*
 * Handles the reply to a STKMisDeliveryActivity lookup on OkHttp's thread, parsing the body with
 * fastjson into a StockResult. Both outcomes go to tagQuantityHandler: what 0 with the result's
 * item in obj on success, and what 1 with no payload when the server reports failure. The failure
 * case also toasts the server's message. Each path plays a success or error sound, and transport
 * failures or parse exceptions play the error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;

import com.example.boge.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class STKMisDeliveryCallback implements Callback {
    final STKMisDeliveryActivity activity;

    STKMisDeliveryCallback(STKMisDeliveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed before parsing, so it closes on every path.
        activity.progressDialog.dismiss();
        MediaPlayer mp=null;
        try
        {
            final String str = response.body().string();
            StockResult result =
                    JSON.parseObject(str, new TypeReference<StockResult>(){});
            final boolean b = result.isSuccess();
            final String msg = result.getMessage();
            if (!b) {
                // what 1 is sent before the toast.
                Message msg2 = new Message();
                msg2.what = 1;
                activity.tagQuantityHandler.sendMessage(msg2);
                // The callback thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:" + msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                mp  = MediaPlayer.create(activity.context, R.raw.error);
            } else {
                Message msg2 = new Message();
                // For what 0 the handler reads the item from obj; what 1 carries no item.
                msg2.obj = result.getItem();
                msg2.what = 0;
                activity.tagQuantityHandler.sendMessage(msg2);
                mp = MediaPlayer.create(activity.context, R.raw.success);
            }
            mp.start();
        }
        catch (Exception ex)
        {
            // Any exception, such as a null result from an unparsable body, only logs and plays
            // the error sound; no handler message is sent.
            Log.d("Tag", ex.getMessage());
            mp  = MediaPlayer.create(activity.context, R.raw.error);
            mp.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.progressDialog.dismiss();
        // Transport errors reach here without a response, so the handler gets no message on this
        // path.
        AppUtils.showErrorToast(e, new StringBuilder().append("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER,0,0);
        MediaPlayer mp  = MediaPlayer.create(activity.context, R.raw.error);
        mp.start();
    }
}
