/*
 * Handles the reply to a CGRK label lookup. The JSON body is parsed into a StockResult, and a
 * successful record is checked against the activity's pendingLabel, stamped with the bill number
 * and store, appended to activity.items and passed to uiHandler with what 0. A rejected lookup
 * sends what 1 and toasts the server message. A network failure only toasts. Every path dismisses
 * the progress dialog first and ends with a success or error sound.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * barcode is used only in the mismatch toast, and billNo is written onto each accepted record.
 */
class CgrkQueryCallback implements Callback {
    final CGRKActivity activity;
    final String barcode;
    final String billNo;
    CgrkQueryCallback(CGRKActivity activity, String barcode, String billNo) {
        this.activity = activity;
        this.barcode=barcode;
        this.billNo=billNo;
    }
    @Override
    public void onResponse(final Call call, final Response response) {
        // Dismissed before parsing, so the dialog closes on every outcome, including a parse
        // exception.
        activity.progressDialog.dismiss();
        try {
            // The anonymous TypeReference subclass keeps the StockResult type for fastjson. A
            // malformed body, or a null item further down, throws into the catch below.
            StockResult result = JSON.parseObject(response.body().string(), new TypeReference<StockResult>() {
            });
            MediaPlayer mMediaPlayer;
            if (!result.isSuccess()) {
                Message msg = new Message();
                msg.what = 1;
                activity.uiHandler.sendMessage(msg);
                String msg2 = result.getMessage();
                activity.runOnUiThread(() -> {
                Toast oToast = Toast.makeText(activity.context, "请求失败:" + msg2, Toast.LENGTH_LONG);
                oToast.setGravity(Gravity.CENTER, 0, 0);
                oToast.show();
                });
                mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
            } else {
                // pendingLabel locks the batch to one unit: the first accepted record sets it, and
                // later records must match it. Example: with pendingLabel "" and unit "R1", "R1"
                // is stored; a later record with unit "R2" is then rejected here.
                if(!activity.pendingLabel.equals(""))
                {
                    if(!result.getItem().getUnit().equals(activity.pendingLabel)) {
                        activity.runOnUiThread(() -> {
                        Toast oToast = Toast.makeText(activity.context, "[" + barcode + "]收料单号不一直", Toast.LENGTH_LONG);
                        oToast.setGravity(Gravity.CENTER, 0, 0);
                        oToast.show();
                        });
                        final MediaPlayer mMediaPlayer2 = MediaPlayer.create(activity.context, R.raw.error);
                        mMediaPlayer2.setOnCompletionListener(MediaPlayer::release);
                        mMediaPlayer2.start();
                        // Returning skips the shared sound block below, so this branch plays and
                        // releases its own player. Nothing is added and no message is sent.
                        return;
                    }
                }else
                {
                    activity.pendingLabel=result.getItem().getUnit();
                }
                result.getItem().setLegacyName(billNo);
                result.getItem().setLegacyCode(activity.storeName);
                Log.d("Tag","StoreFNumber:"+activity.storeName);
                // items is appended on OkHttp's worker thread; the screen learns of it only
                // through the what 0 message below.
                activity.items.add(result.getItem());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result.getItem();

                activity.uiHandler.sendMessage(msg);
                mMediaPlayer = MediaPlayer.create(activity.context, R.raw.success);
            }
            mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mMediaPlayer.start();
        } catch (Exception e)
        {
            // Any exception lands here. The user hears only the error sound, and uiHandler gets no
            // message.
            Log.d("Tag",e.getMessage());
            MediaPlayer mMediaPlayer;
            mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
            mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mMediaPlayer.start();
        }

    }
    @Override
    public void onFailure(final Call call, final IOException e)
    {
        // Reached when no response arrived; pendingLabel and items are left unchanged.
        activity.progressDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast oToast = Toast.makeText(activity.context, "请求失败:" + e.getMessage(), Toast.LENGTH_LONG);
        oToast.setGravity(Gravity.CENTER, 0, 0);
        oToast.show();
        });
        final MediaPlayer mMediaPlayer = MediaPlayer.create(activity.context, R.raw.error);
        mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mMediaPlayer.start();

    }
}
