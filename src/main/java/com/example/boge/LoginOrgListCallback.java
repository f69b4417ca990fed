/*
 * Fetches the organisations offered on LoginActivity. They are stored in the static
 * LoginActivity.orgList and, by name, in orgNames, both filled in the same order so an index in
 * one matches the other. After a successful parse, the names go to activity.orgHandler as a
 * Message with what 1. Every path through the callback dismisses activity.loadingDialog. The
 * success path dismisses it directly on this thread before parsing, and the failure and error
 * paths dismiss it on the UI thread after showing a toast.
 */
package com.example.boge;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.boge.label.OrgItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the organisation-list response for LoginActivity. Both methods run off the main thread,
 * so each one that shows a Toast hands it to the UI thread.
 */
class LoginOrgListCallback implements Callback {
    final LoginActivity activity;
    LoginOrgListCallback(LoginActivity activity){
        this.activity=activity;
    }
    @Override
    public void onFailure(Call call, final IOException e) {
        // This is a background thread without a Looper, so the Toast is shown on the UI thread.
        activity.runOnUiThread(() -> {
        Toast toast = Toast.makeText(activity, "请求组织信息失败:"+e.getMessage(), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        activity.loadingDialog.dismiss();
        });
    }
    @Override
    public void onResponse(Call call, Response response) {
        String message;
        try {
            // 获取后台接口返回的json数据
            JSONObject json = new JSONObject(response.body().string());
            Boolean isSuccess = json.getBoolean("IsSuccess");
            // Message is read before IsSuccess is checked, so a reply without a Message key throws
            // JSONException even when IsSuccess is true.
            message = json.getString("Message");
            if (isSuccess) {
                activity.loadingDialog.dismiss();
                // Both lists are cleared together so their indexes stay aligned. For example, if
                // the third element has FORGID 7, then orgList.get(2) holds that org and
                // orgNames.get(2) holds its name.
                LoginActivity.orgList.clear();
                LoginActivity.orgNames.clear();
                JSONObject dataJson = json.getJSONObject("Data");
                JSONArray jsonArray =dataJson.getJSONArray("List");
                Log.d("Tag", ""+jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
//                        /解析result
                    JSONObject obj = jsonArray.getJSONObject(i);
                    OrgItem orgItem=new OrgItem();
                    orgItem.setOrgId(obj.getInt("FORGID"));
                    orgItem.setName(obj.getString("FName"));
                    orgItem.setNumber(obj.getString("FNumber"));
                    LoginActivity.orgList.add(orgItem);
                    LoginActivity.orgNames.add(orgItem.getName());
                }

                Message message1 = new Message();
                message1.what=1;
                message1.obj = LoginActivity.orgNames;
                // The handler gets the orgNames list itself as obj, not a copy, and only after
                // every element parsed. A parse error never sends it.
                activity.orgHandler.sendMessage(message1);
            }else{
                // Shows the server's Message text when IsSuccess is false.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity, "Message:"+message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                activity.loadingDialog.dismiss();
                });
            }


        } catch (IOException e) {

            // Reading the body failed. The exception's own message is shown.
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            activity.loadingDialog.dismiss();
            });

        }
        catch (JSONException e) {
            // The reply was not the expected JSON, or a required key was missing or of the wrong
            // type.
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            activity.loadingDialog.dismiss();
            });
        }
        catch (Exception e) {
            // Catches anything else thrown while handling the reply, prefixed "Err:" so it can be
            // told apart from the two cases above.
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, "Err:"+e.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            activity.loadingDialog.dismiss();
            });
        }

    }
}
