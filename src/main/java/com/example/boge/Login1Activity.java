/*
 * Login screen for a server whose address is kept in shared preferences. onCreate restores that
 * address and any remembered credentials, then requests the organization list. loadOrganizations
 * runs again on every restart, so a changed address takes effect. Results go to
 * LoginResultCallback and OrgListCallback. The handler shows the input area with a scale animation
 * on message 0 and fills the organization spinner from a name list on message 1. Choosing an
 * organization stores the matching OrgItem in AppConfig.orgInfo, which the login request then
 * sends.
 */
package com.example.boge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.label.OrgItem;
import com.example.boge.util.AppConfig;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Login1Activity extends AppCompatActivity implements View.OnClickListener {
    EditText userNameInput;
    EditText passwordInput;
    private LinearLayout userNameContainer,passwordContainer;
    Context appContext;
    private View progressLayout,inputLayout;
    /**
     * These lists are static, so they outlive this activity. A spinner position is used directly
     * as an index into organizations, so that list must follow the same order as the names shown.
     */
    public static List<OrgItem> organizations = new ArrayList<OrgItem>();
    public static List<String> organizationNames = new ArrayList<String>();
    public static List<com.example.boge.aubo_wms.model.Product> codeItems = new ArrayList<>();
    private Spinner orgSpinner;
    private TextView loginButton;
    public static String currentUserName, currentPassword;
    private TextView settingsLink;
    /**
     * Organization name saved in preferences, used to preselect the matching spinner entry.
     */
    private String selectedOrg = "";
    @Override
    public void onClick(View arg0) {

        try {

            String userName = userNameInput.getText().toString();
            // An empty field stops here with a centered toast and focus on that field; nothing is
            // sent.
            if (userName.isEmpty()) {
                Toast toast = Toast.makeText(appContext, "用户名不能为空",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                userNameInput.requestFocus();
                return;
            }
            String password = passwordInput.getText().toString();
            if (password.isEmpty()) {
                Toast toast = Toast.makeText(appContext, "密码不能为空",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                passwordInput.requestFocus();
                return;
            }

            float twidth=  loginButton.getMeasuredWidth();
            float theight= loginButton.getMeasuredHeight();

            // Each request gets a new client with five-minute timeouts and no automatic retry, so
            // a dropped connection shows up as a failure instead of a silent second attempt.
            OkHttpClient.Builder ownBuilder = new OkHttpClient.Builder();
            ownBuilder.connectTimeout(5, TimeUnit.MINUTES);
            ownBuilder.writeTimeout(5, TimeUnit.MINUTES);
            ownBuilder.readTimeout(5, TimeUnit.MINUTES);
            ownBuilder.retryOnConnectionFailure(false);
            OkHttpClient mOkHttpClient = ownBuilder.build();

            MediaType mtext = MediaType.parse("application/json");

            // JSONObject.quote escapes and wraps the user name and password, so quotes in them
            // cannot break the JSON. The org id is inserted as is, taken from the current spinner
            // selection.
            RequestBody requestBody = RequestBody.create(mtext,
                    "{\"user\": " + JSONObject.quote(userName) + ",\r\n" +
                            "  \"pass\": " + JSONObject.quote(password) + ",\r\n" +
                            "  \"org\": " + AppConfig.orgInfo.getOrgId() + "\r\n}");
            Request.Builder requestBuilder = new
                    Request.Builder();
            Request re = requestBuilder.url(AppConfig.baseUrl + "/api/system/login/")
                    .method("POST", requestBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID")

                    .build();
            Call call = mOkHttpClient.newCall(
                    re);
            LoginResultCallback callback = new LoginResultCallback(this);

            // enqueue returns at once and runs the request on OkHttp's worker threads;
            // LoginResultCallback handles the outcome.
            call.enqueue(callback);

        } catch (Exception e) {
            // Any exception while building the request, including a base address OkHttp cannot
            // parse as a URL, is shown as a toast.
            Toast toast = Toast.makeText(this, e.getLocalizedMessage(),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because a window feature must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login1);
        this.appContext = this;
        userNameInput = findViewById(R.id.txt_user);
        passwordInput = findViewById(R.id.txt_pass);

        orgSpinner = findViewById(R.id.orgSpinner);

        settingsLink = findViewById(R.id.txtSetting);

        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens settings, where the saved server address can be changed.
                intent.setClass(appContext, SettingActivity.class);
                startActivity(intent);
            }
        });

        orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps AppConfig.orgInfo in step with the spinner, so the next login sends that
                // organization's id.
                AppConfig.orgInfo = organizations.get(i);
            }


            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param adapterView The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        SharedPreferences prefs = appContext.getSharedPreferences(
                "xzj_testContextSp", Context.MODE_PRIVATE);
        // The base address must be set before loadOrganizations below, since every request URL
        // starts with it. An unset address gives an empty string.
        AppConfig.baseUrl = prefs.getString("api_addr", "");
        boolean is_rembered = prefs.getBoolean("is_rembered", false);
        String user_name = prefs.getString("user_name", "");
        String pass = prefs.getString("pass", "");
        selectedOrg = prefs.getString("org", "");
        float Cur_Ver = prefs.getFloat("Cur_Ver", (float) 0.0);
        // The stored user name and password go back into the fields only when the remember flag
        // was saved.
        if (is_rembered) {
            userNameInput.setText(user_name);
            passwordInput.setText(pass);
            CheckBox ch = findViewById(R.id.checkBox);
            ch.setChecked(true);
        }
        double scal = AppConfig.version;
        loginButton = findViewById(R.id.main_btn_login);
        progressLayout= findViewById(R.id.layout_progress);
        inputLayout= findViewById(R.id.input_layout);

        final float mcurrentInputLayoutX= inputLayout.getX();
        final float mcurrentInputLayoutY= inputLayout.getY();
        final float minputLayoutWidth= inputLayout.getWidth();
        final float minputLayoutHeight= inputLayout.getHeight();
        userNameContainer = findViewById(R.id.input_layout_name);
        passwordContainer = findViewById(R.id.input_layout_psw);

        // The activity itself handles login clicks through onClick.
        loginButton.setOnClickListener(this);
        loadOrganizations();
    }

    // Again on return, so that an address just saved in Settings is used at once.
    @Override
    protected void onRestart() {
        super.onRestart();
        loadOrganizations();
    }

    void loadOrganizations() {
        try {

            OkHttpClient.Builder ownBuilder = new OkHttpClient.Builder();
            ownBuilder.connectTimeout(5, TimeUnit.MINUTES);
            ownBuilder.writeTimeout(5, TimeUnit.MINUTES);
            ownBuilder.readTimeout(5, TimeUnit.MINUTES);
            ownBuilder.retryOnConnectionFailure(false);
            OkHttpClient mOkHttpClient = ownBuilder.build();
            Log.d("Tag", AppConfig.baseUrl + "/api/system/GetOrganization");
            MediaType mtext = MediaType.parse("application/json");

            // The organization request sends a fixed body with org 0, whatever the user has typed.
            RequestBody requestBody = RequestBody.create(mtext,
                    "{\"user\": \"admin\",\r\n" +
                            "  \"pass\": \"YOUR_PASSWORD\",\r\n" +
                            "  \"org\": 0\r\n}");
            Request.Builder requestBuilder = new
                    Request.Builder();
            Request re = requestBuilder.url(AppConfig.baseUrl + "/api/system/GetOrganization")
                    .method("POST", requestBody)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID")

                    .build();
            Call call = mOkHttpClient.newCall(
                    re);
            OrgListCallback callback = new OrgListCallback(this);

            // OkHttp delivers the result to OrgListCallback off the main thread.
            call.enqueue(callback);

        } catch (Exception e) {
            Toast toast = Toast.makeText(appContext, "Err:" + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * One set, reused for each entrance animation triggered by message 0.
     */
    private   AnimatorSet animatorSet = new AnimatorSet();

    //输入区域横向放大的动画
    ObjectAnimator  scaleAnimator = ObjectAnimator.ofFloat(inputLayout,          "scaleX", 0.5f, 1f) ;


    /**
     * Created while the activity is constructed on the main thread, so it runs there and its cases
     * may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<String> s;
            switch (msg.what) {
                case 0:
                    // Reveals both input rows and the input area, hides the progress view, then
                    // grows the input area horizontally from half to full width over one second.
                    userNameContainer.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    Log.d("Tag", "Hello");
                    // The target is set here because the animator was created in a field
                    // initializer, before inputLayout was looked up.
                    scaleAnimator.setTarget(inputLayout);
                    animatorSet.setDuration(1000);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.playTogether(scaleAnimator);
                    animatorSet.start();
                    break;
                case 1:
                    // Stays -1 when no organization was saved or when no name matches it.
                    int selectNo = -1;
                    // msg.obj must be the list of organization names.
                    s = (List<String>) msg.obj;
                    String[] orgs = s.toArray(new String[s.size()]);
                    if (!selectedOrg.equals("")) {
                        // For saved org "B" and names ["A", "B", "C"], the loop stops at i = 1 and
                        // the spinner opens on "B".
                        for (int i = 0; i < orgs.length; i++) {
                            if (orgs[i].equals(selectedOrg)) {
                                selectNo = i;
                                break;
                            }
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext,
                            android.R.layout.simple_spinner_item, orgs);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    orgSpinner.setAdapter(adapter);

                    // A changed selection reaches onItemSelected, which updates AppConfig.orgInfo.
                    orgSpinner.setSelection(selectNo, true);
                    break;
            }
        }
    };
}
