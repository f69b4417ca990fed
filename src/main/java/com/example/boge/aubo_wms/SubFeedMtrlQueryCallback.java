/*
 * Handles the reply to an asynchronous OkHttp request on its worker thread. Both outcomes first
 * dismiss the activity's loading dialog. A reply is parsed into a PickOrder, and each path ends
 * with the success or the error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.PickOrder;
import com.example.boge.util.AppUtils;

import berg.bluetooth.boge.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the subcontract feed order query: a done order becomes the activity's order and
 * refreshSumHandler shows its total; otherwise the reply's extra text is toasted on the main thread.
 */
class SubFeedMtrlQueryCallback implements Callback {
    final SUBFEEDMTRLActivity activity;

    SubFeedMtrlQueryCallback(SUBFEEDMTRLActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        activity.loadingDialog.dismiss();
        try {
            // A null body, unparsable text or a null parse result throws into the catch below,
            // which only logs and plays the error sound, with no toast.
            PickOrder pick = JSON.parseObject(response.body().string(), new TypeReference<PickOrder>(){});
            if (!pick.isDone()) {
                activity.runOnUiThread(() -> AppUtils.showToast(activity.context, "请求失败:" + pick.getExtra(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0));
                MediaPlayer.create(activity.context, R.raw.error).start();
                return;
            }
            // The order is stored before the message is sent, so the handler's work sees the new
            // order.
            activity.order = pick;
            Message msg = new Message();
            msg.what = 0;
            activity.refreshSumHandler.sendMessage(msg);
            MediaPlayer.create(activity.context, R.raw.success).start();
        } catch (Exception e) {
            Log.d("Tag", String.valueOf(e.getMessage()));
            MediaPlayer.create(activity.context, R.raw.error).start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // showErrorToast posts to the main thread itself, so no runOnUiThread is needed here.
        AppUtils.showErrorToast(e, new StringBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer.create(activity.context, R.raw.error).start();
    }
}
