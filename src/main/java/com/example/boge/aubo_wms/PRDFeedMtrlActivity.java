/*
 * Feeds material against a production work order. Entering a work order posts it to GetPPBOM,
 * scanning or querying a label posts it to LabelInfo, and the save button sends the loaded order
 * and the scanned labels to SavePRDFeedMtrl. Each request path builds a fresh client with
 * five-minute timeouts and no retry on connection failure, sends a JSON body with a session cookie
 * header, and passes the reply to a callback that is given this activity. The shared state is
 * feedOrder, whose items collect scanned quantities in their price field, and scannedItems, the
 * labels accepted so far. The three handlers change these and the views when a message arrives. A
 * label is accepted only when a work order has been entered, the label is not already in
 * scannedItems, and its quantity is confirmed in a dialog.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.boge.aubo_wms.adapter.PrdFeedAdapter;
import com.example.boge.aubo_wms.model.WorkOrderSaveData;
import com.example.boge.aubo_wms.model.Product;
import com.example.boge.aubo_wms.model.ProductList;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.example.boge.util.AppUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import org.json.JSONObject;

import berg.bluetooth.boge.R;
import dmax.dialog.SpotsDialog;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PRDFeedMtrlActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; inside the anonymous listeners and dialog actions, this
     * would mean the listener, so they use this field.
     */
    Context context;
    private TextView sumText;
    private EditText workOrderInput;
    private EditText billNoInput;
    private EditText barcodeInput;
    private ListView listView;
    /**
     * Labels accepted so far, in scan order. A scan is rejected as a repeat when getBarcode2 of a
     * stored record equals the scanned text, and the whole list is sent as the labels of the save
     * request.
     */
    private List<StockRecord> scannedItems = new ArrayList<>();
    /**
     * Null until assigned; the save button checks it for null or an empty item list before
     * building its payload.
     */
    ProductList feedOrder;
    /**
     * One spinner shared by all requests: the lookups show it through AppUtils.showAndStart and
     * the save shows it directly.
     */
    AlertDialog loadingDialog;

    public PRDFeedMtrlActivity() {
    }

    // 转义 JSON 字符串值中的特殊字符（不含两侧引号）
    private static String escapeJson(String value) {
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters; cutting off the first and last character leaves text to place
        // between the quotes the request builders write themselves, e.g. for input a"b quote gives
        // "a\"b" and this returns a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.activity_prdfeed_mtrl);
        this.context = this;
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
        workOrderInput = this.findViewById(R.id.txt_workorder);
        barcodeInput = this.findViewById(R.id.txt_barcode);
        sumText = this.findViewById(R.id.txt_sum);
        billNoInput = this.findViewById(R.id.txtBillNo);
        listView = this.findViewById(R.id.listview);
        // Focus starts on the work order field so the first scan lands there.
        workOrderInput.requestFocus();

        workOrderInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down starts a lookup, so one Enter from a scanner sends one
                // request; the matching key-up falls to the else branch and is not consumed.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String str = workOrderInput.getText().toString();
                    if (str.equals("")) {
                        workOrderInput.requestFocus();
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    } else {
                        // showAndStart receives the spinner and takes the place where the save
                        // path passes a new StringBuilder, so the URL is built on its result with
                        // the API path after AppConfig.baseUrl.
                        String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PRDFeedMtrl/GetPPBOM");
                        OkHttpClient baseClient = new OkHttpClient();
                        OkHttpClient.Builder client = new OkHttpClient.Builder(baseClient);
                        // 超时均设为 5 分钟
                        client.connectTimeout(5L, TimeUnit.MINUTES);
                        client.writeTimeout(5L, TimeUnit.MINUTES);
                        client.readTimeout(5L, TimeUnit.MINUTES);
                        // With retryOnConnectionFailure off, a failed connection goes to the
                        // callback instead of being tried again on another route.
                        client.retryOnConnectionFailure(false);
                        OkHttpClient okHttpClient = new OkHttpClient(client);
                        MediaType JSON = MediaType.parse("application/json");
                        // The JSON is assembled as text; the scanned work order goes through
                        // escapeJson so a quote or backslash in it cannot end the FBillNo string
                        // early.
                        StringBuilder bodies = AppUtils.startBuilder("{ \"FBillNo\": \"", escapeJson(str), "\", \"userid\":\"");
                        bodies.append(AppConfig.userId);
                        bodies.append("\", \"user\": \"");
                        bodies.append(AppConfig.userName);
                        bodies.append("\",\"pass\": \"");
                        bodies.append(AppConfig.password);
                        bodies.append("\",\"org\":");
                        // appendOrg and buildBody receive AppConfig.orgInfo with the remaining
                        // literal pieces, the OrgNumber key and the closing quote and brace, and
                        // finish the object as a JSON RequestBody.
                        AppUtils.appendOrg(AppConfig.orgInfo, bodies, ",\"OrgNumber\": \"");
                        RequestBody body = AppUtils.buildBody(AppConfig.orgInfo, bodies, "\"}", JSON);
                        Call call = okHttpClient.newCall(AppUtils.buildRequest(url, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                        PrdFeedQueryCallback callback = new PrdFeedQueryCallback(PRDFeedMtrlActivity.this);
                        // enqueue runs the call on OkHttp's dispatcher thread, so onKey returns at
                        // once and the reply is handled later by PrdFeedQueryCallback.
                        call.enqueue(callback);
                    }

                    // Enter is consumed even when the field is empty, so the EditText does not act
                    // on it as well.
                    return true;
                } else {
                    return false;
                }
            }
        });

        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String workOrder = workOrderInput.getText().toString();
                    String label = barcodeInput.getText().toString();
                    // A label is looked up only after a work order has been entered; otherwise
                    // focus moves back to the work order field.
                    if (workOrder.equals("")) {
                        workOrderInput.requestFocus();
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    } else if (label.equals("")) {
                        barcodeInput.requestFocus();
                        AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    } else {

                        // Checks the scan against every accepted label; a repeat plays the error
                        // sound, shows a toast, empties the field and returns before any request
                        // is made.
                        for (int i = 0; i < scannedItems.size(); i++) {
                            if (scannedItems.get(i).getBarcode2().equals(label)) {
                                MediaPlayer.create(context, R.raw.error).start();
                                Toast toast = Toast.makeText(context, "[" + label + "]重复扫码", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                barcodeInput.setText("");
                                return true;
                            }
                        }
                        // Same request shape as the work order lookup, but the scanned text goes
                        // out as label to LabelInfo and the reply goes to PrdFeedResultCallback.
                        String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PRDFeedMtrl/LabelInfo");
                        OkHttpClient baseClient = new OkHttpClient();
                        OkHttpClient.Builder client = new OkHttpClient.Builder(baseClient);
                        // 超时均设为 5 分钟
                        client.connectTimeout(5L, TimeUnit.MINUTES);
                        client.writeTimeout(5L, TimeUnit.MINUTES);
                        client.readTimeout(5L, TimeUnit.MINUTES);
                        client.retryOnConnectionFailure(false);
                        OkHttpClient okHttpClient = new OkHttpClient(client);
                        MediaType JSON = MediaType.parse("application/json");
                        StringBuilder bodies = AppUtils.startBuilder("{ \"label\": \"", escapeJson(label), "\", \"userid\":\"");
                        bodies.append(AppConfig.userId);
                        bodies.append("\", \"user\": \"");
                        bodies.append(AppConfig.userName);
                        bodies.append("\",\"pass\": \"");
                        bodies.append(AppConfig.password);
                        bodies.append("\",\"org\":");
                        AppUtils.appendOrg(AppConfig.orgInfo, bodies, ",\"OrgNumber\": \"");
                        RequestBody body = AppUtils.buildBody(AppConfig.orgInfo, bodies, "\"}", JSON);
                        Call call = okHttpClient.newCall(AppUtils.buildRequest(url, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                        PrdFeedResultCallback callback = new PrdFeedResultCallback(PRDFeedMtrlActivity.this);
                        call.enqueue(callback);
                    }
                    return true;
                }
                // Other keys are not consumed, so ordinary typing still reaches the field.
                return false;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a loaded order with at least one item; otherwise focus returns to
                // the work order field.
                if (feedOrder == null || feedOrder.getItems().size() == 0) {
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                } else {
                    // The payload copies the order's header fields, its items with the quantities
                    // scans have added to their price, and every accepted label.
                    WorkOrderSaveData marker = new WorkOrderSaveData();
                    marker.setUser(AppUtils.concat(new StringBuilder(), AppConfig.userName, ""));
                    marker.setPass(AppConfig.password);
                    marker.setUserid(AppUtils.concat(new StringBuilder(), AppConfig.userId, ""));
                    // Org id and number are read from AppConfig.orgInfo, which must be non-null at
                    // this point.
                    marker.setOrg(AppConfig.orgInfo.getOrgId());
                    marker.setOrgNumber(AppConfig.orgInfo.getNumber());
                    marker.setZone(feedOrder.getZone());
                    marker.setAddress(feedOrder.getAddress());
                    marker.setTotal(feedOrder.getTotal());
                    marker.setOrderNo(feedOrder.getOrderNo());
                    feedOrder.getReceiver();
                    marker.setReceiver(feedOrder.getReceiver());
                    marker.setCustomer(feedOrder.getCustomer());
                    marker.setCarrier(feedOrder.getCarrier());
                    marker.setItems(feedOrder.getItems());
                    marker.setPageNo(feedOrder.getPageNo());
                    marker.setPageCount(feedOrder.getPageCount());
                    marker.setLabels(scannedItems);

                    String workOrder = workOrderInput.getText().toString();
                    Log.d("Tag", feedOrder.getPageNo() + ":" + feedOrder.getPageCount());

                    // The spinner is shown here directly because the save URL is built on a new
                    // StringBuilder, not through showAndStart.
                    loadingDialog.show();

                    // The request body is the serialized WorkOrderSaveData; the values read from
                    // feedOrder above are set on it.
                    String bodies = com.alibaba.fastjson.JSON.toJSONString(marker);
                    Log.d("Tag", bodies);
                    String url = AppUtils.concat(new StringBuilder(), AppConfig.baseUrl, "/api/PRDFeedMtrl/SavePRDFeedMtrl");
                    OkHttpClient baseClient = new OkHttpClient();
                    OkHttpClient.Builder client = new OkHttpClient.Builder(baseClient);
                    // 超时均设为 5 分钟
                    client.connectTimeout(5L, TimeUnit.MINUTES);
                    client.writeTimeout(5L, TimeUnit.MINUTES);
                    client.readTimeout(5L, TimeUnit.MINUTES);
                    client.retryOnConnectionFailure(false);
                    OkHttpClient okHttpClient = new OkHttpClient(client);
                    MediaType JSON = MediaType.parse("application/json");
                    // Unlike the lookups, the body is the fastjson text of the payload object, so
                    // escapeJson is not used for it.
                    RequestBody body = RequestBody.create(JSON, bodies);
                    Call call = okHttpClient.newCall(AppUtils.buildRequest(url, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                    // The save reply is handled by PrdFeedJsonCallback, which also receives this
                    // activity.
                    PrdFeedJsonCallback callback = new PrdFeedJsonCallback(PRDFeedMtrlActivity.this);
                    call.enqueue(callback);
                }
            }
        });

        // Clears the scanned list and view, and takes each label's quantity off the first item
        // with its code, where the scan added it.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each label, the inner loop stops at the first order item whose code equals
                // the label's category, just as the scan handler adds only to that item; e.g. an
                // item at price 12 with cleared labels of weight 5 and 3 for its code ends at 4,
                // and a label with no such item changes nothing.
                for (int i = 0; i < scannedItems.size(); i++) {
                    for (int j = 0; j < feedOrder.getItems().size(); j++) {
                        if (feedOrder.getItems().get(j).getCode().equals(scannedItems.get(i).getCategory())) {
                            feedOrder.getItems().get(j).setPrice(feedOrder.getItems().get(j).getPrice() - scannedItems.get(i).getWeight());
                            break;
                        }
                    }
                }
                // feedOrder stays loaded, so new labels can be scanned against the same order
                // after clearing.
                scannedItems.clear();
                listView.setAdapter(null);
            }
        });

        // Runs the same checks, the same repeat test and the same LabelInfo request as Enter in
        // the barcode field.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String workOrder = workOrderInput.getText().toString();
                String label = barcodeInput.getText().toString();
                if (workOrder.equals("")) {
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                } else if (label.equals("")) {
                    barcodeInput.requestFocus();
                    AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                } else {
                    for (int i = 0; i < scannedItems.size(); i++) {
                        if (scannedItems.get(i).getBarcode2().equals(label)) {
                            MediaPlayer.create(context, R.raw.error).start();
                            Toast toast = Toast.makeText(context, "[" + label + "]重复扫码", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            barcodeInput.setText("");
                            // onClick returns void, so a plain return skips the request here, as
                            // return true does in the key path.
                            return;
                        }
                    }
                    String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PRDFeedMtrl/LabelInfo");
                    OkHttpClient baseClient = new OkHttpClient();
                    OkHttpClient.Builder client = new OkHttpClient.Builder(baseClient);
                    // 超时均设为 5 分钟
                    client.connectTimeout(5L, TimeUnit.MINUTES);
                    client.writeTimeout(5L, TimeUnit.MINUTES);
                    client.readTimeout(5L, TimeUnit.MINUTES);
                    client.retryOnConnectionFailure(false);
                    OkHttpClient okHttpClient = new OkHttpClient(client);
                    MediaType JSON = MediaType.parse("application/json");
                    StringBuilder bodies = AppUtils.startBuilder("{ \"label\": \"", escapeJson(label), "\", \"userid\":\"");
                    bodies.append(AppConfig.userId);
                    bodies.append("\", \"user\": \"");
                    bodies.append(AppConfig.userName);
                    bodies.append("\",\"pass\": \"");
                    bodies.append(AppConfig.password);
                    bodies.append("\",\"org\":");
                    AppUtils.appendOrg(AppConfig.orgInfo, bodies, ",\"OrgNumber\": \"");
                    RequestBody body = AppUtils.buildBody(AppConfig.orgInfo, bodies, "\"}", JSON);
                    Call call = okHttpClient.newCall(AppUtils.buildRequest(url, "POST", body, "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                    PrdFeedResultCallback callback = new PrdFeedResultCallback(PRDFeedMtrlActivity.this);
                    call.enqueue(callback);

                }
            }
        });

        // A long press opens PRDPickMtrlDetailActivity for the pressed label's category, sent as
        // the Code extra; position indexes scannedItems, the list the adapter is built from.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("Code", scannedItems.get(position).getCategory());  //传递代码
                intent.setClass(context, PRDPickMtrlDetailActivity.class);
                context.startActivity(intent);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * Reacts to what 0 only: empties the barcode field and the scanned list, shows the order
     * number, and sums the weight of every order item into sumText, e.g. items of weight 10 and
     * 2.5 show 12.5 as formatted by AppUtils.setSum. feedOrder must be set before this message is
     * sent, since it is read without a null check.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                barcodeInput.setText("");
                barcodeInput.requestFocus();
                scannedItems.clear();
                billNoInput.setText(feedOrder.getOrderNo());
                double total = 0;
                for (int i = 0; i < feedOrder.getItems().size(); i++) {
                    total = total + feedOrder.getItems().get(i).getWeight();
                }
                AppUtils.setSum(total, "", sumText);
            }
        }
    };

    /**
     * Handles a label reply: what 0 carries the StockRecord in obj and opens a quantity dialog,
     * and what 1 only empties the barcode field.
     */
    Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();
                    // The dialog actions capture this record, so its weight and the order change
                    // only when the user confirms.
                    StockRecord stockRecord = (StockRecord) msg.obj;
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
                    builder.setTitle("标签数量");
                    builder
                            .setDefaultText("" + stockRecord.getWeight())          // 默认显示的文字
                            .setInputType(InputType.TYPE_CLASS_TEXT);
                    // Cancel only closes the dialog; the record is not added and the order is
                    // unchanged.
                    builder.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // The text is read when OK is pressed; empty input leaves the dialog
                            // open with a prompt.
                            CharSequence text = builder.getEditText().getText();
                            if (text != null && text.length() > 0) {
                                double result = 0;
                                try {
                                    result = Double.parseDouble(text.toString());
                                } catch (Exception e) {
                                    // 解析失败时按 0 处理
                                }
                                // The entered amount may not exceed the label's weight: for a
                                // label of 20, entering 25 is refused and the dialog stays open,
                                // while 8 replaces the weight with 8.
                                if (result > stockRecord.getWeight()) {
                                    Toast.makeText(getApplicationContext(),
                                            "输入数量大于标签数量" + text, Toast.LENGTH_SHORT).show();
                                    return;

                                } else {
                                    stockRecord.setWeight(result);
                                }

                                // matched tells whether an order item already has the label's
                                // category as its code; J stays -1 when none does.
                                boolean matched = false;
                                int J = -1;
                                // Only the first item with the same code gets result added to its
                                // price, and J ends at that match.
                                for (int i = 0; i < feedOrder.getItems().size(); i++) {
                                    if (feedOrder.getItems().get(i).getCode().equals(stockRecord.getCategory())) {
                                        feedOrder.getItems().get(i).setPrice(feedOrder.getItems().get(i).getPrice() + result);
                                        matched = true;  //设置标记
                                        J = i;
                                        break;
                                    }
                                }
                                // The label is accepted in both branches; without a matching item,
                                // a new Product is also appended to the order items.
                                if (matched) {
                                    scannedItems.add(stockRecord);
                                } else {
                                    scannedItems.add(stockRecord);
                                    // The new product takes its code from the label's category and
                                    // its category from the label's name, copies the other fields
                                    // from the first order item, and starts with price and weight
                                    // equal to the entered amount, so the order must already hold
                                    // at least one item.
                                    Product product = new Product();
                                    product.setCode(stockRecord.getCategory());  //设置代码
                                    product.setCategory(stockRecord.getName());
                                    stockRecord.getLot();

                                    product.setName(feedOrder.getItems().get(0).getName());
                                    product.setLot(feedOrder.getItems().get(0).getLot());
                                    product.setSpec(feedOrder.getItems().get(0).getSpec());
                                    product.setUnit(feedOrder.getItems().get(0).getUnit());
                                    product.setStock(feedOrder.getItems().get(0).getStock());
                                    product.setBatch(feedOrder.getItems().get(0).getBatch());
                                    product.setBarcode(feedOrder.getItems().get(0).getBarcode());
                                    product.setLocation(feedOrder.getItems().get(0).getLocation());
                                    product.setLot(feedOrder.getItems().get(0).getLot());

                                    product.setPrice(result);
                                    product.setWeight(result);

                                    String workOrder = workOrderInput.getText().toString();
                                    int pageCount = feedOrder.getPageCount();
                                    int pageNo = feedOrder.getPageNo();

                                    feedOrder.getItems().add(product);
                                }
                                // A new adapter is built on every accepted label, so the list
                                // shows all of scannedItems in order.
                                PrdFeedAdapter adapter = new PrdFeedAdapter(context, scannedItems);
                                listView.setAdapter(adapter);

                                // setSelection receives J, the index of the matched order item, or
                                // -1 when a new product was appended.
                                listView.setSelection(J);

                                // Here the sum is the weight of the accepted labels, not of the
                                // order items, e.g. labels confirmed at 8 and 4.5 show 12.5.
                                double total = 0;
                                for (int i = 0; i < scannedItems.size(); i++) {
                                    total = total + scannedItems.get(i).getWeight();
                                }
                                AppUtils.setSum(total, "", sumText);
                                MediaPlayer.create(context, R.raw.success).start();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "请填入标签数量", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                    break;
                // what 1 empties the barcode field and leaves the list and the order as they are.
                case 1:
                    barcodeInput.setText("");
                    break;
            }
        }
    };

    /**
     * On what 0, empties both inputs, returns focus to the work order, and clears the scanned list
     * and the view; feedOrder and sumText keep their values.
     */
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                barcodeInput.setText("");
                workOrderInput.setText("");
                workOrderInput.requestFocus();
                scannedItems.clear();
                listView.setAdapter(null);
            }
        }
    };

}
