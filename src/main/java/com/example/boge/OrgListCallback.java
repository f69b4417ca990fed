/*
 * Loads the organization list from a server reply into Login1Activity's two static lists, then
 * hands the names to the activity's handler as message what=1. The lists are parallel: index i of
 * organizationNames is the name of index i of organizations.
 */
package com.example.boge;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.boge.label.OrgItem;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.boge.util.AppUtils;

class OrgListCallback implements Callback {
    final Login1Activity activity;

    OrgListCallback(Login1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            String responseMessage = jsonObject.getString("Message");

            if (isSuccess) {
                // Both lists are cleared only once the reply reports success, so a refusal or a
                // network failure leaves the previous entries in place.
                Login1Activity.organizations.clear();
                Login1Activity.organizationNames.clear();

                JSONArray jArray = jsonObject.getJSONArray("list");
                Log.d("Tag",jArray.length() + "");
                // Each entry needs FORGID as an int and FName and FNumber as strings. A bad entry
                // throws JSONException, which leaves the lists holding only the entries before it
                // and sends no message.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject subObject = jArray.getJSONObject(i);
                    OrgItem org = new OrgItem();
                    org.setOrgId(subObject.getInt("FORGID"));
                    org.setName(subObject.getString("FName"));
                    org.setNumber(subObject.getString("FNumber"));

                    Login1Activity.organizations.add(org);
                    Login1Activity.organizationNames.add(org.getName());

                }

                Message msg = new Message();
                msg.what = 1;
                // obj is the static list itself, not a copy, so the handler sees any later clear
                // and refill of it.
                msg.obj = Login1Activity.organizationNames;
                // 将服务器返回的结果存放到Message中
                activity.handler.sendMessage(msg);

            } else {
                // A refusal shows the server's Message on the main thread and sends nothing to the
                // handler.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.appContext, "Message:" + responseMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
            }
        } catch (IOException e) {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.appContext, e.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
        } catch (JSONException e) {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.appContext, e.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
        } catch (Exception e) {
            activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity.appContext, AppUtils.startBuilder("Err:").append(e.getLocalizedMessage()).toString(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure only reports the error with its own prefix; the lists are left as
        // they were.
        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求组织信息失败:"), activity.appContext,
                Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }
}
