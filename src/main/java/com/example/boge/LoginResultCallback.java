/*
 * Handles the login reply for Login1Activity. On success it copies the user into Login1Activity's
 * static fields and AppConfig, saves or blanks the remembered login, and opens MainActivity. It
 * writes the same SharedPreferences file and keys as LoginClickListener, so either login path
 * overwrites what the other stored. Message what=0 goes to the activity's handler on success, on a
 * server refusal and on a network failure.
 */
package com.example.boge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.boge.util.AppUtils;

class LoginResultCallback implements Callback {
    final Login1Activity activity;

    LoginResultCallback(Login1Activity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // IsSuccess and Message are required keys; if either is missing, JSONException is
            // thrown before any state changes.
            JSONObject jsonObject = new JSONObject(response.body().string());
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            String responseMessage = jsonObject.getString("Message");

            if (isSuccess) {
                // userid is read with getInt, so the server must send a number or a numeric
                // string; anything else throws JSONException and nothing below runs.
                int userId = jsonObject.getInt("userid");
                Login1Activity.currentUserName = jsonObject.getString("Message");
                Login1Activity.currentUserName = activity.userNameInput.getText().toString();
                Login1Activity.currentPassword = activity.passwordInput.getText().toString();
                AppConfig.userName = Login1Activity.currentUserName;
                AppConfig.password = Login1Activity.currentPassword;
                // userId is stored as its decimal string, so 42 becomes "42", matching the string
                // form the other login path stores.
                AppConfig.userId = String.valueOf(userId);

                CheckBox chbox = activity.findViewById(R.id.checkBox);
                if (chbox.isChecked()){
                    // SharedPreferences files are per application, so opening the file through
                    // appContext reaches the same file that LoginClickListener writes through its
                    // activity.
                    SharedPreferences sharedPreferences = activity.appContext.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_name", activity.userNameInput.getText().toString());
                    editor.putString("pass", activity.passwordInput.getText().toString());
                    editor.putString("org", AppConfig.orgInfo.getName());
                    editor.putBoolean("is_rembered",true);
                    editor.commit();
                }else {
                    SharedPreferences sharedPreferences = activity.appContext.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_name", "");
                    editor.putString("pass", "");
                    editor.putString("org", "");
                    editor.putBoolean("is_rembered",false);
                    editor.commit();
                }

                Intent intent = new Intent();
                intent.setClass(activity.appContext, MainActivity.class);
                activity.startActivity(intent);

                Message msg = new Message();
                msg.what = 0;
                activity.handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 0;
                activity.handler.sendMessage(msg);
                // The toast is posted to the main thread because this callback runs on an OkHttp
                // worker thread.
                activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity.appContext, "responseMessage:" + responseMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                });
            }
        } catch (IOException e) {
            // Read and parse errors only show a toast; no handler message is sent on these paths.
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
        // The handler message is sent before the toast, as in the two reply paths above.
        Message msg = new Message();
        msg.what = 0;
        activity.handler.sendMessage(msg);

        AppUtils.showErrorToast(e, AppUtils.startBuilder("请求失败:"), activity.appContext,
                Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }
}
