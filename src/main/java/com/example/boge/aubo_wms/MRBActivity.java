/*
 * Runs a scan-and-deduct screen for a work order: the work-order field and the barcode field each
 * post a hand-built JSON request on Enter, and OkHttp callbacks handle the replies off the main
 * thread. Three Handlers are the main-thread entry points that redraw the list and totals, take a
 * scanned label's quantity, or reset the screen. State shared across them is mrbData, the loaded
 * order whose lines hold a required Qty and an accumulated Discount, and scannedLabels, the labels
 * accepted so far. The quantity dialog and Save both read mrbData, so a work order must be loaded
 * before labels or Save can do anything.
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

import berg.bluetooth.boge.R;

import com.example.boge.util.AppUtils;
import com.alibaba.fastjson.JSON;
import com.example.boge.aubo_wms.adapter.MrbAdapter;
import com.example.boge.aubo_wms.model.PurchaseReturnSaveData;
import com.example.boge.aubo_wms.model.ShipOrder;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MRBActivity extends AppCompatActivity {
    private EditText workOrderEdit;
    private EditText barcodeEdit;
    private ListView listView;
    AlertDialog progressDialog;
    private EditText quantityEdit;
    private TextView sumView,sumDetailView;
    /**
     * Order currently on screen. It is null until a work order is loaded and is set back to null
     * by either reset path. Each line's Qty is the amount needed and its Discount the amount
     * deducted so far, as the comparisons in quantityHandler use them.
     */
    ShipOrder mrbData;
    /**
     * Labels accepted since the last reset, matched by getBarcode2 to reject a second scan of the
     * same label. Only records that matched an order line are added here.
     */
    private List<StockRecord> scannedLabels = new ArrayList();
    Context context;
    /**
     * On what 0 it clears the barcode field and the scanned list, then redraws every line with no
     * highlight. Only the required total is refreshed, and sumDetailView is left as it was.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeEdit.setText("");
                    barcodeEdit.requestFocus();
                    scannedLabels.clear();
                    //清屏
                    MrbAdapter adapter = new MrbAdapter(context, mrbData.getLines(), -1);
                    // The adapter is detached first so the ListView drops its old rows before the
                    // new adapter is attached.
                    listView.setAdapter(null);
                    listView.setAdapter(adapter);
                    //合计
                    double sum = 0;
                    for (int i = 0; i < mrbData.getLines().size(); i++) {
                        sum += mrbData.getLines().get(i).getQty();
                    }
                    AppUtils.setSum(sum, "", sumView);
                    break;
                default:
            }
        }
    };
    /**
     * On what 0, msg.obj must be a StockRecord. A dialog asks how much of that label to take and,
     * on confirm, adds the amount to the matching order line. On what 1 only the barcode field is
     * emptied.
     */
    Handler quantityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeEdit.setText("");
                    final StockRecord record = (StockRecord) msg.obj;
                    final QMUIDialog.EditTextDialogBuilder dialogBuilder = new QMUIDialog.EditTextDialogBuilder(context);
                    dialogBuilder.setTitle("标签数量")
                            .setDefaultText(record.getPrice() + "")
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction("取消", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction("确定", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    CharSequence number = dialogBuilder.getEditText().getText();
                                    // Empty input shows a toast and leaves the dialog open.
                                    if (number != null && number.length() > 0) {
                                        double d = 0;
                                        // Text that does not parse leaves d at 0, so it passes the
                                        // weight check and is applied as zero.
                                        try {
                                            d = Double.parseDouble(number.toString());
                                        } catch (Exception ee) {
                                        }
                                        // For example, with a label Weight of 50, an entry of 60
                                        // is rejected and the dialog stays open for a new entry.
                                        if (d > record.getWeight()) {
                                            Toast.makeText(getApplicationContext(), "输入数量大于标签数量" + number, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        record.setPrice(d);
                                        int inserti = -1;
                                        //扫码不在用料清单上报警
                                        for (int i = 0; i < mrbData.getLines().size(); i++) {
                                            if (mrbData.getLines().get(i).getCode().equals(record.getCategory())) {
                                                inserti = i;
                                                Log.d("Tag",mrbData.getLines().get(i).getQty()+":"+mrbData.getLines().get(i).getDiscount()+":"+record.getPrice());

                                                //已满足数量(已扣数量大于等于需领量)
                                                if(mrbData.getLines().get(i).getQty()<=mrbData.getLines().get(i).getDiscount()) {
                                                    MediaPlayer.create(context, R.raw.error).start();
                                                    Toast toast = Toast.makeText(context, AppUtils.startBuilder("["). append(mrbData.getLines().get(i).getCode()). append("]已满足数量"). toString(), Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                    return;
                                                }
                                                //未满足需要的数量
                                                else {
                                                    //进行数量的累加
                                                    if(mrbData.getLines().get(i).getQty()-mrbData.getLines().get(i).getDiscount()>=record.getPrice())
                                                    {
                                                        mrbData.getLines().get(i).setDiscount(mrbData.getLines().get(i).getDiscount()+record.getPrice());
                                                    }
                                                    else{
                                                        double remaining = mrbData.getLines().get(i).getQty()-mrbData.getLines().get(i).getDiscount();
                                                        mrbData.getLines().get(i).setDiscount(mrbData.getLines().get(i).getDiscount()+remaining);
                                                        record.setPrice(remaining);//更改需要扫码的数量
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        // Only a label whose category is on the order is kept. An
                                        // unmatched barcode is not recorded, so it can be scanned
                                        // again.
                                        if (inserti != -1) {
                                            scannedLabels.add(record);
                                        } else {
                                            MediaPlayer.create(context, R.raw.error).start();
                                            Toast toast = Toast.makeText(context, AppUtils.startBuilder("["). append(record.getCategory()). append("]不在用料清单"). toString(), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            return;
                                        }
                                        // The highlighted row is inserti.
                                        MrbAdapter adapter = new MrbAdapter(context, mrbData.getLines(), inserti);
                                        //清屏
                                        listView.setAdapter(null);
                                        listView.setAdapter(adapter);
                                        // Scrolls the list so the line that just changed is
                                        // visible.
                                        listView.setSelection(inserti);
                                        double sum = 0;
                                        double sum1 = 0;
                                        // Both totals run over all lines: sum is the total needed
                                        // and sum1 is the total deducted. For example, lines of
                                        // 100/90 and 40/0 give 140 and 90.
                                        for (int i = 0; i < mrbData.getLines().size(); i++) {
                                            sum += mrbData.getLines().get(i).getQty();
                                            sum1 += mrbData.getLines().get(i).getDiscount();
                                        }
                                        //展示已扣数量与需领数量
                                        AppUtils.setSum(sum1,"",sumDetailView);
                                        AppUtils.setSum(sum, "", sumView);
                                        MediaPlayer.create(context, R.raw.success).start();
                                        // The dialog closes only on this success path; every
                                        // rejection above leaves it open.
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .show();

                    break;

                // Clears the barcode field and then reaches the empty default, so nothing else
                // happens.
                case 1:
                    barcodeEdit.setText("");
                default:
            }
        }
    };
    /**
     * On what 0 it performs the same reset as the Clear button. Because mrbData becomes null, Save
     * refuses to run until a new work order is loaded.
     */
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    scannedLabels.clear();
                    //清观察屏
                    listView.setAdapter(null);
                    workOrderEdit.setText("");
                    sumView.setText("");
                    sumDetailView.setText("");
                    mrbData = null;
                    break;
                default:
            }
        }
    };

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // JSONObject.quote returns the escaped text wrapped in double quotes, and the substring
        // strips those outer quotes. For example, the input a"b becomes "a\"b" and then a\"b,
        // ready to be placed between quotes the caller writes itself.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrb);
        context = this;
        progressDialog = new SpotsDialog(this, "正在请求,请稍后...");
        workOrderEdit = findViewById(R.id.txt_workorder);
        barcodeEdit = findViewById(R.id.txt_barcode);
        sumView= findViewById(R.id.txt_sum);
        quantityEdit= findViewById(R.id.txtNumber);
        sumDetailView= findViewById(R.id.txt_sum1);
        listView = findViewById(R.id.listview);
        // Focus starts on the work-order field because a label cannot be processed without a work
        // order.
        workOrderEdit.requestFocus();
        //文本框监听，光标在编辑工单号上时
        workOrderEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of Enter is handled, so one key press sends one
                // request. Returning true consumes the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode&& event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当按下回车键时进行的操作
                    String workOrder = workOrderEdit.getText().toString();
                    // An empty work order refocuses the field and shows a toast instead of sending
                    // a request.
                    if (workOrder.equals("")) {
                        workOrderEdit.requestFocus();
                        AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return true;
                    }
                    String url = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/PUR_MRB/PUR_MRAPPInfo");
                    OkHttpClient client = new OkHttpClient();
                    // Each request derives its own client from a fresh OkHttpClient, with 5-minute
                    // connect, write and read timeouts. retryOnConnectionFailure(false) means a
                    // failed connection goes to the callback's onFailure instead of being silently
                    // retried.
                    OkHttpClient.Builder builder1 = client.newBuilder();
                    builder1.connectTimeout(5, TimeUnit.MINUTES);
                    builder1.writeTimeout(5, TimeUnit.MINUTES);
                    builder1.readTimeout(5, TimeUnit.MINUTES);
                    builder1.retryOnConnectionFailure(false);
                    OkHttpClient clonedClient = builder1.build();
                    MediaType JSON = MediaType.parse("application/json");

                    // 拼装请求参数
                    StringBuilder jsonparms =    AppUtils.startBuilder("{ \"FBillNo\": \"", jsonEscape(workOrder), "\", \"userid\":\"");
                    jsonparms.append(AppConfig.userId).append("\", \"user\": \"")
                             .append(AppConfig.userName).append("\",\"pass\": \"")
                             .append(AppConfig.password).append("\",\"org\":");
                    AppUtils.appendOrg(AppConfig.orgInfo,jsonparms, ",\"OrgNumber\": \"");

                    String cookie = "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER";
                    Request request1 = AppUtils.buildRequest(url,"POST",AppUtils.buildBody(AppConfig.orgInfo,jsonparms, "\"}",JSON),"Cookie",cookie);
                    Call call = clonedClient.newCall(request1);
                    // enqueue returns at once, and the reply is handled on an OkHttp thread by
                    // MrbQueryCallback, which is given this activity.
                    Callback callback = new MrbQueryCallback(MRBActivity.this);
                    // 执行异步请求
                    call.enqueue(callback);
                    return true;
                }
                return false;
            }
        });
        // Pressing Enter in the barcode field looks up the scanned label, but only when a work
        // order is also entered and the label is not in scannedLabels. The reply goes to
        // MrbResultCallback.
        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当按下回车键时进行的操作
                    String workOrder = workOrderEdit.getText().toString();
                    String labelNo = barcodeEdit.getText().toString();
                    //工单不能为空
                    if (workOrder.equals("")) {
                        workOrderEdit.requestFocus();
                        AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return true;
                    }
                    //条码不能为空
                    if (labelNo.equals("")) {
                        barcodeEdit.requestFocus();
                        AppUtils.showToast(context,"请扫描条码",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return true;
                    }
                    //判断重复扫码
                    for (int i = 0; i < scannedLabels.size(); i++) {
                        if (scannedLabels.get(i).getBarcode2().equals(labelNo)) {
                            Toast toast = AppUtils.makeToast("[",labelNo,"]"+"重复扫码",context,Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            barcodeEdit.setText("");
                            MediaPlayer.create(context, R.raw.error).start();
                            return true;
                        }
                    }
                    String urlLabel = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/PUR_MRB/LabelInfo");
                    OkHttpClient client = new OkHttpClient();
                    OkHttpClient.Builder builder1 = client.newBuilder();
                    builder1.connectTimeout(5, TimeUnit.MINUTES);
                    builder1.writeTimeout(5, TimeUnit.MINUTES);
                    builder1.readTimeout(5, TimeUnit.MINUTES);
                    builder1.retryOnConnectionFailure(false);
                    OkHttpClient clonedClient = builder1.build();
                    MediaType JSON = MediaType.parse("application/json");
                    // Same body shape as the work-order request, but the escaped barcode goes
                    // under the label key.
                    StringBuilder jsonparms =   AppUtils.startBuilder("{ \"label\": \"",jsonEscape(labelNo),"\", \"userid\":\"");
                    jsonparms.append(AppConfig.userId).append("\", \"user\": \"")
                            .append(AppConfig.userName).append("\",\"pass\": \"")
                            .append(AppConfig.password).append("\",\"org\":");
                    AppUtils.appendOrg(AppConfig.orgInfo,jsonparms, ",\"OrgNumber\": \"");
                    String cookie = "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER";
                    Request request1 = AppUtils.buildRequest(urlLabel,"POST",AppUtils.buildBody(AppConfig.orgInfo,jsonparms, "\"}",JSON),"Cookie",cookie);
                    Call call = clonedClient.newCall(request1);
                    Callback callback = new MrbResultCallback(MRBActivity.this);
                    // 执行异步请求
                    call.enqueue(callback);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this screen; the scanned state is not saved anywhere first.
                MRBActivity.this.finish();
            }
        });
        // Save posts the loaded order's header and all of its lines to the save endpoint, and
        // MrbJsonCallback handles the reply. The check below requires an order with at least one
        // line.
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mrbData == null|| mrbData.getLines().size() == 0) {
                    workOrderEdit.requestFocus();
                    AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }
                //对mrbdata.lines赋值进行提交
                PurchaseReturnSaveData shipLineWrapper = new PurchaseReturnSaveData();
                    String quantity = quantityEdit.getText().toString();

                    AppUtils.concat(new StringBuilder(),AppConfig.userName,"");
                    String userPwd = AppConfig.password;
                    AppUtils.concat(new StringBuilder(),AppConfig.userId,"");
                    // The credentials and org fields are taken from AppConfig, the same values the
                    // lookup requests send.
                    shipLineWrapper.setUser(AppConfig.userName);
                    shipLineWrapper.setPass(userPwd);
                    shipLineWrapper.setUserid(AppConfig.userId);
                    shipLineWrapper.setOrg(AppConfig.orgInfo.getOrgId());
                    shipLineWrapper.setOrgNumber(AppConfig.orgInfo.getNumber());
                //提交进度条
                progressDialog.show();
                mrbData.getNote();
                mrbData.getSequence();
                shipLineWrapper.setBillNo(mrbData.getDocNo());
                mrbData.getOwner();
                mrbData.getDestination();
                mrbData.getCarrier();
                mrbData.getRegion();
                mrbData.getPickupTime();
                mrbData.getRoute();
                mrbData.getDispatch();
                mrbData.getAddress();
                mrbData.getPhone();
                mrbData.getContact();
                // The whole line list is sent with the header, carrying each line's accumulated
                // Discount as the deducted amount.
                shipLineWrapper.setLines(mrbData.getLines());
                // Index 0 exists here because the size check at the top of this listener returns
                // on an empty line list.
                Log.d("Tag",shipLineWrapper.getLines().get(0).getPieces()+"test");
                // JSON on this line is fastjson's class: the local MediaType variable named JSON
                // is declared further down, so it does not yet hide the import.
                String json = JSON.toJSONString(shipLineWrapper);
                Log.d("Tag", json);
                // 组装 调用api url
                String url = AppUtils.concat(new StringBuilder(),AppConfig.baseUrl,"/api/PUR_MRB/SavePUR_MRB");

                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder1 = client.newBuilder();
                builder1.connectTimeout(5, TimeUnit.MINUTES);
                builder1.writeTimeout(5, TimeUnit.MINUTES);
                builder1.readTimeout(5, TimeUnit.MINUTES);
                builder1.retryOnConnectionFailure(false);
                OkHttpClient clonedClient = builder1.build();
                MediaType JSON = MediaType.parse("application/json");

                // 生成请求body
                RequestBody rbody = RequestBody.create(JSON, json);
                String cookie = "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER";
                Request request1 = AppUtils.buildRequest(url,"POST",rbody,"Cookie",cookie);
                Call call = clonedClient.newCall(request1);
                Callback callback = new MrbJsonCallback(MRBActivity.this);
                // 执行异步请求
                call.enqueue(callback);
            }
        });
        // Same reset as clearHandler but run directly on the click. The barcode field is not
        // emptied.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannedLabels.clear();
                //清屏
                listView.setAdapter(null);
                workOrderEdit.setText("");
                sumView.setText("");
                sumDetailView.setText("");
                mrbData = null;
            }
        });
        // Button path for the same label lookup as the barcode Enter key, with the same
        // empty-field and duplicate checks and the same MrbResultCallback reply handling.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当按下回车键时进行的操作
                String workOrder = workOrderEdit.getText().toString();
                String labelNo = barcodeEdit.getText().toString();
                if (workOrder.equals("")) {
                    workOrderEdit.requestFocus();
                    AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return ;
                }
                if (labelNo.equals("")) {
                    barcodeEdit.requestFocus();
                    AppUtils.showToast(context,"请扫描条码",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return ;
                }
                //判断重复扫码
                for (int i = 0; i < scannedLabels.size(); i++) {
                    if (scannedLabels.get(i).getBarcode2().equals(labelNo)) {
                        Toast toast = AppUtils.makeToast("[",labelNo,"]"+"重复扫码",context,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        barcodeEdit.setText("");
                        MediaPlayer.create(context, R.raw.error).start();
                        return ;
                    }
                }
                String urlLabel = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/PUR_MRB/LabelInfo");
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder builder1 = client.newBuilder();
                builder1.connectTimeout(5, TimeUnit.MINUTES);
                builder1.writeTimeout(5, TimeUnit.MINUTES);
                builder1.readTimeout(5, TimeUnit.MINUTES);
                builder1.retryOnConnectionFailure(false);
                OkHttpClient clonedClient = builder1.build();
                MediaType JSON = MediaType.parse("application/json");
                StringBuilder jsonparms =    AppUtils.startBuilder("{ \"label\": \"",jsonEscape(labelNo),"\", \"userid\":\"");
                jsonparms.append(AppConfig.userId).append("\", \"user\": \"")
                        .append(AppConfig.userName).append("\",\"pass\": \"")
                        .append(AppConfig.password).append("\",\"org\":");
                AppUtils.appendOrg(AppConfig.orgInfo,jsonparms, ",\"OrgNumber\": \"");
                String cookie = "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER";
                Request request1 = AppUtils.buildRequest(urlLabel,"POST",AppUtils.buildBody(AppConfig.orgInfo,jsonparms, "\"}",JSON),"Cookie",cookie);
                Call call = clonedClient.newCall(request1);
                Callback callback = new MrbResultCallback(MRBActivity.this);
                call.enqueue(callback);
            }
        });

        // A long press opens PRDPickMtrlDetailActivity with the pressed line's Code as the Code
        // extra. position indexes mrbData.getLines() directly, which matches because every adapter
        // here is built from that same list.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                  Intent intent = new Intent();
                intent.putExtra("Code",mrbData.getLines().get(position).getCode());
                Log.d("Tag","Code:"+mrbData.getLines().get(position).getCode());
                intent.setClass(context, PRDPickMtrlDetailActivity.class);
                context.startActivity(intent);

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

    }
}
