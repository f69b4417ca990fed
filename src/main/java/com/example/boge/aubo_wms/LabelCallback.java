/*
 * Handles the reply to the subcontract feed label lookup posted by SUBFEEDMTRLActivity. It turns
 * the reply into a message on that activity's labelQuantityHandler and plays a success or error
 * sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;
import com.example.boge.util.AppUtils;

import berg.bluetooth.boge.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the subcontract feed label lookup: the found label goes to labelQuantityHandler as
 * what 0; a refusal sends what 1 and toasts the message on the main thread.
 */
class LabelCallback implements Callback {
    final SUBFEEDMTRLActivity activity;

    LabelCallback(SUBFEEDMTRLActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The waiting dialog is dismissed first, so it closes whatever the outcome.
        activity.loadingDialog.dismiss();
        try {
            // Reads the body once as text and parses it into a StockResult; a body that is not
            // valid JSON lands in the catch below.
            StockResult result = JSON.parseObject(response.body().string(), new TypeReference<StockResult>(){});
            Message msg = new Message();
            if (!result.isSuccess()) {
                msg.what = 1;
                activity.labelQuantityHandler.sendMessage(msg);
                // The toast goes through runOnUiThread because this callback runs on an OkHttp
                // worker thread.
                activity.runOnUiThread(() -> AppUtils.showToast(activity.context, "请求失败:" + result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0));
                MediaPlayer.create(activity.context, R.raw.error).start();
                return;
            }
            msg.what = 0;
            msg.obj = result.getItem();
            activity.labelQuantityHandler.sendMessage(msg);
            MediaPlayer.create(activity.context, R.raw.success).start();
        } catch (Exception e) {
            Log.d("Tag", String.valueOf(e.getMessage()));
            MediaPlayer.create(activity.context, R.raw.error).start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.loadingDialog.dismiss();
        // onFailure covers transport errors such as timeouts, where there is no reply to parse.
        AppUtils.showErrorToast(e, new StringBuilder("请求失败:"), activity.context, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        MediaPlayer.create(activity.context, R.raw.error).start();
    }
}
