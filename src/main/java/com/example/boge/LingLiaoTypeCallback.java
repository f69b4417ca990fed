/*
 * Loads the material-type list for MainActivity into the shared AppConfig.materialTypes. Each
 * element of the reply's "list" becomes an OrgInfo taking FTypeID, FName and FNumber. OkHttp runs
 * both callbacks off the main thread, so each toast and its error sound are posted via
 * activity.runOnUiThread. When IsSuccess is false, the server's Data.FStrValue text is shown and
 * the existing list is kept.
 */
package com.example.boge;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills AppConfig.materialTypes and works the same way as DeptListCallback.
 */
class LingLiaoTypeCallback implements Callback {
    final MainActivity activity;
    LingLiaoTypeCallback(MainActivity activity){
        this.activity=activity;
    }
    @Override
    public void onFailure(Call call, final IOException e) {
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(activity.context, "请求仓库失败:"+e.getMessage(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        MediaPlayer.create(activity.context, R.raw.error).start();
        });
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String msg;
            Boolean isSuccess = false;
            // 获取后台接口返回的json数据
            JSONObject json = new JSONObject(response.body().string());
            // A missing or non-boolean IsSuccess raises JSONException, which skips straight to the
            // catch block.
            isSuccess = json.getBoolean("IsSuccess");
            if(!isSuccess){
                JSONObject dataJson = json.getJSONObject("Data");
                msg= dataJson.getString("FStrValue");
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.context, "请求失败:"+msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                MediaPlayer.create(activity.context, R.raw.error).start();
                });
            }else{
                JSONArray jsonArray =json.getJSONArray("list");
                // Cleared before the loop so a repeated request replaces the types. An element
                // that fails getInt or getString stops the loop with the earlier entries kept.
                AppConfig.materialTypes.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
//                        /解析result
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OrgInfo orgItem = new OrgInfo();
                    orgItem.setOrgId(obj.getInt("FTypeID"));
                    orgItem.setOrgName(obj.getString("FName"));
                    orgItem.setOrgCode(obj.getString("FNumber"));
                    AppConfig.materialTypes.add(orgItem);

                }
                Log.d("Tag", AppConfig.materialTypes.size()+";dept");
            }
        } catch (JSONException e) {
            // Parse failures are only logged and sounded, without a toast. IOException from
            // reading the body is left to propagate.
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(activity.context, R.raw.error).start();

        }
    }
}
