/*
 * Runs the direct transfer screen. A scan, from the Enter key or the query button, is checked
 * against labelList and then posted to LabelInfo. The reply reaches LabelHandler on the main
 * thread, which opens ConfirmDialog with the label's weight and the last stock status. Save posts
 * the session fields, the store, the status and one line per label in one request, and
 * clearHandler resets the screen on its what 0. ShelfDwnActivity and StockInventoryActivity reuse
 * the static session, lines and post helpers, each with its own loading dialog.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.boge.OrgInfo;
import com.example.boge.StoreAdapter;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.example.boge.util.AppUtils;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Direct transfer (直接调拨): the user picks the target store and scans labels; each label found
 * opens the quantity and stock-status dialog, and the confirmed labels are saved together.
 */
public class DirectAllocateActivity extends AppCompatActivity {
    /**
     * Created in onCreate and handed to the static post(), which shows it before each request.
     */
    AlertDialog loadingDialog;
    Context context;
    ListView listView;
    ConfirmDialog confirmDialog;
    /** The stock status last chosen in the dialog; it is preselected in the next one. */
    String statusCode = "KCZT01_SYS";
    /**
     * Labels already accepted on this screen; query() checks new scans against their barcode2, and
     * save() sends them as lines.
     */
    List<StockRecord> labelList = new ArrayList<StockRecord>();
    private EditText barcodeInput;
    private AutoCompleteTextView storeInput;
    /**
     * Set only when a store suggestion is picked; typing into storeInput alone leaves it empty.
     */
    private String storeNumber = "";

    /** what 0: the label found; it opens the dialog for its quantity and stock status. */
    Handler searchHandler = new LabelHandler(this);

    /** what 1: the lookup failed; the scan is cleared for the next one. */
    Handler searchErrorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            barcodeInput.setText("");
        }
    };

    /** what 0: the transfer is saved; the screen is reset. */
    Handler clearHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            clear();
        }
    };

    /**
     * A static nested class that holds the activity explicitly. It runs on the main looper, so it
     * can touch views even though the lookup reply arrives on an OkHttp worker thread.
     */
    static class LabelHandler extends Handler {
        final DirectAllocateActivity activity;

        LabelHandler(DirectAllocateActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 carries a label; lookup failures go to searchErrorHandler instead.
            if (msg.what != 0) {
                return;
            }
            StockRecord label = (StockRecord) msg.obj;
            // The field is cleared first, so the next scan starts empty while the dialog is open.
            activity.barcodeInput.setText("");
            activity.confirmDialog = new ConfirmDialog(activity);
            // The dialog opens on the status used for the previous label, or KCZT01_SYS for the
            // first one.
            activity.confirmDialog.setSelectedCode(activity.statusCode);
            activity.confirmDialog.setConfirmButton("确定", new ConfirmAction(this, label));
            activity.confirmDialog.setCancelButton("取消", new CancelAction(this));
            activity.confirmDialog.show();
            // Prefills the quantity with the label's weight once the dialog is shown.
            activity.confirmDialog.setQuantity(label.getWeight());
        }

        static class ConfirmAction implements ConfirmDialog.ConfirmListener {
            final LabelHandler parent;
            final StockRecord label;

            ConfirmAction(LabelHandler parent, StockRecord label) {
                this.parent = parent;
                this.label = label;
            }
        }

        static class CancelAction implements ConfirmDialog.CancelListener {
            final LabelHandler parent;

            CancelAction(LabelHandler parent) {
                this.parent = parent;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_allocate);
        context = this;
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
        storeInput = findViewById(R.id.txt_store);
        barcodeInput = findViewById(R.id.txt_barcode);
        listView = findViewById(R.id.listview);
        // Suggestions come from AppConfig.orgList; each row view must carry its OrgInfo as a tag,
        // since the click handler reads view.getTag().
        storeInput.setAdapter(new StoreAdapter(context, AppConfig.orgList));
        storeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a store moves focus to the barcode field, so the scanner's next input
                // lands there.
                storeNumber = ((OrgInfo) view.getTag()).getOrgCode();
                barcodeInput.requestFocus();
            }
        });
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press run one query; the matching ACTION_UP
                // falls through to false.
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
                save();
            }
        });
    }

    private void query() {
        String input = barcodeInput.getText().toString();
        // An empty field only shows a prompt; no request is sent.
        if (input.equals("")) {
            AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
            return;
        }
        // For example, if label B123 is already listed, scanning B123 again toasts [B123]重复扫码,
        // plays the error sound, clears the field and returns before any request.
        for (StockRecord label : labelList) {
            if (input.equals(label.getBarcode2())) {
                Toast toast = AppUtils.makeToast("[", input, "]重复扫码", context, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                MediaPlayer.create(context, R.raw.error).start();
                barcodeInput.setText("");
                return;
            }
        }
        // The lookup body is the session fields plus the scanned text under label.
        JSONObject body = session();
        body.put("label", input);
        post("/api/DirectAllocate/LabelInfo", body, new DirectAllocateCallback(this));
    }

    private void save() {
        // This checks the field's text, not storeNumber. Text typed without picking a suggestion
        // passes here while storeNumber stays empty.
        if (AppUtils.textEquals(storeInput, "")) {
            storeInput.requestFocus();
            AppUtils.showToast(context, "请选择仓库", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
            return;
        }
        if (labelList.size() == 0) {
            AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
            return;
        }
        JSONObject body = session();
        body.put("store", storeNumber);
        // statusCode is the one last chosen in the dialog and applies to the whole transfer;
        // lines() carries no status per label.
        body.put("status", statusCode);
        body.put("lines", lines(labelList));
        post("/api/DirectAllocate/SaveDirectAllocate", body, new DirectAllocateResponseCallback(this));
    }

    /**
     * Resets the scan field and the list but keeps storeNumber and statusCode, so the next
     * transfer starts with the same store and status.
     */
    private void clear() {
        barcodeInput.setText("");
        labelList.clear();
        listView.setAdapter(null);
    }

    /** The user and organisation every request carries. */
    static JSONObject session() {
        // JSONObject(true) keeps keys in insertion order, so the session fields come first in the
        // serialised body and the callers' keys follow.
        JSONObject body = new JSONObject(true);
        body.put("userid", AppConfig.userId);
        body.put("user", AppConfig.userName);
        body.put("pass", AppConfig.password);
        body.put("org", AppConfig.orgInfo.getOrgId());
        body.put("OrgNumber", AppConfig.orgInfo.getNumber());
        return body;
    }

    /** The save's lines: each scanned label's barcode and quantity. */
    static JSONArray lines(List<StockRecord> labels) {
        JSONArray lines = new JSONArray();
        for (StockRecord label : labels) {
            JSONObject line = new JSONObject();
            line.put("barcode", label.getBarcode2());
            line.put("qty", label.getWeight());
            lines.add(line);
        }
        return lines;
    }

    /** Shows the waiting dialog and posts the body as JSON to the server path. */
    static void post(String path, JSONObject body, AlertDialog loadingDialog, Callback callback) {
        // The waiting dialog is shown while the URL is built, before the call is queued.
        String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, path);
        // A new client is built for each request, with five-minute connect, read and write
        // timeouts. Retry after a connection failure is turned off, so a failed attempt goes
        // straight to the callback's onFailure.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES)
                .retryOnConnectionFailure(false).build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(body));
        // enqueue runs the call on OkHttp's threads and invokes the callback there, not on the
        // main thread.
        client.newCall(AppUtils.buildRequest(url, "POST", requestBody, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"))
                .enqueue(callback);
    }

    private void post(String path, JSONObject body, Callback callback) {
        post(path, body, loadingDialog, callback);
    }
}
