/*
 * Drives one screen for picking material against a subcontract work order. Pressing Enter in the
 * work-order field POSTs the order number to GetSUBPpbom. Pressing Enter in the barcode field, or
 * the query button, checks the label against scannedLabels and POSTs it to LabelInfo. scanHandler
 * asks for the quantity to take and credits it to a matching line of pickOrder, and the save
 * button sends the order and the labels to SaveSUB_PickMtrl. pickOrder (lines with a required
 * quantity and a credited weight) and scannedLabels are the shared state. A work order must be
 * loaded before labels can match, and loading one empties scannedLabels.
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

import com.alibaba.fastjson.JSON;
import com.example.boge.util.AppConfig;
import com.example.boge.aubo_wms.model.SubcontractSaveData;
import com.example.boge.aubo_wms.model.PickDetail;
import com.example.boge.aubo_wms.model.PickOrder;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.aubo_wms.adapter.SubPickAdapter;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 领料
 */
public class SUBPickMtrlActivity extends AppCompatActivity {
    //用料清单
    PickOrder pickOrder;
    //扫描标签（已完成）
    private List<StockRecord> scannedLabels = new ArrayList<StockRecord>();
    /**
     * Both inputs are read as plain text on Enter, so a hardware scanner that ends each scan with
     * Enter triggers the same paths as typing.
     */
    private EditText workOrderEdit,barcodeEdit;
    private ListView listView;
    private TextView sumText,totalSumText;
    Context context;
    /**
     * Progress dialog shown just before each request is queued; none of the code here dismisses it
     * except the quantity dialog's accept path.
     */
    AlertDialog dialog;

    //转义JSON字符串中的引号和反斜杠
    private static String escapeJson(String value) {
        // Backslashes are doubled first, then quotes are escaped, so the backslashes added for
        // quotes are not doubled again. Example: A"1\ becomes A\"1\\. Swapping the order would
        // turn A" into A\\\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subpick_mtrl);
        // Kept so the listeners and handlers below can build toasts, sounds and adapters without
        // naming the activity each time.
        context=this;
        dialog = new SpotsDialog(SUBPickMtrlActivity.this,"正在请求,请稍后...");
        workOrderEdit=findViewById(R.id.txt_workorder);
        barcodeEdit=findViewById(R.id.txt_barcode);
        sumText=findViewById(R.id.txt_sum);
        totalSumText=findViewById(R.id.txt_sum1);
        listView= findViewById(R.id.listview);
        workOrderEdit.requestFocus();

        /**
         * 工单回车事件
         */
        workOrderEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否是回车键以及按键的动作
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only Enter on its down event acts, so one key press fires once even though
                    // Android delivers both down and up events.
                    String queryUrl="";
                    String workOrder=workOrderEdit.getText().toString();
                    //判断是否有输入，没有输入则提示
                    if(workOrder.equals("")){
                        workOrderEdit.requestFocus();
                        Toast toast = Toast.makeText(context,"请扫描工单", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                    //否则查询工单用料清单
                    else
                    {
                        // The order query runs only when the field is not empty; an empty field
                        // just refocuses it and shows a centred toast.
                        dialog.show();
                        queryUrl=AppConfig.baseUrl+"/api/SUBPickMtrl/GetSUBPpbom";
                        OkHttpClient client;
                        client = new OkHttpClient();

                        //设置连接超时时间
                        OkHttpClient.Builder builder = client.newBuilder()
                                .connectTimeout(5, TimeUnit.MINUTES)
                                .readTimeout(5, TimeUnit.MINUTES)
                                .writeTimeout(5, TimeUnit.MINUTES)
                                .retryOnConnectionFailure(false);
                        // A fresh client is built per press with five-minute timeouts, and OkHttp
                        // will not resend the POST on its own after a connection failure.
                        client = builder.build();//创建OkHttpClient对象

                        //创建Request 对象
                        MediaType contentType = MediaType.parse("application/json");

                        // The JSON body is assembled by hand, for example { "FBillNo": "WO1",
                        // "userid":"...", ... }. The org value goes in unquoted as a raw JSON
                        // value, and only the scanned order number passes through escapeJson, so a
                        // quote in it cannot end the string early.
                        StringBuilder bodyBuilder = new StringBuilder("{ \"FBillNo\": \"");
                        bodyBuilder.append(escapeJson(workOrder));
                        bodyBuilder.append("\", \"userid\":\"");
                        bodyBuilder.append(AppConfig.userId);
                        bodyBuilder.append("\", \"user\": \"");
                        bodyBuilder.append(AppConfig.userName);
                        bodyBuilder.append("\",\"pass\": \"");
                        bodyBuilder.append(AppConfig.password);
                        bodyBuilder.append("\",\"org\":");
                        bodyBuilder.append(AppConfig.orgInfo.getOrgId());
                        bodyBuilder.append(",\"OrgNumber\": \"");
                        bodyBuilder.append(AppConfig.orgInfo.getNumber());
                        bodyBuilder.append("\"}");
                        RequestBody body = RequestBody.create(contentType, bodyBuilder.toString());
                        Request request = new Request.Builder().url(queryUrl).method("POST", body)
                                .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID").build();
                        // The call is queued asynchronously, so this listener returns at once and
                        // the result is handled by the callback object on OkHttp's thread.
                        Call call = client.newCall(request);//创建call

                        //发送异步请求
                        call.enqueue(new PickMtrlQueryCallback(SUBPickMtrlActivity.this));
                    }
                    // Returning true consumes Enter so the text field does not also act on it. Any
                    // other key returns false and is handled normally.
                    return true;
                }
                return false;
            }
        });

        /**
         * 标签回车事件
         */
        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否是回车键以及按键的动作
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String queryUrl="";
                    // A label can only be looked up once a work order is in the field, so the
                    // order is checked before the label.
                    String workOrder=workOrderEdit.getText().toString();
                    String label=barcodeEdit.getText().toString();
                    //判断是否有输入，没有输入则提示
                    if(workOrder.equals("")){
                        workOrderEdit.requestFocus();
                        Toast toast = Toast.makeText(context,"请扫描工单", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return true;
                    }
                    else if(label.equals("")){
                        barcodeEdit.requestFocus();
                        Toast toast = Toast.makeText(context,"请扫描条码", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return true;
                    }
                    else
                    {
                        //先判断是否已扫描
                        for (int i=0;i<scannedLabels.size();i++) {
                            // The duplicate check compares the raw scan with barcode2 of labels
                            // already accepted. A label whose quantity dialog was cancelled was
                            // never added, so it can be scanned again.
                            if (scannedLabels.get(i).getBarcode2().equals(label))
                            {
                                MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                                Toast toast = Toast.makeText(SUBPickMtrlActivity.this.context,
                                        "["+label+"]重复扫码", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                barcodeEdit.setText("");
                                return true;
                            }
                        }

                        // The label query body has the same shape as the order query but carries
                        // the label under "label", and the result goes to PickMtrlLabelCallback.
                        dialog.show();
                        queryUrl=AppConfig.baseUrl+"/api/SUBPickMtrl/LabelInfo";
                        OkHttpClient client;
                        client = new OkHttpClient();

                        //设置连接超时时间
                        OkHttpClient.Builder builder = client.newBuilder()
                                .connectTimeout(5, TimeUnit.MINUTES)
                                .readTimeout(5, TimeUnit.MINUTES)
                                .writeTimeout(5, TimeUnit.MINUTES)
                                .retryOnConnectionFailure(false);
                        client = builder.build();//创建OkHttpClient对象

                        //创建Request 对象
                        MediaType contentType = MediaType.parse("application/json");

                        StringBuilder bodyBuilder = new StringBuilder("{ \"label\": \"");
                        bodyBuilder.append(escapeJson(label));
                        bodyBuilder.append("\", \"userid\":\"");
                        bodyBuilder.append(AppConfig.userId);
                        bodyBuilder.append("\", \"user\": \"");
                        bodyBuilder.append(AppConfig.userName);
                        bodyBuilder.append("\",\"pass\": \"");
                        bodyBuilder.append(AppConfig.password);
                        bodyBuilder.append("\",\"org\":");
                        bodyBuilder.append(AppConfig.orgInfo.getOrgId());
                        bodyBuilder.append(",\"OrgNumber\": \"");
                        bodyBuilder.append(AppConfig.orgInfo.getNumber());
                        bodyBuilder.append("\"}");
                        RequestBody body = RequestBody.create(contentType, bodyBuilder.toString());
                        Request request = new Request.Builder().url(queryUrl).method("POST", body)
                                .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID").build();
                        Call call = client.newCall(request);//创建call

                        //发送异步请求
                        call.enqueue(new PickMtrlLabelCallback(SUBPickMtrlActivity.this));
                    }
                    // Reached after queuing the request or after an empty or duplicate scan
                    // returned early; either way Enter is consumed.
                    return true;
                }
                return false;
            }
        });

        /**
         * 返回按钮
         */
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /**
         * 提交按钮
         */
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a loaded order with at least one line and at least one accepted
                // label; otherwise a toast explains which is missing and nothing is sent.
                if(pickOrder==null || pickOrder.getLines().size()==0)
                {
                    workOrderEdit.requestFocus();
                    Toast toast = Toast.makeText(context,"请扫描工单", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                else if(scannedLabels.size()==0)
                {
                    workOrderEdit.requestFocus();
                    Toast toast = Toast.makeText(context,"请扫描条码", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                else
                {
                    // Credentials and organisation come from AppConfig; userName and userId are
                    // concatenated with an empty string so they become strings even if they are
                    // null or not strings.
                    final SubcontractSaveData saveData=new SubcontractSaveData();
                    //提交对象: 用户、组织、单据与已扫标签
                    String user = AppConfig.userName + "";
                    String pass = AppConfig.password;
                    String userId = AppConfig.userId + "";
                    saveData.setUser(user);
                    saveData.setPass(pass);
                    saveData.setUserid(userId);
                    saveData.setOrg(AppConfig.orgInfo.getOrgId());
                    saveData.setOrgNumber(AppConfig.orgInfo.getNumber());
                    pickOrder.getOrderType();
                    pickOrder.getUpdater();
                    pickOrder.getCustomer();
                    pickOrder.getRemark();
                    pickOrder.getDocType();
                    pickOrder.getTotalCount();
                    pickOrder.getAddress();
                    pickOrder.getOrderNumber();
                    pickOrder.getLineCount();
                    pickOrder.getReceiver();
                    pickOrder.getDate();
                    pickOrder.getPageIndex();
                    pickOrder.getPageSize();
                    pickOrder.getWarehouse();
                    pickOrder.getLines();
                    pickOrder.getCreator();
                    // The whole order, with each line's credited weight, goes in the payload
                    // together with the accepted labels.
                    saveData.setOrder(pickOrder);
                    // Each label in the list carries the amount it credited in price and the line
                    // it went to in stock, both set by scanHandler.
                    saveData.setScans(scannedLabels);
                    String jsonString;

                    dialog.show();
                    // The request body is saveData serialized by fastjson. The JSON is logged
                    // under the tag "Tag" before it is sent.
                    jsonString = JSON.toJSONString(saveData);
                    Log.d("Tag", jsonString);
                    // Unlike the lookups, the save body comes from fastjson serialization, so its
                    // field names follow SubcontractSaveData's getters.
                    String url= AppConfig.baseUrl+"/api/SUBPickMtrl/SaveSUB_PickMtrl";

                    OkHttpClient client;
                    client = new OkHttpClient();

                    //设置连接超时时间
                    OkHttpClient.Builder builder = client.newBuilder()
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .retryOnConnectionFailure(false);
                    client = builder.build();//创建OkHttpClient对象

                    //新建一个请求对象
                    MediaType mediaType = MediaType.parse("application/json");
                    //把我们请求的body参数加到我们的请求当中
                    RequestBody body = RequestBody.create(mediaType,jsonString);

                    //把请求的url加载到请求当中
                    Request request = new Request.Builder().url(url).method("POST", body)
                            .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID").build();

                    // The result is handled by PickMtrlSubmitCallback; the scanned list is left
                    // untouched here.
                    Call call = client.newCall(request);//创建call

                    //发送异步请求
                    call.enqueue(new PickMtrlSubmitCallback(SUBPickMtrlActivity.this));
                }
            }
        });

        /**
         * 清空按钮
         */
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each scanned label's credited amount (price) is taken back off the order line it
                // was credited to, then the scanned list and the list view are cleared.
                for (StockRecord scanned : scannedLabels) {
                    // stock holds the index of the credited line. The bound check skips labels
                    // whose index is past the end of the current lines.
                    if (scanned.getStock() < pickOrder.getLines().size()) {
                        PickDetail line = pickOrder.getLines().get(scanned.getStock());
                        // Example: a line at weight 10 with a label that credited price 3 goes
                        // back to 7. price, not the label's weight, is subtracted because a
                        // partial fill may have credited less than the label held.
                        line.setWeight(line.getWeight() - scanned.getPrice());
                    }
                }
                // The labels are dropped after their credits are undone, so the same label can be
                // scanned and credited again.
                scannedLabels.clear();
                listView.setAdapter(null);
            }
        });

        /**
         * 查询按钮
         */
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String queryUrl="";
                // Same checks and request as the barcode Enter path, for a press of the query
                // button instead of the Enter key.
                String workOrder=workOrderEdit.getText().toString();
                String label=barcodeEdit.getText().toString();
                //判断是否有输入，没有输入则提示
                if(workOrder.equals("")){
                    workOrderEdit.requestFocus();
                    Toast toast = Toast.makeText(context,"请扫描工单", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                else if(label.equals("")){
                    barcodeEdit.requestFocus();
                    Toast toast = Toast.makeText(context,"请扫描条码", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    return;
                }
                else
                {
                    //先判断是否已扫描
                    for (int i=0;i<scannedLabels.size();i++) {
                        if (scannedLabels.get(i).getBarcode2().equals(label))
                        {
                            MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                            Toast toast = Toast.makeText(SUBPickMtrlActivity.this.context,
                                    "["+label+"]重复扫码", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            barcodeEdit.setText("");
                            return;
                        }
                    }

                    // Only a label that is not in scannedLabels reaches the request.
                    dialog.show();
                    queryUrl=AppConfig.baseUrl+"/api/SUBPickMtrl/LabelInfo";
                    OkHttpClient client;
                    client = new OkHttpClient();

                    //设置连接超时时间
                    OkHttpClient.Builder builder = client.newBuilder()
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .retryOnConnectionFailure(false);
                    client = builder.build();//创建OkHttpClient对象

                    //创建Request 对象
                    MediaType contentType = MediaType.parse("application/json");

                    StringBuilder bodyBuilder = new StringBuilder("{ \"label\": \"");
                    bodyBuilder.append(escapeJson(label));
                    bodyBuilder.append("\", \"userid\":\"");
                    bodyBuilder.append(AppConfig.userId);
                    bodyBuilder.append("\", \"user\": \"");
                    bodyBuilder.append(AppConfig.userName);
                    bodyBuilder.append("\",\"pass\": \"");
                    bodyBuilder.append(AppConfig.password);
                    bodyBuilder.append("\",\"org\":");
                    bodyBuilder.append(AppConfig.orgInfo.getOrgId());
                    bodyBuilder.append(",\"OrgNumber\": \"");
                    bodyBuilder.append(AppConfig.orgInfo.getNumber());
                    bodyBuilder.append("\"}");
                    RequestBody body = RequestBody.create(contentType, bodyBuilder.toString());
                    Request request = new Request.Builder().url(queryUrl).method("POST", body)
                            .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID").build();
                    Call call = client.newCall(request);//创建call

                    //发送异步请求
                    call.enqueue(new PickMtrlLabelCallback(SUBPickMtrlActivity.this));
                }
            }
        });

        /**
         * 长按查询原材料
         */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent =new Intent();
                // position indexes pickOrder's lines directly because the list's adapter is built
                // from that same list.
                intent.putExtra("Code",pickOrder.getLines().get(position).getCode());
                intent.setClass(context,PRDPickMtrlDetailActivity.class);
                context.startActivity(intent);
                return false;
            }
        });
    }
    /**
     * 刷新用料清单
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created with the default constructor on the activity's thread, so this handler runs
            // its messages on the UI thread and can touch views.
            switch (msg.what) {
                case 0:
                    //更新用料清单
                    barcodeEdit.setText("");
                    barcodeEdit.requestFocus();
                    // A newly loaded order replaces the lines, so any stored label line index
                    // would point into the wrong list; the scanned list is emptied first.
                    scannedLabels.clear();
                    // pickOrder must already hold the loaded order when what is 0 arrives, since
                    // its lines are read at once.
                    SubPickAdapter listAdapter=new SubPickAdapter(context,
                            pickOrder.getLines(),-1);
                    listView.setAdapter(null);
                    listView.setAdapter(listAdapter);
                    //合计数量
                    double total=0;
                    // Only the required quantities are summed here, for example lines of 5 and 4
                    // give 9.0 in sumText.
                    for (int i = 0; i< pickOrder.getLines().size(); i++) {
                        total+=pickOrder.getLines().get(i).getQuantity();
                    }
                    sumText.setText(total+"");
                break;

            }
        }
    };

    /**
     * 扫描标签处理
     */
    Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeEdit.setText("");
                    barcodeEdit.requestFocus();
                    // msg.obj must be the StockRecord of the looked-up label; its weight is the
                    // most that may be taken from it.
                    final StockRecord stockRecord= (StockRecord) msg.obj;
                    // The quantity dialog lets the user take less than the whole label; its two
                    // actions are added below.
                    final QMUIDialog.EditTextDialogBuilder builder1=new QMUIDialog.EditTextDialogBuilder(context);
                    builder1.setTitle("标签数量");
                    // The default text is the label's full quantity, so accepting without editing
                    // takes the whole label.
                    builder1.setDefaultText(""+stockRecord.getWeight());
                    // Plain text input is allowed, which is why the value is parsed and checked
                    // below.
                    builder1.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder1.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });
                    builder1.addAction("确定",new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // An empty field shows the fill-in toast at the end and keeps the
                            // dialog open.
                            CharSequence text = builder1.getEditText().getText();
                            if(text != null && text.length() > 0){
                                double st =0;
                                try{
                                    // Text that does not parse is refused with the error sound,
                                    // and the dialog stays open for another try.
                                    st = Double.parseDouble(text.toString());
                                }catch (Exception ex){
                                    MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                                    Toast.makeText(getApplicationContext(),"输入数量格式错误"+text, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                //判断数量
                                if (st>stockRecord.getWeight()){
                                    // Taking more than the label holds is refused and the dialog
                                    // stays open; equal or smaller amounts go on.
                                    Toast.makeText(getApplicationContext(),"输入数量大于标签数量"+text, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // weight becomes the amount being taken and price starts at the
                                // same value, to be lowered if the line needs less.
                                stockRecord.setWeight(st);
                                stockRecord.setPrice(st);

                                // scanMatch records whether a line took the label, and lineIndex
                                // records which one, for the adapter highlight and for stock.
                                boolean scanMatch=false;
                                int lineIndex=-1;
                                //同一物料的最后一行
                                int lastLine=-1;
                                // Finds the last line whose code equals the label's category, so a
                                // full line can fall through to a later line of the same material.
                                for (int i=0;i< pickOrder.getLines().size();i++) {
                                    if (pickOrder.getLines().get(i).getCode().equals(stockRecord.getCategory())) lastLine=i;
                                }
                                //标签条码匹配用料清单编码
                                for (int i=0;i< pickOrder.getLines().size();i++) {
                                    if (pickOrder.getLines().get(i).getCode().equals(stockRecord.getCategory()))
                                    {
                                        // A line is full when its credited weight has reached its
                                        // required quantity.
                                        if (pickOrder.getLines().get(i).getQuantity()<=pickOrder.getLines().get(i).getWeight())
                                        {
                                            // A later line of the same material is tried first; only
                                            // at its last line is a full material refused.
                                            if (i<lastLine) continue;
                                            MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                                            Toast toast = Toast.makeText(context,
                                                    new StringBuilder("[").append(pickOrder.getLines().get(i).getCode()).append(  "]已满足数量").toString(),
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            return;
                                        }

                                        // First line of this material that still needs quantity;
                                        // the label is credited only here, and the loop then
                                        // stops.
                                        PickDetail pickDetail=pickOrder.getLines().get(i);
                                        //判断满足量
                                        if (pickOrder.getLines().get(i).getQuantity()<=pickOrder.getLines().get(i).getWeight() && scanMatch)
                                        {
                                            MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                                            Toast toast = Toast.makeText(context, "["+pickOrder.getLines().get(i).getCode()+"]已满足数量",
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            return;
                                        }
                                        //累计数量
                                        double dif=pickOrder.getLines().get(i).getQuantity()-pickOrder.getLines().get(i).getWeight();
                                        // Example: quantity 10, weight 2, label 5 gives dif 8,
                                        // which covers the label, so weight becomes 7 and price
                                        // stays 5.
                                        if (dif>=stockRecord.getWeight())
                                        {
                                            pickDetail.setWeight(pickOrder.getLines().get(i).getWeight()+stockRecord.getWeight());
                                        }
                                        else
                                        {
                                            // Example: quantity 10, weight 8, label 5 gives
                                            // needNum 2, so weight becomes exactly 10 and price
                                            // becomes 2. The label still shows 5 taken, but only 2
                                            // is credited.
                                            double needNum=pickDetail.getQuantity()-pickOrder.getLines().get(i).getWeight();
                                            pickOrder.getLines().get(i).setWeight(pickOrder.getLines().get(i).getWeight()+needNum);
                                            stockRecord.setPrice(needNum);
                                        }

                                        // Breaking here credits the label to one line only, even
                                        // if later lines of the same material also need quantity.
                                        scanMatch=true;
                                        lineIndex=i;
                                        break;
                                    }
                                }
                                //条码在用料清单中
                                if (scanMatch)
                                {
                                    // A label is kept only when a line took it, so rejected labels
                                    // never reach the duplicate check or the save.
                                    scannedLabels.add(stockRecord);
                                    //记下所计的用料行, 清空时退回
                                    stockRecord.setStock(lineIndex);
                                }
                                //不在用料清单中
                                else
                                {
                                    MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.error).start();
                                    Toast toast = Toast.makeText(context, new StringBuilder("[").append(stockRecord.getCategory()).append(  "]不在用料清单").toString(),
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                // The adapter is rebuilt even when nothing matched. In that case
                                // lineIndex is -1, the same value the order refresh passes when no
                                // row is highlighted.
                                SubPickAdapter listAdapter=new SubPickAdapter(context,
                                        pickOrder.getLines(),lineIndex);
                                // Rebuilding the adapter shows the new weights; setSelection
                                // scrolls to the credited row.
                                listView.setAdapter(listAdapter);
                                listView.setSelection(lineIndex);


                                //合计数量与已扫数量
                                double total=0;
                                double scan=0;
                                for (int i = 0; i< pickOrder.getLines().size(); i++) {
                                    total+=pickOrder.getLines().get(i).getQuantity();
                                    scan+=pickOrder.getLines().get(i).getWeight();
                                }
                                totalSumText.setText(scan+"");
                                sumText.setText(total+"");
                                // The success sound plays whenever this point is reached,
                                // including after the not-in-list error above.
                                MediaPlayer.create(SUBPickMtrlActivity.this.context, R.raw.success).start();
                                // dialog here is the QMUIDialog passed to this action, not the
                                // progress dialog field, so only the quantity dialog closes.
                                dialog.dismiss();
                            }else{
                                // No quantity typed, so the dialog stays open for input.
                                Toast.makeText(getApplicationContext(),"请填入标签数量", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder1.show();
                    break;

                case 1:
                    // what 1 only clears the barcode field for the next scan; no dialog opens and
                    // nothing is credited.
                    SUBPickMtrlActivity.this.barcodeEdit.setText("");
                    break;
            }
        }
    };

    /**
     * 清空回调
     */
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //更新用料清单
                    barcodeEdit.setText("");
                    // Resets both inputs, the accepted labels and the list and refocuses the work
                    // order; pickOrder itself is not changed here.
                    workOrderEdit.setText("");
                    workOrderEdit.requestFocus();
                    scannedLabels.clear();
                    listView.setAdapter(null);
                    break;
            }
        }
    };
}
