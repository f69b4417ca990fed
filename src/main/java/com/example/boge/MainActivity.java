/*
 * Shows the main menu after login: one category group of fifteen function tiles in a three-column
 * grid, and a status bar with the selected organization and user. During creation it also sends
 * six independent POST requests (GetStockData, GetStockDataEx, GetDeptData, GetProject,
 * GetLingLiaoType and GetEmployee). Each request carries the same user, password and organization
 * id as JSON and hands its response to its own callback, which receives this activity. onCreate
 * reads AppConfig.orgInfo without a null check, so the login screen must have set it first.
 */
package com.example.boge;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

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

public class MainActivity extends AppCompatActivity {
    Context context;
    RecyclerView recycleView;
    ImageButton backButton;
    /**
     * Menu model handed to CategoryAdapter in setupGrid; it is filled at the start of onCreate,
     * before setupGrid runs.
     */
    private List<CategoryGroup> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        categories = new ArrayList<>();
        CategoryGroup group = new CategoryGroup();
        group.setTitle("原材料管理");
        // List order is display order: FUNC5 is added after FUNC12, so it appears there rather
        // than in numeric order.
        List<MenuItem> items = new ArrayList<>();
        MenuItem func1Item = new MenuItem("FUNC1", "采购入库", R.drawable.img1, "FUNC1");
        items.add(func1Item);
        MenuItem func2Item = new MenuItem("FUNC2", "工单领料", R.drawable.img2, "FUNC2");
        items.add(func2Item);
        MenuItem func3Item = new MenuItem("FUNC3", "采购退料", R.drawable.img3, "FUNC3");
        items.add(func3Item);
        MenuItem func4Item = new MenuItem("FUNC4", "工单退料", R.drawable.img4, "FUNC4");
        items.add(func4Item);
        MenuItem func6Item = new MenuItem("FUNC6", "其他出库", R.drawable.img6, "FUNC6");
        items.add(func6Item);
        MenuItem func7Item = new MenuItem("FUNC7", "委外入库", R.drawable.img7, "FUNC7");
        items.add(func7Item);
        MenuItem func8Item = new MenuItem("FUNC8", "直接调拨", R.drawable.img8, "FUNC8");
        items.add(func8Item);
        MenuItem func9Item = new MenuItem("FUNC9", "工单补料", R.drawable.img9, "FUNC9");
        items.add(func9Item);
        MenuItem func10Item = new MenuItem("FUNC10", "委外领料", R.drawable.img10, "FUNC10");
        items.add(func10Item);
        MenuItem func11Item = new MenuItem("FUNC11", "委外退料", R.drawable.img11, "FUNC11");
        items.add(func11Item);
        MenuItem func12Item = new MenuItem("FUNC12", "委外补料", R.drawable.img1, "FUNC12");
        items.add(func12Item);

        MenuItem func5Item = new MenuItem("FUNC5", "即时库存", R.drawable.img5, "FUNC5");
        items.add(func5Item);
        MenuItem func13Item = new MenuItem("FUNC13", "品质检验", R.drawable.img5, "FUNC13");
        items.add(func13Item);
        MenuItem func14Item = new MenuItem("FUNC14", "盘点", R.drawable.img6, "FUNC14");
        items.add(func14Item);
        MenuItem func15Item = new MenuItem("FUNC15", "下架", R.drawable.img7, "FUNC15");
        items.add(func15Item);
        group.setItems(items);
        categories.add(group);



        setContentView(R.layout.activity_main);

        recycleView = (RecyclerView) findViewById(R.id.recycle);
        backButton = findViewById(R.id.imageButton2);

        TextView statusBar = (TextView) findViewById(R.id.status_bar);

        // Throws NullPointerException if no organization was chosen on the login screen; e.g.
        // organization Main and user 7 give 组织:Main    用户:7.
        statusBar.setText(new StringBuilder("组织:").append(AppConfig.orgInfo.getName()).append("    用户:").append(AppConfig.userId).toString());


        // finish closes this screen and returns to the one below it on the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Needs recycleView from findViewById above and the categories built at the start of
        // onCreate.
        setupGrid();

        Log.d("Tag", AppConfig.orgInfo.getName());

        // Each of the six requests has its own try block, so a failure while building one, such as
        // an invalid URL from an empty baseUrl, is logged and sounded and the rest are still sent.
        try {

            String url = AppConfig.baseUrl + "/api/System/GetStockData";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            // Five-minute timeouts, and a failed connection is not retried automatically; each
            // block builds a client with these same settings.
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            // JSONObject.quote wraps and escapes the strings, while the org id goes in as a bare
            // number; e.g. user u1, password a"b and org 100 yield {"user": "u1", "pass": "a\"b",
            // "org": 100} with CRLF breaks between fields.
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            // enqueue returns at once, and the six calls run concurrently and can finish in any
            // order, so no callback can count on another's data having arrived.
            call.enqueue(new StockListCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            // Audible error cue from the raw resources; the exception message goes only to the
            // log.
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();

        }


        try {

            // Same body and client settings as above; only the endpoint and the callback,
            // StockStatusCallback, differ.
            String url = AppConfig.baseUrl + "/api/System/GetStockDataEx";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new StockStatusCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();
        }


        try {

            // Department data request, answered through DeptListCallback.
            String url = AppConfig.baseUrl + "/api/System/GetDeptData";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new DeptListCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();
        }

        try {

            // Project data request, answered through ProjectListCallback.
            String url = AppConfig.baseUrl + "/api/System/GetProject";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new ProjectListCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();
        }

        try {

            // GetLingLiaoType request, answered through LingLiaoTypeCallback.
            String url = AppConfig.baseUrl + "/api/System/GetLingLiaoType";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new LingLiaoTypeCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();
        }

        try {

            // Employee data request, answered through EmployeeListCallback, the last of the six.
            String url = AppConfig.baseUrl + "/api/System/GetEmployee";
            Log.d("Tag", url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.MINUTES);
            builder.writeTimeout(5, TimeUnit.MINUTES);
            builder.readTimeout(5, TimeUnit.MINUTES);
            builder.retryOnConnectionFailure(false);
            OkHttpClient client = builder.build();

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{\"user\": " + JSONObject.quote(AppConfig.userName) + ",\r\n" +
                    "  \"pass\": " + JSONObject.quote(AppConfig.password) + ",\r\n" +
                    "  \"org\": " + AppConfig.orgInfo.getOrgId() + "}");

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url);
            builder2.method("POST", body);
            builder2.addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID");
            Request request = builder2.build();
            Call call = client.newCall(request);
            call.enqueue(new EmployeeListCallback(this));
        } catch (final Exception e) {
            Log.d("Tag", e.getMessage());
            MediaPlayer.create(MainActivity.this.context, R.raw.error).start();
        }

    }


    /**
     * Three columns per row; the span size of each position comes from SectionSpanSizeLookup,
     * which receives both the adapter and the manager.
     */
    protected void setupGrid() {
        CategoryAdapter adapter = new CategoryAdapter(this, categories);
        recycleView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3); // 3表示每行3列
        manager.setSpanSizeLookup(new SectionSpanSizeLookup(adapter, manager));
        recycleView.setLayoutManager(manager);
    }

}
