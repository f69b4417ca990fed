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

//获取仓库
class  StockListCallback implements f_2{
    /**
     * Fills AppConfig.stockList and stockNames from the warehouse response. Failures play the
     * error sound.
     */
    final MainActivity activity;
    StockListCallback(MainActivity activity){
       this.activity=activity;
    }
    @Override
    public void a(e_2 call, final IOException e) {
        // Without loop() after it, the Toast's Looper is never run on this path.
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
            // On failure the reason is read from Data.FStrValue, not from Message as in the login
            // callback.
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
                // Success data is under lowercase "list", not Data.List.
                JSONArray jsonArray =json.getJSONArray("list");
                // stockNames and stockList are cleared together and filled in the same order so
                // their indexes match.
                AppConfig.stockNames.clear();
                AppConfig.stockList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
//                        /解析result
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OrgInfo orgItem = new OrgInfo();
                    orgItem.setId(obj.getInt("FStockID"));
                    orgItem.setName(obj.getString("FName"));
                    orgItem.setNumber(obj.getString("FNumber"));
                    AppConfig.stockList.add(orgItem);
                    AppConfig.stockNames.add(orgItem.getName());

                }
            }
        } catch (JSONException e) {
            // A JSONException here is only logged and signalled by sound, with no Toast. Lists
            // cleared before the failing entry stay partly filled.
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(activity.context, R.raw.error).start();

        }
    }
}
