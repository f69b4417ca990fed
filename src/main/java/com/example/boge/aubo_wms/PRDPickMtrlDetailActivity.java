/*
 * Shows the stock records for one code passed in the intent, with their total weight. onCreate
 * shows a progress dialog and posts a JSON body with the code, the configured user, password and
 * org data to the LabelListInfo endpoint. The request is queued asynchronously with a
 * PickDetailCallback that holds this activity. The handler, created on the main thread during
 * construction, takes a what 0 message carrying the record list, binds it to the recycler view and
 * writes the weight sum into the summary text. It uses context, recyclerView and summaryText,
 * which onCreate sets.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.adapter.CgrkDetailAdapter;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.example.boge.util.ListDividerDecoration;
import com.example.boge.util.SlideRecyclerView;

import com.example.boge.util.AppUtils;

import dmax.dialog.SpotsDialog;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PRDPickMtrlDetailActivity extends AppCompatActivity {

    Context context;



    AlertDialog dialog;
    private SlideRecyclerView recyclerView;
    private TextView summaryText;

    // Handler définie au niveau de la classe
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 0 is handled. The cast to List is unchecked, so obj must hold StockRecord
            // items or a ClassCastException appears when the records are read.
            if (msg.what == 0) {
                List<StockRecord> stockRecords = (List<StockRecord>) msg.obj;
                CgrkDetailAdapter adapter = new CgrkDetailAdapter(context, stockRecords);
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.addItemDecoration(new ListDividerDecoration(context, LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(adapter);

                // Summation of Weight
                double sumWeight = 0;
                // Adds every weight in list order, so weights 1.5 and 2.25 give 3.75, and an empty
                // list gives 0.
                for (int i = 0; i < stockRecords.size(); i++) {
                    sumWeight += stockRecords.get(i).getWeight();
                }
                AppUtils.setSum(sumWeight, "", summaryText);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prdpick_mtrl_detail);
        // Initialisez le contexte ici
        context = this;
        // Création du dialogue
        dialog = new SpotsDialog(this, "正在请求,请稍后...");
        recyclerView = findViewById(R.id.listview);
        summaryText = findViewById(R.id.txt_summary);

        // Gérer le clic sur le bouton retour
        View btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The Code extra selects which records the service returns.
        String code = this.getIntent().getStringExtra("Code");

        // Appel du service API
        String url = AppUtils.concat(AppUtils.showAndStart(dialog), AppConfig.baseUrl, "/api/WordOrder/LabelListInfo");
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = new OkHttpClient.Builder(client);
        // Connect, write and read each wait up to five minutes. With retry disabled, a failed
        // connection goes straight to the callback as a failure.
        builder.connectTimeout(5L, TimeUnit.MINUTES);
        builder.writeTimeout(5L, TimeUnit.MINUTES);
        builder.readTimeout(5L, TimeUnit.MINUTES);
        builder.retryOnConnectionFailure(false);
        OkHttpClient client2 = new OkHttpClient(builder);

        // The body is built as text in this order: code, userid, user, pass, then the org fields
        // added by appendOrg. The closing quote and brace are supplied to buildBody.
        StringBuilder input = AppUtils.startBuilder("{ \"code\": \"", code, "\", \"userid\":\"");
        input.append(AppConfig.userId);
        input.append("\", \"user\": \"");
        input.append(AppConfig.userName);
        input.append("\",\"pass\": \"");
        input.append(AppConfig.password);
        input.append("\",\"org\":");
        AppUtils.appendOrg(AppConfig.orgInfo, input, ",\"OrgNumber\": \"");

        MediaType mediaType = MediaType.parse("application/json");
        Request request = AppUtils.buildRequest(url, "POST", AppUtils.buildBody(AppConfig.orgInfo, input, "\"}", mediaType), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");
        Call call = client2.newCall(request);

        // enqueue returns at once. The response reaches the callback on an OkHttp worker thread,
        // not the main thread.
        PickDetailCallback callback = new PickDetailCallback(this);
        call.enqueue(callback);

    }

}
