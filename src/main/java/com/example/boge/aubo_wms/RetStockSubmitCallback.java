/*
 * Handles the reply to a return-stock submission from PrdRetStockActivity, parsing it with
 * org.json. The IsSuccess flag selects between a submit-failed toast with an error sound, and an
 * empty what=0 message to resetHandler followed by a success sound. Malformed JSON or missing keys
 * lead to the same kind of toast, built from the parser's message.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class RetStockSubmitCallback implements Callback {
    /**
     * Every callback reads this activity's loadingDialog, context and resetHandler.
     */
    final PrdRetStockActivity activity;

    RetStockSubmitCallback(
            PrdRetStockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.activity.loadingDialog.dismiss();
        // runs on a worker thread, which has no looper, so the toast is shown on the UI thread
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(this.activity.context, "请求失败:" + e.getMessage(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        });
        MediaPlayer.create(this.activity.context, R.raw.error).start();
    }

    /**
     * IOException from reading the body is declared and propagates to OkHttp instead of being
     * caught here.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.activity.loadingDialog.dismiss();
		try {
            String body = response.body().string();
            // The raw reply is logged before parsing, so a malformed body still appears in the
            // log.
            Log.d("Tag", body);
			JSONObject result = new JSONObject(body);
			// Both keys are required: getBoolean and getString throw JSONException if either is
			// absent, even when the submission succeeded.
			Boolean success = result.getBoolean("IsSuccess");
			String message = result.getString("Message");
			MediaPlayer player;
			if (!success) {
				activity.runOnUiThread(() -> {
				Toast toast = Toast.makeText(this.activity.context, "提交失败:" + message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				});
				player = MediaPlayer.create(this.activity.context, R.raw.error);
			}
            else{
				Message msg = new Message();
				msg.what = 0;
				// The empty what=0 message is the only success signal resetHandler receives.
				this.activity.resetHandler.sendMessage(msg);
				player = MediaPlayer.create(this.activity.context, R.raw.success);
			}

			player.start();
		}
        catch (JSONException e) {
			activity.runOnUiThread(() -> {
			Toast toast = Toast.makeText(this.activity.context, "提交失败:" + e.getMessage(), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			});
			MediaPlayer.create(this.activity.context, R.raw.error).start();
		}
	}
}
