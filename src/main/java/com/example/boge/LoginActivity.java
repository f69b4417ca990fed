/*
 * Runs the login screen. It restores the saved API base address, the remembered credentials and
 * the organization from the shared preferences file. It then fetches the organization list from
 * the server asynchronously and fills a spinner with it. Names reach the UI through orgHandler,
 * which expects a message with what == 1 carrying a List<String> and preselects the entry equal to
 * the saved organization. Choosing an entry copies the OrgItem at the same position of the static
 * orgList into AppConfig.orgInfo, which later screens read.
 */
package com.example.boge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.label.OrgItem;
import com.example.boge.util.AppConfig;

import dmax.dialog.SpotsDialog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {
    public static String userName;
    public static String password;
    public static String sessionToken;
    public static String apiAddress;
    public static int userId;
    public static List<String> orgNames = new ArrayList<>();
    /**
     * Looked up by spinner position, so it must hold items in the same order as the names given to
     * the spinner.
     */
    public static List<OrgItem> orgList = new ArrayList<>();
    EditText userNameInput;
    EditText passwordInput;
    AlertDialog loadingDialog;
    private ImageButton backButton;
    private Button loginButton;
    private TextView statusBar;
    private Spinner orgSpinner;
    private Context context;
    /**
     * Organization name restored from preferences; while it is empty, no entry is preselected.
     */
    private String savedOrg = "";
    private double curVersion;


    public LoginActivity() {
        Handler handler = new Handler();
        this.curVersion = 0;
        // Handler() binds to the looper of the thread that constructs the activity, the main
        // thread, so handleMessage can touch the spinner directly; context and orgSpinner are only
        // set in onCreate, so messages must arrive after it.
        this.orgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    List<String> orgNameList = (List<String>) msg.obj;
                    String[] orgs = orgNameList.toArray(new String[orgNameList.size()]);
                    // Stays -1 unless savedOrg is non-empty and an exact, case-sensitive match
                    // exists; e.g. names [A, B, C] with savedOrg B give 1.
                    int selectNo = -1;

                    if (!savedOrg.equals("")) {
                        for (int i = 0; i < orgs.length; i++) {
                            if (orgs[i].equals(savedOrg)) {
                                selectNo = i;
                                break;
                            }
                        }
                    }

                    //适配器
                    ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
                            context,
                            android.R.layout.simple_spinner_item,
                            orgs);
                    //设置样式
                    arr_adapter
                            .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    //加载适配器
                    orgSpinner.setAdapter(arr_adapter);
                    orgSpinner.setSelection(selectNo, true);
                }

            }
        };
    }

    Handler orgHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //全局变量
        context = this;


        int version = android.os.Build.VERSION.SDK_INT;
        // 允许在主线程中进行网络请求
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //组织机构下拉框


        orgSpinner = (Spinner) findViewById(R.id.orgSpinner);
        // Kept in a field so the failure path of loadOrganizations can dismiss it.
        loadingDialog = new SpotsDialog(LoginActivity.this, "登录中...");


        orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 is the selected position, used directly as an index into orgList; if
                // orgList is shorter than the spinner's name list, get throws
                // IndexOutOfBoundsException.
                AppConfig.orgInfo = orgList.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        userNameInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        backButton = findViewById(R.id.imageButton2);
        statusBar = (TextView) findViewById(R.id.status_bar);

        //获取预留API
        SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
        // The base URL is shared through AppConfig with every request in the app; it is empty when
        // nothing has been saved in the settings screen.
        AppConfig.baseUrl = sharedPreferences.getString("api_addr", "");

        //获取记住的登录名密码
        boolean isRembered = sharedPreferences.getBoolean("is_rembered", false);

        // These locals shadow the static userName and password fields, so the remembered values
        // only go into the input boxes here.
        String userName = sharedPreferences.getString("user_name", "");
        String password = sharedPreferences.getString("pass", "");
        // Must be read before loadOrganizations runs at the end of onCreate, since orgHandler
        // compares names against it.
        savedOrg = sharedPreferences.getString("org", "");


        curVersion = sharedPreferences.getFloat("Cur_Ver", 0);
        // The stored Cur_Ver value is replaced by AppConfig.version; as a double it prints with a
        // decimal part, e.g. version 2 shows as V2.0.
        curVersion = AppConfig.version;
        statusBar.setText((new StringBuilder("V").append(curVersion).toString()));

        // The saved name and password are filled in, and the checkbox ticked, only when the
        // remember flag is set.
        if (isRembered) {
            userNameInput.setText(userName);
            passwordInput.setText(password);
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
            checkBox.setChecked(true);
        }


        //设置事件监听
        backButton.setOnClickListener(new SettingClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));

        loadOrganizations();
    }

    // Again on return, so that an address just saved in Settings is used at once.
    @Override
    protected void onRestart() {
        super.onRestart();
        loadOrganizations();
    }

    /**
     * Builds a client with five-minute timeouts and no automatic retry on connection failure, then
     * sends GET baseUrl + /login/GetOrganization; enqueue returns at once, and the response goes
     * to LoginOrgListCallback on an OkHttp worker thread.
     */
    void loadOrganizations() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");

            String url = AppConfig.baseUrl + "/login/GetOrganization";
            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("GET", null);
            builder2.addHeader("Content-Type", "application/json");
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new LoginOrgListCallback(this));
        } catch (final Exception e) {
            // Only errors raised while building the request land here, such as the
            // IllegalArgumentException from Request.Builder.url when baseUrl is empty and the URL
            // has no scheme; network failures go to the callback instead.
            loadingDialog.dismiss(); //登录过程结束
            Toast tst = Toast.makeText(this, "Err:" + e.getLocalizedMessage(), Toast.LENGTH_LONG);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        }
    }


}
