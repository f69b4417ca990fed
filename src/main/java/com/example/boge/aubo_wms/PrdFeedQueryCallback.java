/*
 * OkHttp callback that loads the production feed list. The parsed ProductList is stored as
 * feedOrder before its isFinished flag is checked, so the field is replaced even when the check
 * fails. When isFinished is true, refreshHandler gets an empty what = 0 and the success sound
 * plays. Otherwise the list's notice is shown with a request-failed prefix and the error sound
 * plays.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.ProductList;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Production feed list query. The parsed ProductList is kept on the activity for
 * refreshHandler to read.
 */
class PrdFeedQueryCallback implements Callback {
    /**
     * The activity whose feedOrder field, handlers, dialog and context are used here.
     */
    final PRDFeedMtrlActivity activity;

    PrdFeedQueryCallback(PRDFeedMtrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Dismissed before the body is read so every outcome closes it.
        this.activity.loadingDialog.dismiss();
        try {
            String body = response.body().string();
            // When parsing throws, feedOrder keeps its previous value and no refresh message is
            // sent.
            this.activity.feedOrder = JSON.parseObject(body, new TypeReference<ProductList>(){});
            MediaPlayer successPlayer = null;
            // Only a list with isFinished set counts as success and triggers a refresh.
            if (!this.activity.feedOrder.isFinished()) {
                // The notice is read now, so the toast shows the text of this reply.
                String notice = this.activity.feedOrder.getNotice();
                // This worker thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + notice, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                // The message carries no obj; refreshHandler has to read feedOrder.
                Message refreshMessage = new Message();
                refreshMessage.what = 0;
                this.activity.refreshHandler.sendMessage(refreshMessage);
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // Plays the sound selected by the branch above.
            successPlayer.start();
        }
        catch (Exception ex) {
            // Covers read and parse errors, logging the exception text and playing the error sound
            // without any toast.
            Log.d("Tag", ex.getMessage());
            MediaPlayer failurePlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            failurePlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failure or cancellation; feedOrder is untouched and refreshHandler is not
        // called.
        this.activity.loadingDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        });
        MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
        errorPlayer.start();
    }
}
