/*
 * Runs a return-to-stock screen for production work orders. The user picks a warehouse and scans a
 * work order, whose material list is requested from /api/PrdRetStock/GetPPBOM. The user then scans
 * labels with a bin; each label is looked up at /api/PrdRetStock/LabelInfo, and all accepted
 * labels are finally posted to /api/PrdRetStock/SavePrdRetStock. Every request is enqueued on
 * OkHttp with a callback object built from this activity, and the three Handler fields act on
 * message codes on the main thread: quantityHandler confirms a label's quantity, refreshHandler
 * drops the accepted labels, and resetHandler clears the whole screen. stockOrder and
 * scannedLabels are the state these paths share; they, and the handlers, are package-private, so
 * other classes in this package can reach them.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.LoginActivity;
import com.example.boge.OrgInfo;
import com.example.boge.StoreAdapter;
import com.example.boge.aubo_wms.adapter.RetStockAdapter;
import com.example.boge.aubo_wms.model.ProductList;
import com.example.boge.aubo_wms.model.WorkOrderReturnSaveData;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.example.boge.util.AppUtils;
import dmax.dialog.SpotsDialog;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrdRetStockActivity extends AppCompatActivity {

    private AutoCompleteTextView storeInput;
    private EditText barcodeInput;
    private EditText cellInput;
    private EditText workOrderInput;
    private TextView sumView;
    private TextView sumView1;
    private ListView listView;
    Context context;
    AlertDialog loadingDialog;
    /**
     * Set only when an entry is picked from the store dropdown; stays 0 until then, and
     * resetHandler does not put it back.
     */
    private int storeId=0;
    /**
     * Stamped as the legacy code on every accepted label. Typing a store name without picking it
     * from the list leaves this as "", even though the store checks then pass.
     */
    private String storeCode="";
    String lastInput = "";
    /**
     * Holds only labels confirmed in the quantity dialog. It is the source for the duplicate-scan
     * check, it is the label list sent on save, and refreshHandler and resetHandler empty it.
     */
    private List<StockRecord> scannedLabels = new ArrayList<>();
    /**
     * In this code each item's weight acts as the target quantity and its price as the quantity
     * accumulated from scans. The long-click listener, the save button and both quantityHandler
     * and refreshHandler read it; resetHandler sets it back to null.
     */
    ProductList stockOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prd_ret_stock);
        context = this;
        // One dialog is shared by all three requests. The lookups hand it to
        // AppUtils.showAndStart, while save calls show() on it directly.
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");

        storeInput = findViewById(R.id.txt_store);
        workOrderInput = findViewById(R.id.txt_workorder);
        barcodeInput = findViewById(R.id.txt_barcode);
        cellInput = findViewById(R.id.txt_cell);
        listView = findViewById(R.id.listview);
        sumView = findViewById(R.id.txt_sum);
        sumView1 = findViewById(R.id.txt_sum1);

        //获取仓库信息
        final StoreAdapter storeAdapter = new StoreAdapter(context, AppConfig.orgList);
        storeInput.setAdapter(null);
        storeInput.setAdapter(storeAdapter);
        storeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Depends on each dropdown row view carrying its OrgInfo as its tag; any other tag
                // makes this cast throw.
                OrgInfo orgInfo = (OrgInfo) view.getTag();
                storeId = orgInfo.getOrgId();
                storeCode=orgInfo.getOrgCode();
                // Overwrites the static LoginActivity.userName with the store id as text and
                // LoginActivity.sessionToken with the store name.
                LoginActivity.userName = String.valueOf(storeId);
                LoginActivity.sessionToken = orgInfo.getOrgName();
                workOrderInput.requestFocus();
            }
        });

        cellInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN handles each Enter press once instead of again on
                // key up.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    workOrderInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        //扫描工单
        workOrderInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String strWorkOrderInput = workOrderInput.getText().toString();
                    // The store is checked before the work order, so only the first missing field
                    // gets the toast and focus.
                    if (AppUtils.textEquals(storeInput, "")) {
                        AppUtils.showToast(context, "请选择仓库", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        storeInput.requestFocus();
                    } else if (strWorkOrderInput.equals("")) {
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        workOrderInput.requestFocus();
                    } else {
                        // The URL is built from the result of AppUtils.showAndStart(loadingDialog)
                        // followed by the base URL and the endpoint path.
                        String urlString = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PrdRetStock/GetPPBOM");
                        // Every request builds a fresh client with five-minute timeouts and no
                        // retry on connection failure, so a failed connect reaches the callback
                        // once.
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        OkHttpClient.Builder builder = new OkHttpClient.Builder(mOkHttpClient);
                        builder.connectTimeout(5, TimeUnit.MINUTES);
                        builder.writeTimeout(5, TimeUnit.MINUTES);
                        builder.readTimeout(5, TimeUnit.MINUTES);
                        builder.retryOnConnectionFailure(false);
                        mOkHttpClient = new OkHttpClient(builder);
                        MediaType JSON = MediaType.parse("application/json");
                        // The JSON is assembled by hand. The scanned work order text goes into
                        // FBillNo as typed, followed by the stored user id, name and password.
                        StringBuilder sb = AppUtils.startBuilder("{ \"FBillNo\": \"",
                                strWorkOrderInput, "\", \"userid\":\"");
                        sb.append(AppConfig.userId);
                        sb.append("\", \"user\": \"");
                        sb.append(AppConfig.userName);
                        sb.append("\",\"pass\": \"");
                        sb.append(AppConfig.password);
                        sb.append("\",\"org\":");
                        // The org section and the closing of the body are written by
                        // AppUtils.appendOrg and buildBody from AppConfig.orgInfo.
                        AppUtils.appendOrg(AppConfig.orgInfo,sb,",\"OrgNumber\": \"");
                        RequestBody body = AppUtils.buildBody(AppConfig.orgInfo,sb,"\"}", JSON);
                        Call call = mOkHttpClient.newCall(AppUtils.buildRequest(urlString, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));

                        //异步提交
                        RetStockOrderCallback callback = new RetStockOrderCallback(PrdRetStockActivity.this);
                        // enqueue returns at once, so the key handler finishes while the callback
                        // later receives the response off the main thread.
                        call.enqueue(callback);

                    }
                    // The Enter press is consumed whichever branch ran, including the validation
                    // failures.
                    return true;
                }
                return false;
            }
        });

        //扫描标签
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String strStoreInput = storeInput.getText().toString();
                    String strBarCode = barcodeInput.getText().toString();
                    String strCellInput = cellInput.getText().toString();
                    String strWorkOrder = workOrderInput.getText().toString();
                    // Fields are checked in the order store, work order, barcode, bin; the first
                    // empty one gets a toast and the focus, and no request is sent.
                    if (strStoreInput.equals("")) {
                        AppUtils.showToast(context, "请选择仓库", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        storeInput.requestFocus();
                    } else if (strWorkOrder.equals("")) {
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        workOrderInput.requestFocus();
                    } else if (strBarCode.equals("")) {
                        AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        barcodeInput.requestFocus();
                    } else if (strCellInput.equals("")) {
                        AppUtils.showToast(context, "请扫描仓位:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        cellInput.requestFocus();
                    } else {
                        boolean isSame = false;

                        // Compares the typed code with getBarcode2() of each accepted label. A
                        // label still waiting in the quantity dialog is not in the list yet, so
                        // scanning it again is not caught here.
                        for (int i = 0; i < scannedLabels.size(); i++) {
                            if (scannedLabels.get(i).getBarcode2().equals(strBarCode)) {
                                isSame = true;
                                break;
                            }
                        }

                        // A duplicate gets a toast and the error sound, and the key is consumed
                        // without any lookup being sent.
                        if (isSame) {
                            Toast toast = AppUtils.makeToast("[", strBarCode, "]重复扫码", context, Toast.LENGTH_LONG);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            MediaPlayer.create(context, R.raw.error).start();
                            return true;
                        }

                        String urlString = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PrdRetStock/LabelInfo");
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        OkHttpClient.Builder builder = new OkHttpClient.Builder(mOkHttpClient);
                        builder.connectTimeout(5, TimeUnit.MINUTES);
                        builder.writeTimeout(5, TimeUnit.MINUTES);
                        builder.readTimeout(5, TimeUnit.MINUTES);
                        builder.retryOnConnectionFailure(false);
                        mOkHttpClient = new OkHttpClient(builder);
                        MediaType JSON = MediaType.parse("application/json");
                        // The org sent here is the id of AppConfig.orgInfo written as a bare
                        // number, not the storeId picked in the dropdown.
                        StringBuilder sb = AppUtils.startBuilder("{\"label\": \"",
                                strBarCode, "\",\"userid\": \"").append(AppConfig.userId).append("\",\"user\": \"")
                                .append(AppConfig.userName).append("\",\"pass\": \"").append(AppConfig.password).append("\",\"org\": ").append(AppConfig.orgInfo.getOrgId()).append("}");
                        RequestBody body = RequestBody.create(JSON, sb.toString());
                        Call call = mOkHttpClient.newCall(AppUtils.buildRequest(urlString, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));

                        //异步提交
                        RetStockLoadCallback callback = new RetStockLoadCallback(PrdRetStockActivity.this);
                        // The response goes to RetStockLoadCallback, which gets this activity to
                        // work with.
                        call.enqueue(callback);

                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Repeats the barcode Enter path for a tap: the same four checks, the same duplicate test
        // and the same LabelInfo request.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strStoreInput = storeInput.getText().toString();
                String strBarCode = barcodeInput.getText().toString();
                String strCellInput = cellInput.getText().toString();
                String strWorkOrder = workOrderInput.getText().toString();
                if (strStoreInput.equals("")) {
                    AppUtils.showToast(context, "请选择仓库", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    storeInput.requestFocus();
                } else if (strWorkOrder.equals("")) {
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    workOrderInput.requestFocus();
                } else if (strBarCode.equals("")) {
                    AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    barcodeInput.requestFocus();
                } else if (strCellInput.equals("")) {
                    AppUtils.showToast(context, "请扫描仓位:", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    cellInput.requestFocus();
                } else {
                    boolean isSame = false;

                    for (int i = 0; i < scannedLabels.size(); i++) {
                        if (scannedLabels.get(i).getBarcode2().equals(strBarCode)) {
                            isSame = true;
                            break;
                        }
                    }

                    if (isSame) {
                        Toast toast = AppUtils.makeToast("[", strBarCode, "]重复扫码", context, Toast.LENGTH_LONG);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        MediaPlayer.create(context, R.raw.error).start();
                        // Unlike the key listener there is nothing to consume, so a duplicate
                        // simply ends the click.
                        return;
                    }


                    String urlString = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PrdRetStock/LabelInfo");
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder(mOkHttpClient);
                    builder.connectTimeout(5, TimeUnit.MINUTES);
                    builder.writeTimeout(5, TimeUnit.MINUTES);
                    builder.readTimeout(5, TimeUnit.MINUTES);
                    builder.retryOnConnectionFailure(false);
                    mOkHttpClient = new OkHttpClient(builder);
                    MediaType JSON = MediaType.parse("application/json");
                    StringBuilder sb = AppUtils.startBuilder("{\"label\": \"",
                            strBarCode, "\",\"userid\": \"").append(AppConfig.userId).append("\",\"user\": \"")
                            .append(AppConfig.userName).append("\",\"pass\": \"").append(AppConfig.password).append("\",\"org\": ").append(AppConfig.orgInfo.getOrgId()).append("}");
                    RequestBody body = RequestBody.create(JSON, sb.toString());
                    Call call = mOkHttpClient.newCall(AppUtils.buildRequest(urlString, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));

                    //异步提交
                    RetStockLoadCallback callback = new RetStockLoadCallback(PrdRetStockActivity.this);
                    call.enqueue(callback);

                }
            }
        });

        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a loaded order with at least one item; an empty scannedLabels list
                // does not block it.
                if(stockOrder == null || stockOrder.getItems().size() ==0){
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }

                loadingDialog.show();
                WorkOrderReturnSaveData spareRecord =new WorkOrderReturnSaveData();
                spareRecord.setUser(AppConfig.userName);
                spareRecord.setPass(AppConfig.password);
                spareRecord.setUserid(AppConfig.userId);
                spareRecord.setOrg(AppConfig.orgInfo.getOrgId());
                spareRecord.setOrgNumber(AppConfig.orgInfo.getNumber());
                // The order number is the work order field's text at save time, not a value stored
                // when the order was loaded.
                spareRecord.setOrderNo(workOrderInput.getText().toString());
                // The accepted labels go in as they stand, each already carrying its confirmed
                // quantity, bin and store code from quantityHandler.
                spareRecord.setLabels(scannedLabels);

                // fastjson turns the whole save record, credentials included, into the request
                // body, and the next line writes that JSON to the debug log.
                String json = com.alibaba.fastjson.JSON.toJSONString(spareRecord);
                Log.d("Tag",json);
                // Unlike the lookups, the host is not taken from AppUtils.showAndStart here, so the URL
                // is built from the base URL alone.
                String urlString = AppUtils.concat(new StringBuilder(), AppConfig.baseUrl, "/api/PrdRetStock/SavePrdRetStock");
                OkHttpClient mOkHttpClient = new OkHttpClient();
                OkHttpClient.Builder builder = new OkHttpClient.Builder(mOkHttpClient);
                builder.connectTimeout(5, TimeUnit.MINUTES);
                builder.writeTimeout(5, TimeUnit.MINUTES);
                builder.readTimeout(5, TimeUnit.MINUTES);
                builder.retryOnConnectionFailure(false);
                mOkHttpClient = new OkHttpClient(builder);
                MediaType JSON = MediaType.parse("application/json");
                RequestBody body = RequestBody.create(JSON, json);
                Call call = mOkHttpClient.newCall(AppUtils.buildRequest(urlString, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));

                //异步提交
                RetStockSubmitCallback callback = new RetStockSubmitCallback(PrdRetStockActivity.this);
                // The save result is handled by RetStockSubmitCallback; nothing on this screen is
                // cleared here before the response arrives.
                call.enqueue(callback);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The position indexes stockOrder's item list directly, which holds because the
                // list adapters are built from that same list.
                bundle.putSerializable("entity", (Serializable) stockOrder.getItems().get(position));
                intent.putExtras(bundle);
                intent.putExtra("Code",stockOrder.getItems().get(position).getCode());
                intent.putExtra("WorkOrder",workOrderInput.getText().toString());
                // The Barcode extra carries the work order text, the same value as the WorkOrder
                // extra.
                intent.putExtra("Barcode",workOrderInput.getText().toString());
                intent.putExtra("FMaterialModel1",stockOrder.getItems().get(position).getRemark());
                // By name: the detail activity compiles only with the printer classes it also drives.
                intent.setClassName(context, "com.example.boge.aubo_wms.PrdRetStockDetailActivity");
                context.startActivity(intent);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and its handleMessage runs on the UI thread.
     */
    Handler quantityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Code 1 only clears the barcode field and leaves the focus where it is.
                    barcodeInput.setText("");
                    break;
                }

                case 0: {
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();

                    // Code 0 expects msg.obj to be the StockRecord from the label lookup; its
                    // price is used as the label's quantity.
                    StockRecord stockRecord = (StockRecord) msg.obj;
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
                    builder.setTitle("标签数量");
                    builder.setDefaultText("" + stockRecord.getPrice());
                    // Plain text input allows non-numeric entries, which the parse below turns
                    // into 0.
                    builder.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });

                    builder.addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = builder.getEditText().getText();
                            // An empty entry falls to the else branch, which shows a toast and
                            // keeps the dialog open.
                            if (text != null && text.length() > 0) {
                                double num = 0;
                                // A parse failure gives 0, which passes the cap below and moves on
                                // to the matching step.
                                try {
                                    num = Double.parseDouble(text.toString());
                                } catch (Exception ex) {
                                    num = 0;
                                }

                                // The entry may not exceed the label's quantity. For example, a
                                // label of 5 rejects 6 and accepts 5 or less.
                                if (num > stockRecord.getPrice()) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "输入数量大于标签数量" + text, Toast.LENGTH_SHORT);
                                    toast.show();
                                    return;
                                }
                                // The record's quantity is changed before the matching checks, so
                                // if a later check returns, a retry in the same dialog is capped
                                // by this entered number.
                                stockRecord.setPrice(num);
                                boolean isOK = false;
                                int j = -1;
                                // Takes the first item whose code equals the label's category; j
                                // stays -1 when none matches.
                                for (int i = 0; i < stockOrder.getItems().size(); i++) {
                                    if (stockOrder.getItems().get(i).getCode().equals(stockRecord.getCategory())) {
                                        j = i;
                                        isOK = true;
                                        break;
                                    }
                                }

                                if (isOK) {
                                    // An item whose accumulated quantity has reached its target
                                    // gets the error sound, and the dialog stays open.
                                    if(stockOrder.getItems().get(j).getWeight()<= stockOrder.getItems().get(j).getPrice()){
                                        MediaPlayer.create(context, R.raw.error).start();
                                        Toast toast = Toast.makeText(context, AppUtils.startBuilder("[").append(stockOrder.getItems().get(j).getCode()).append("]已满足数量").toString(), Toast.LENGTH_LONG);

                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    //剩余数量不足时只计入剩余部分
                                    if (stockOrder.getItems().get(j).getWeight() - stockOrder.getItems().get(j).getPrice() >= stockRecord.getPrice()) {
                                        stockOrder.getItems().get(j).setPrice(stockOrder.getItems().get(j).getPrice() + stockRecord.getPrice());
                                    } else {
                                        num = stockOrder.getItems().get(j).getWeight() - stockOrder.getItems().get(j).getPrice();
                                        stockOrder.getItems().get(j).setPrice(stockOrder.getItems().get(j).getPrice() + num);
                                        stockRecord.setPrice(num);
                                    }
                                }

                                // Every label is stamped with the bin field's current text and the
                                // code of the store picked from the dropdown.
                                stockRecord.setLegacyName(cellInput.getText().toString());
                                stockRecord.setLegacyCode(storeCode);
                                if (isOK) {
                                    scannedLabels.add(stockRecord);
                                    // Logs only the name of the first accepted label, not the one
                                    // just added.
                                    Log.d("Tag", scannedLabels.get(0).getName());
                                } else {
                                    MediaPlayer.create(context, R.raw.error).start();
                                    Toast toast = Toast.makeText(context, AppUtils.startBuilder("[").append(stockRecord.getCategory()).append("]不在用料清单").toString(), Toast.LENGTH_LONG);

                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // A category missing from the material list is rejected with
                                    // the dialog left open, and scannedLabels is not changed.
                                    return;
                                }
                                // A new adapter is built on every accepted scan, with j marking
                                // the row to highlight.
                                RetStockAdapter retStockAdapter = new RetStockAdapter(context, stockOrder.getItems(), j);
                                listView.setAdapter(retStockAdapter);
                                listView.setSelection(j);
                                // sumView shows the total of the targets and sumView1 the total
                                // accumulated. For example, items with targets 10 and 4 and
                                // accumulated 10 and 1 show 14 and 11.
                                double qtyTotal = 0;
                                double qtyTotal1 = 0;
                                for (int k = 0; k < stockOrder.getItems().size(); k++) {
                                    qtyTotal += stockOrder.getItems().get(k).getWeight();
                                    qtyTotal1 += stockOrder.getItems().get(k).getPrice();
                                }
                                AppUtils.setSum(qtyTotal1, "", sumView1);
                                AppUtils.setSum(qtyTotal, "", sumView);
                                MediaPlayer.create(context, R.raw.success).start();
                                // The dialog is dismissed only on this success path; every
                                // rejection above leaves it open for another entry.
                                dialog.dismiss();
                                return;
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });

                    builder.show();
                    break;
                }
            }
        }
    };

    /**
     * Bound to the main looper in the same way as quantityHandler.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();
                    // Drops the accepted labels, but each item's accumulated quantity and the two
                    // sum views stay as they were.
                    scannedLabels.clear();
                    // Index -1 rebuilds the list with no row highlighted. This step needs
                    // stockOrder to be set, since its items are read here.
                    RetStockAdapter stockAdapter = new RetStockAdapter(context, stockOrder.getItems(), -1);
                    listView.setAdapter(null);
                    listView.setAdapter(stockAdapter);
                    break;
            }

        }
    };

    /**
     * Code 0 returns the screen to its starting state. storeId and storeCode keep the last pick
     * even though the store field is emptied.
     */
    Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    workOrderInput.setText("");
                    barcodeInput.setText("");
                    cellInput.setText("");
                    storeInput.setText("");
                    listView.setAdapter(null);
                    // With stockOrder back to null, the save button asks for a work order again
                    // until a new one is loaded.
                    stockOrder=null;
                    scannedLabels.clear();
                    sumView.setText("0");
                    sumView1.setText("0");
                    break;

            }
        }
    };

}
