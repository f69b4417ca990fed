package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.util.AppConfig;

import dmax.dialog.SpotsDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The label of one work-order return line (the extras the return detail puts): shows its values; Print
 * submits them to /api/PrdRetStock/PrintBarcode, and RetStockDetailCallback prints the label with the code
 * the server answers on the printer the return detail connected (slot "id").
 */
public class PrdRetStockDetail1Activity extends StockInventoryDetailActivity {
    AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs. It is 0 when the "id" extra is absent.
        printerIndex = getIntent().getIntExtra("id", 0);
        super.onCreate(savedInstanceState);
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
    }

    @Override
    String labelValues() {
        // The extra key is spelled WrokOrder, and it has to match the key the caller put.
        return super.labelValues() + "\n工单: " + getIntent().getStringExtra("WrokOrder")
                + "\n规格: " + getIntent().getStringExtra("FMaterialModel1");
    }

    @Override
    void print() {
        Intent intent = getIntent();
        // fastjson's ordered constructor keeps the keys in insertion order when serialized.
        JSONObject body = new JSONObject(true);
        body.put("barcode", intent.getStringExtra("BARCODE"));
        body.put("materialId", intent.getStringExtra("FMaterialId"));
        body.put("batch", intent.getStringExtra("BATCH"));
        body.put("stock", intent.getStringExtra("STOCK"));
        body.put("cell", intent.getStringExtra("CELL"));
        // Qty is read as a double, and 0 is sent if the extra is missing or was put with another
        // type.
        body.put("qty", intent.getDoubleExtra("Qty", 0));
        body.put("type", intent.getStringExtra("Type"));
        body.put("workOrder", intent.getStringExtra("WrokOrder"));
        body.put("userid", AppConfig.userId);
        body.put("user", AppConfig.userName);
        body.put("pass", AppConfig.password);
        body.put("org", AppConfig.orgInfo.getOrgId());
        body.put("OrgNumber", AppConfig.orgInfo.getNumber());
        loadingDialog.show();
        Request request = new Request.Builder().url(AppConfig.baseUrl + "/api/PrdRetStock/PrintBarcode")
                .post(RequestBody.create(body.toJSONString(), MediaType.parse("application/json"))).build();
        // A new OkHttpClient is built for each print. The callback gets this activity to call
        // printLabel.
        new OkHttpClient().newCall(request).enqueue(new RetStockDetailCallback(this));
    }

    /** Prints the shown label with the code the server answered. */
    void printLabel(String code) {
        // codePrefix is assigned before the parent's print runs.
        codePrefix = code;
        // This calls super.print(), not print(). The override above would post to the server
        // again.
        super.print();
    }
}
