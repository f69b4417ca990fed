/*
 * Runs the login when the button is tapped: it checks both fields, posts the credentials with the
 * selected organization id as JSON, and handles the reply asynchronously. On success it records
 * the user in AppConfig and opens MainActivity. It then saves or blanks the remembered login in
 * SharedPreferences, according to the checkbox. The activity's loadingDialog is shown first, and
 * every exit path dismisses it, including validation and each error.
 */
package com.example.boge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.boge.util.AppUtils;

class LoginClickListener implements View.OnClickListener{
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.loadingDialog.show();

        try{
            String userName = activity.userNameInput.getText().toString();
            String password = activity.passwordInput.getText().toString();
            // An empty field stops the request before any network work, and focus moves to that
            // empty field.
            if (userName.isEmpty()) {
                Toast toast = Toast.makeText(activity, "用户名不能为空", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                activity.userNameInput.requestFocus();
                activity.loadingDialog.dismiss();
                return;
            }
            if (password.isEmpty()) {
                Toast toast = Toast.makeText(activity, "密码不能为空", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                activity.passwordInput.requestFocus();
                activity.loadingDialog.dismiss();
                return;
            }

            // A new client is built on each tap; with retryOnConnectionFailure off, a connection
            // problem goes straight to onFailure instead of being retried.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 超时均设为5分钟
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient okHttpClient = builder.build();

            // JSONObject.quote wraps and escapes each string, so the text a"b becomes "a\"b". The
            // org id is inserted bare, so with user tom and id 3 the body ends in "Forgid": 3}.
            MediaType mediaType = MediaType.parse("application/json");
            Request.Builder requestBuilder = new Request.Builder();

            // The credentials go in the body, not the URL, so no log or history keeps them.
            RequestBody body = RequestBody.create(mediaType, "{\"username\": " + JSONObject.quote(userName) + ",\r\n" +
                    "  \"password\": " + JSONObject.quote(password) + ",\r\n" +
                    "  \"Forgid\": " + AppConfig.orgInfo.getOrgId() + "}");
            requestBuilder.url(AppConfig.baseUrl + "/login/cloudcheck");
            requestBuilder.method("POST", body);

            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");

            // enqueue returns at once and calls back on an OkHttp worker thread, which is why the
            // error branches post their UI work with runOnUiThread.
            Call call = okHttpClient.newCall(requestBuilder.build());

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(() -> {
                    Toast toast = Toast.makeText(activity,
                            AppUtils.startBuilder("请求失败:").append(e.getMessage()).toString(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    activity.loadingDialog.dismiss();
                    });

                }
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read once as a string; a missing IsSuccess or Message key
                        // throws JSONException, which the catch below handles.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        String responseMessage = jsonObject.getString("Message");

                        if (isSuccess) {


                            activity.loadingDialog.dismiss();

                            // userid is read as a string, and the name and password are read again
                            // from the input fields at this point.
                            AppConfig.userId = jsonObject.getString("userid");
                            AppConfig.userName = activity.userNameInput.getText().toString();
                            AppConfig.password = activity.passwordInput.getText().toString();

                            Intent intent = new Intent();
                            intent.setClass(activity, MainActivity.class);
                            activity.startActivity(intent);

                            // The checkbox decides what is kept. When checked, the name, password
                            // and organization name are stored with is_rembered true. When
                            // unchecked, those same keys are overwritten with empty strings and
                            // false instead of being removed.
                            CheckBox chbox = activity.findViewById(R.id.checkBox);
                            if (chbox.isChecked()){
                                SharedPreferences sharedPreferences = activity.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("user_name", activity.userNameInput.getText().toString());
                                editor.putString("pass", activity.passwordInput.getText().toString());
                                editor.putString("org", AppConfig.orgInfo.getName());
                                editor.putBoolean("is_rembered",true);
                                editor.commit();
                            }else {
                                SharedPreferences sharedPreferences = activity.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("user_name", "");
                                editor.putString("pass", "");
                                editor.putString("org", "");
                                editor.putBoolean("is_rembered",false);
                                editor.commit();
                            }

                        } else {
                            // A refusal shows the server's Message text after a fixed prefix and
                            // leaves the user on this screen.
                            activity.runOnUiThread(() -> {
                            Toast toast = Toast.makeText(activity, "responseMessage:" + responseMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            activity.loadingDialog.dismiss();
                            });
                        }
                    } catch (IOException e) {
                        // IOException comes from reading the body and JSONException from parsing
                        // or absent keys; the final catch takes any other exception thrown in the
                        // success branch.
                        activity.runOnUiThread(() -> {
                        Toast toast = Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        activity.loadingDialog.dismiss();
                        });
                    } catch (JSONException e) {
                        activity.runOnUiThread(() -> {
                        Toast toast = Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        activity.loadingDialog.dismiss();
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(() -> {
                        Toast toast = Toast.makeText(activity, AppUtils.startBuilder("Err:").append(e.getLocalizedMessage()).toString(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        activity.loadingDialog.dismiss();
                        });
                    }
                }
            });
        }
        catch (Exception ex){
            // Catches exceptions thrown while the request is built on the tapping thread; for
            // example, Request.Builder.url throws IllegalArgumentException for a URL it cannot
            // parse.
            Toast toast = Toast.makeText(activity, ex.getLocalizedMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            activity.loadingDialog.dismiss();
        }

    }
}
