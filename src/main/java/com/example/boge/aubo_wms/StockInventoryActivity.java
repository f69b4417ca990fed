/*
 * Real-time stock lookup: query() posts the session fields with the typed code to LabelListInfo.
 * StockInventoryCallback's result reaches resultHandler on the main thread as a list. The handler
 * builds a fresh adapter for that list and wires a long press that copies the row's fields into
 * extras and opens StockInventoryDetailActivity.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.aubo_wms.adapter.StockInventoryAdapter;
import com.example.boge.aubo_wms.model.StockRecord;

import dmax.dialog.SpotsDialog;

import java.util.List;

/**
 * Real-time stock (即时库存): lists the stock of a material code or label (all stock when empty);
 * a long press on a row opens its stock label for printing.
 */
public class StockInventoryActivity extends AppCompatActivity {
    AlertDialog loadingDialog;
    Context context;
    private EditText codeInput;
    private RecyclerView listView;

    /** what 0: the stock rows found (obj). */
    Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler does not look at msg.what; every message must carry a List of
            // StockRecord in obj.
            final List<StockRecord> items = (List<StockRecord>) msg.obj;
            StockInventoryAdapter adapter = new StockInventoryAdapter(context, items);
            adapter.setOnItemLongClickListener(new StockInventoryAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position) {
                    // items is the list from this result, captured as final, so the position
                    // indexes the rows now shown.
                    StockRecord item = items.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("BARCODE", item.getBarcode2());
                    intent.putExtra("NAME", item.getName());
                    intent.putExtra("FMaterialId", item.getCategory());
                    // These extra keys are the ones labelValues in the detail screen reads. STOCK
                    // comes from getBarcode, BATCH from getCode and FMaterialId from getCategory,
                    // so keep these pairs together if StockRecord changes.
                    intent.putExtra("STOCK", item.getBarcode());
                    intent.putExtra("CELL", item.getLocation());
                    intent.putExtra("BATCH", item.getCode());
                    intent.putExtra("Qty", item.getWeight());
                    // Started by class name with no id extra; this detail class does not read one,
                    // so it prints on slot 0.
                    intent.setClassName(context, "com.example.boge.aubo_wms.StockInventoryDetailActivity");
                    context.startActivity(intent);
                }
            });
            listView.setAdapter(adapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_inventory);
        context = this;
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
        codeInput = findViewById(R.id.txt_code);
        listView = findViewById(R.id.listview);
        // A RecyclerView lays out no rows until it has a layout manager.
        listView.setLayoutManager(new LinearLayoutManager(this));
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    query();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void query() {
        JSONObject body = DirectAllocateActivity.session();
        // The code is sent as typed; an empty field is sent as an empty string.
        body.put("code", codeInput.getText().toString());
        DirectAllocateActivity.post("/api/StockInventory/LabelListInfo", body, loadingDialog,
                new StockInventoryCallback(this));
    }
}
