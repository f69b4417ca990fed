/*
 * Lets the user view and change two server addresses, the API base and the quality-inspection
 * address. They are stored in the shared preferences file xzj_testContextSp under api_addr and
 * pinzhi_addr, the same file LoginActivity reads. Saving requires a non-empty API address, writes
 * both values synchronously and also sets AppConfig.baseUrl, so requests made afterwards use the
 * new address.
 */
package com.example.boge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.util.AppConfig;

public class SettingActivity extends AppCompatActivity {
    private EditText apiAddressInput;
    private EditText pinzhiInput;
    private ProgressDialog progressDialog;

    public SettingActivity() {
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    int progress = Integer.valueOf(msg.obj.toString());
                    progressDialog.setProgress(progress);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 0 returning RESULT_OK with data; the returned extra_string is
        // only written to the log.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String res = data.getExtras().getString("extra_string");
            Log.d("Tag", res);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        int version = android.os.Build.VERSION.SDK_INT;
        // 允许在主线程中进行网络请求
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //获取预留API
        SharedPreferences sharedPreferences = SettingActivity.this.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
        // Empty string when nothing has been saved yet, so the field starts blank.
        String apiAddr = sharedPreferences.getString("api_addr", "");

        //输入框
        apiAddressInput = (EditText) findViewById(R.id.editText);
        apiAddressInput.setText(apiAddr);
        //品质检验地址
        pinzhiInput = (EditText) findViewById(R.id.editPinzhi);
        // The default address appears when no pinzhi_addr is stored, and it is written only when
        // Save is pressed.
        pinzhiInput.setText(sharedPreferences.getString("pinzhi_addr", "http://203.0.113.10:30000/k3Cloud/"));


        //返回按钮
        ImageButton backButton = (ImageButton) findViewById(R.id.imageButton2);

        //返回逻辑
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Button saveBtn = (Button) findViewById(R.id.btn_save_config);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same view as the apiAddressInput field; this local name shadows it.
                EditText apiAddressInput = (EditText) findViewById(R.id.editText);
                String apiAddrKey = apiAddressInput.getText().toString();
                // An empty API address aborts before anything is written, so neither address is
                // saved and focus moves back to the field.
                if (apiAddrKey.isEmpty()) {
                    apiAddressInput.requestFocus();
                    Toast toast = Toast.makeText(SettingActivity.this, "请添加Api地址: " + apiAddrKey, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                SharedPreferences sp = getSharedPreferences("xzj_testContextSp", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();//获取编辑器
                editor.putString("api_addr", apiAddrKey);
                // Stored exactly as typed, even when empty.
                editor.putString("pinzhi_addr", pinzhiInput.getText().toString());
                // commit writes synchronously, so both values are on disk before the success toast
                // appears.
                editor.commit();//提交修改

                Toast toast = Toast.makeText(SettingActivity.this, "保存成功: " + apiAddrKey, Toast.LENGTH_SHORT);
                toast.show();
                // Keeps the in-memory address in step with the stored one, so the login screen's
                // reload on restart uses it without rereading preferences.
                AppConfig.baseUrl=apiAddrKey;
            }
        });
    }
}
