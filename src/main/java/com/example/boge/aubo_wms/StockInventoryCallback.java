/*
 * Handles the reply to a StockInventoryActivity query on OkHttp's worker thread. The body is
 * parsed with fastjson into a StockListResult. A reported failure shows its message on the UI
 * thread. A success hands the item list to the activity's resultHandler for display. Any exception
 * while reading or parsing is only logged, with the error sound, and transport failures go through
 * AppUtils.showErrorToast.
 */
package com.example.boge.aubo_wms;

import android.content.Context;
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
import com.example.boge.aubo_wms.model.StockListResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class StockInventoryCallback implements Callback {
    final StockInventoryActivity activity;
    StockInventoryCallback(StockInventoryActivity activity) {
        this.activity  = activity;
    }
    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed first, so it closes whatever the outcome.
        activity.loadingDialog.dismiss();
        try {
            // 获取返回结果
            String result = response.body().string();
            // The anonymous TypeReference subclass passes the full StockListResult type to
            // fastjson for mapping the body.
            StockListResult root = JSON.parseObject(result, new TypeReference<StockListResult>() {

            });
            MediaPlayer er;
            // A server-side failure shows its message on the UI thread and plays the error sound.
            if (!root.isSuccess()) {
                String message = root.getMessage();
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                });
                er  = MediaPlayer.create(activity.context,R.raw.error); er.start();
                return;
            }
            else {
                Log.d("Tag",root.getItems().size()+"rootsize");
                Message msg=new Message();
                msg.what=0;
                // The items list travels in msg.obj, and resultHandler receives it with what 0 on
                // its own thread.
                msg.obj = root.getItems();
                activity.resultHandler.sendMessage(msg);
                er  = MediaPlayer.create(activity.context,R.raw.success); er.start();
            }

        } catch (Exception e) {
            Log.d("Tag",e.getMessage());
            MediaPlayer er  = MediaPlayer.create(activity.context,R.raw.error); er.start();
        }
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // As in onResponse, the dialog is closed before the error is reported.
        activity.loadingDialog.dismiss();
        Context context = activity.context;
        AppUtils.showErrorToast(e,AppUtils.startBuilder("请求失败:"),context,Toast.LENGTH_LONG,Gravity.CENTER,0,0);
        MediaPlayer er  = MediaPlayer.create(activity.context,R.raw.error); er.start();
    }

}
