/*
 * Handles the reply to a PrdRetStockDetailActivity request on OkHttp's callback thread. fastjson
 * parses the body into an ItemListResult. On success its items replace activity.items and are sent
 * to listHandler as what 0; when the server reports failure, its message is toasted instead. Each
 * path ends with a success or error sound, and network failures or any exception while reading or
 * parsing also play the error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.ItemListResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class PrdRetStockCallback implements Callback {
    final PrdRetStockDetailActivity activity;

    PrdRetStockCallback(PrdRetStockDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The loading dialog is closed first, so it goes away whatever the outcome.
        activity.loadingDialog.dismiss();
        MediaPlayer mp=null;
        try
        {
            final String str = response.body().string();
            ItemListResult result =
                    JSON.parseObject(str, new TypeReference<ItemListResult>(){});
            final boolean b = result.isSuccess();
            final String msg = result.getMessage();
            if (!b) {
                // This runs on the HTTP callback thread, which has no Looper, so the Toast is shown
                // on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:" + msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
                mp  = MediaPlayer.create(activity.context, R.raw.error);
            } else {
                // Items are handed to the UI thread through listHandler with what 0, since views may
                // only be touched there.
                activity.items  = result.getItems();
                Message msg2 = new Message();
                msg2.what = 0;
                msg2.obj = activity.items;
                activity.listHandler.sendMessage(msg2);
                mp = MediaPlayer.create(activity.context, R.raw.success);
            }
            // mp is set on both branches above, so exactly one sound plays here.
            mp.start();
        }
        catch (Exception ex)
        {
            // Any exception, including an unparsable body or a null result, logs its message and
            // plays the error sound without a toast.
            Log.d("Tag", ex.getMessage());
            mp  = MediaPlayer.create(activity.context, R.raw.error);
            mp.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // onFailure covers transport errors, such as timeouts or refused connections, where no
        // response exists to parse.
        AppUtils.showErrorToast(e, new StringBuilder().append("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER,0,0);
        MediaPlayer mp  = MediaPlayer.create(activity.context, R.raw.error);
        mp.start();
    }
}
