package com.example.boge;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import e.C;
import e.e_2;
import e.f_2;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills AppConfig.deptListF and works the same way as DeptListCallbackD.
 */
class DeptListCallbackF implements f_2 {
    final MainActivity activity;
    DeptListCallbackF(MainActivity activity){
        this.activity=activity;
    }
    @Override
    public void a(e_2 call, final IOException e) {
        // Prepares a Looper so the Toast can be made, but never calls loop().
        Looper.prepare();
        Toast toast = Toast.makeText(activity.context, "请求仓库失败:"+e.getMessage(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        MediaPlayer.create(activity.context, R.raw.error).start();
    }
    @Override
    public void a(e_2 call, C response) throws IOException {
        try {
            String msg="";
            Boolean isSuccess = false;
            // 获取后台接口返回的json数据
            JSONObject json = new JSONObject(response.a().d());
            // On failure the reason is read from Data.FStrValue.
            isSuccess = json.getBoolean("IsSuccess");
            if(!isSuccess){
                JSONObject dataJson = json.getJSONObject("Data");
                msg= dataJson.getString("FStrValue");
                Looper.prepare();
                Toast toast = Toast.makeText(activity.context, "请求失败:"+msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                MediaPlayer.create(activity.context, R.raw.error).start();
                Looper.loop();
            }else{
                JSONArray jsonArray =json.getJSONArray("list");
                // The list is cleared before parsing, so a failed entry leaves it holding only the
                // earlier entries.
                AppConfig.deptListF.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
//                        /解析result
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OrgInfo orgItem = new OrgInfo();
                    // Each department id is read from the FStockID key.
                    orgItem.setId(obj.getInt("FStockID"));
                    orgItem.setName(obj.getString("FName"));
                    orgItem.setNumber(obj.getString("FNumber"));
                    AppConfig.deptListF.add(orgItem);

                }
                Log.d("Tag", AppConfig.deptListF.size()+";dept");
            }
        } catch (JSONException e) {
            // The error is only logged and signalled by sound, with no Toast.
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(activity.context, R.raw.error).start();

        }
    }
}
