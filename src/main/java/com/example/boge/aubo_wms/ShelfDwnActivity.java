/*
 * Runs the shelf-down screen with the same scan flow as direct transfer, but without a store or a
 * dialog. Each scan is checked for duplicates in items and looked up at ShelfDownLabelInfo, and a
 * found label is appended and the list redrawn. Save posts the session fields and one barcode and
 * quantity line per item to SaveShelfDown, and clearHandler resets the screen on its what 0.
 * Requests go through DirectAllocateActivity's static helpers with this screen's loadingDialog.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSONObject;
import com.example.boge.aubo_wms.adapter.DownAdapter;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppUtils;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf-down (下架): the user scans labels, each one found is listed, and the list is taken off
 * the shelves together.
 */
public class ShelfDwnActivity extends AppCompatActivity {
    AlertDialog loadingDialog;
    Context context;
    private EditText barcodeInput;
    private ListView listView;
    /**
     * The labels scanned so far; resultHandler appends to it, and the duplicate check and the save
     * read it.
     */
    private List<StockRecord> items = new ArrayList<StockRecord>();

    /** what 0: the label found (obj) is listed; what 1: the lookup failed. The scan is cleared. */
    Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The scan is cleared for both outcomes, so the field is ready for the next label
            // either way.
            barcodeInput.setText("");
            if (msg.what == 0) {
                items.add((StockRecord) msg.obj);
                // A new DownAdapter over the whole list is set on each addition, which redraws
                // every row.
                listView.setAdapter(new DownAdapter(context, items));
            }
        }
    };

    /** what 0: the shelf-down is saved; the screen is reset. */
    Handler clearHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            clear();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_dwn);
        context = this;
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
        barcodeInput = findViewById(R.id.txt_barcode);
        listView = findViewById(R.id.listview);
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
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
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items the save stops with a prompt and sends no request.
                if (items.size() == 0) {
                    AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                // Unlike the transfer save, this body has no store or status, only the session
                // fields and lines.
                JSONObject body = DirectAllocateActivity.session();
                body.put("lines", DirectAllocateActivity.lines(items));
                DirectAllocateActivity.post("/api/InventoryAndShelfDown/SaveShelfDown", body, loadingDialog,
                        new ShelfDwnCallback(ShelfDwnActivity.this));
            }
        });
    }

    private void query() {
        String input = barcodeInput.getText().toString();
        if (input.equals("")) {
            AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
            return;
        }
        // A barcode already in items is refused locally. For example, scanning A1 twice shows
        // [A1]重复扫码 and clears the field without a request.
        for (StockRecord item : items) {
            if (input.equals(item.getBarcode2())) {
                Toast toast = AppUtils.makeToast("[", input, "]重复扫码", context, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                MediaPlayer.create(context, R.raw.error).start();
                barcodeInput.setText("");
                return;
            }
        }
        JSONObject body = DirectAllocateActivity.session();
        body.put("label", input);
        DirectAllocateActivity.post("/api/InventoryAndShelfDown/ShelfDownLabelInfo", body, loadingDialog,
                new ShelfDwnLabelCallback(this));
    }

    private void clear() {
        barcodeInput.setText("");
        // Clears only local state: the field, the list and the adapter; nothing is sent to the
        // server.
        items.clear();
        listView.setAdapter(null);
    }
}
