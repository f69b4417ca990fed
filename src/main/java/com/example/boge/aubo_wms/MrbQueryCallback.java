/*
 * OkHttp callback that loads an MRB order into the activity. The parsed ShipOrder is stored as
 * mrbData before its isClosed flag is checked, so the activity holds the new object whatever the
 * outcome. When isClosed is true, refreshHandler gets an empty what = 0 and must read mrbData
 * itself, and the success sound plays. Otherwise the order's remark is shown with a request-failed
 * prefix and the error sound plays.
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
import com.example.boge.aubo_wms.model.ShipOrder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class MrbQueryCallback implements Callback {
    final MRBActivity activity;

    MrbQueryCallback(MRBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Dismissed before parsing so the progress dialog never outlives the call.
        this.activity.progressDialog.dismiss();
        try {
            String body = response.body().string();
            // If parsing throws, mrbData keeps its previous value and refreshHandler is not
            // notified.
            this.activity.mrbData = JSON.parseObject(body, new TypeReference<ShipOrder>(){});
            MediaPlayer successPlayer = null;
            if (!this.activity.mrbData.isClosed()) {
                // The remark is copied into a local before the UI lambda, so the toast text is
                // fixed at this point.
                String remark = this.activity.mrbData.getRemark();
                // This worker thread has no Looper, so the Toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(this.activity.context, "请求失败:" + remark, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                });
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            } else {
                // No obj is attached; the handler is expected to use the mrbData field set above.
                Message refreshMessage = new Message();
                refreshMessage.what = 0;
                this.activity.refreshHandler.sendMessage(refreshMessage);
                successPlayer = MediaPlayer.create(this.activity.context, R.raw.success);
            }
            // Plays whichever sound the branch above chose.
            successPlayer.start();
        }
        catch (Exception ex) {
            // Read and parse errors end here with only a log line and the error sound, leaving no
            // toast.
            Log.d("Tag", ex.getMessage());
            MediaPlayer failurePlayer = MediaPlayer.create(this.activity.context, R.raw.error);
            failurePlayer.start();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failure; mrbData is left as it was and no refresh is triggered.
        this.activity.progressDialog.dismiss();
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        });
        MediaPlayer errorPlayer = MediaPlayer.create(this.activity.context, R.raw.error);
        errorPlayer.start();
    }
}
