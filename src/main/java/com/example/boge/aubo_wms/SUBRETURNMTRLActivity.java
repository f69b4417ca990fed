/*
 * Runs a handheld screen for returning subcontract material: the user picks a store, scans a
 * storage cell and a work order, then scans labels whose quantities are booked against the work
 * order's material lines, and finally submits everything in one request. Pressing Enter on the
 * work order posts it to GetSUBPpbom. Each label scan, from the Enter key or the query button, is
 * first checked against scannedItems for duplicates and then posted to LabelInfo. The replies go
 * to callback classes that are handed this activity. Three Handlers act on the messages sent to
 * them: one redraws the loaded lines, one opens a quantity dialog for a label record, and one
 * resets the form. The save button serializes returnDocument together with scannedItems and posts
 * them to SaveSubReturnMitrl.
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
import com.example.boge.aubo_wms.adapter.SubTrnAdapter;
import com.example.boge.aubo_wms.model.SubcontractSaveData;
import com.example.boge.aubo_wms.model.PickDetail;
import com.example.boge.aubo_wms.model.PickOrder;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.example.boge.util.AppUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class SUBRETURNMTRLActivity extends AppCompatActivity {

    private EditText workOrderInput;
    private AutoCompleteTextView storeInput;
    private EditText cellInput;
    private EditText barcodeInput;
    private TextView sumView;
    private TextView secondarySumView; // 明细汇总数量显示框
    private ListView listView;
    /**
     * The activity itself, kept so the anonymous listeners and handlers can pass it wherever a
     * Context is needed.
     */
    Context context;
    /**
     * Work-order document whose lines receive the scanned quantities. Going by the matching code
     * below, a line's quantity is the amount required and its weight is the amount returned so
     * far. It stays null until assigned, and the submit button checks for that before reading its
     * lines.
     */
    PickOrder returnDocument;
    /**
     * One progress dialog shared by the three requests built below.
     */
    AlertDialog progressDialog;
    /**
     * Id of the store picked from the dropdown, 0 until a pick is made, and submitted as the
     * order's store. Clearing the store text does not reset it.
     */
    private int storeId = 0 ;
    private String storeName = "" ;
    /**
     * Labels accepted for the shown document, in scan order. A barcode is refused when a record
     * here has the same barcode2. The whole list is submitted as the order's scans.
     */
    private List<StockRecord> scannedItems = new ArrayList<>();
    /**
     * Handler() with no looper binds to the thread that builds the activity, so handleMessage can
     * touch views. Message 0 redraws the lines of returnDocument with no highlighted row, drops
     * all scanned labels and shows the required total.
     */
    Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what  == 0)
            {
                barcodeInput.setText("");
                barcodeInput.requestFocus();
                // Scans belong to the document being shown, so they are dropped when its lines are
                // redrawn; otherwise submit would send labels booked against other lines.
                scannedItems.clear();
                // The third argument is a row index: the scan path passes the matched line here,
                // and -1 is given when no line was matched.
                SubTrnAdapter adapter = new SubTrnAdapter(context, returnDocument.getLines(), -1);
                listView.setAdapter(null);
                listView.setAdapter(adapter);
                // Only the required quantities are summed into sumView. secondarySumView, which
                // shows returned amounts, is left as it was.
                double qtySum = 0;
                for(int i =0; i< returnDocument.getLines().size();i++)
                {
                    qtySum += returnDocument.getLines().get(i).getQuantity();

                }
                AppUtils.setSum(qtySum,"",sumView);
            }
        }
    };
    /**
     * Message 0 carries a StockRecord in obj and opens a dialog to confirm how much of that label
     * is returned. Message 1 only clears the barcode field.
     */
    Handler labelQuantityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 0:{
                    // The barcode field is cleared and refocused before the dialog opens, so the
                    // next scan lands in an empty field.
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();
                    StockRecord item = (StockRecord) msg.obj;
                    final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
                    // The dialog starts with the record's price as the quantity and uses a plain
                    // text keyboard, so the entry is parsed below and the parse can fail.
                    builder.setTitle("标签数量")
                            .setDefaultText(item.getPrice()+"")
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
                                    CharSequence text = builder.getEditText().getText();
                                    Toast toast;
                                    // An empty entry falls through to the toast at the end and
                                    // leaves the dialog open.
                                    if (text != null && text.length() > 0) {
                                        double qty = 0;
                                        try{
                                            // A value that is not a number plays the error sound,
                                            // shows a toast and returns with the dialog still
                                            // open.
                                            qty = Double.parseDouble(text.toString());
                                        }
                                        catch (Exception e){
                                            MediaPlayer.create(context, R.raw.error).start();
                                            Toast.makeText(getApplicationContext(), "输入数量格式错误"+text, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The entered quantity may not exceed the record's weight,
                                        // the label's own amount. A larger value gets a toast and
                                        // the dialog stays open. Example: with label weight 5, an
                                        // entry of 6 is refused and an entry of 4 is accepted.
                                        if(!(qty>item.getWeight()))
                                        {
                                            // Once accepted, both price and weight hold the
                                            // entered amount. Price may be lowered below when the
                                            // line has less room left.
                                            item.setPrice(qty);
                                            item.setWeight(qty);
                                            boolean isMatch = false;
                                            boolean isFind = false;
                                            int curIndex = -1;
                                            // Walks the lines in order and books the label on the
                                            // first line with the same material code that still
                                            // has room. A line with that code but a required
                                            // quantity of 0 or less, or one that is already
                                            // filled, only marks the code as known, and the loop
                                            // moves on.
                                            for(int i = 0; i < returnDocument.getLines().size(); i++)
                                            {

                                                if(returnDocument.getLines().get(i).getCode().equals(item.getCategory()))
                                                {
                                                    if(returnDocument.getLines().get(i).getQuantity()<=0)
                                                        isFind = true;
                                                    else if(returnDocument.getLines().get(i).getQuantity()<=returnDocument.getLines().get(i).getWeight())
                                                    {
                                                        // a later line of the same material may still have room
                                                        isFind = true;
                                                    }
                                                    else {
                                                        isFind = true;
                                                        double required = returnDocument.getLines().get(i).getQuantity();
                                                        double returned = returnDocument.getLines().get(i).getWeight();
                                                        // Room left on the line. Example: quantity 10 and
                                                        // weight 7 give 3, so a scan of 2 fits and raises
                                                        // the weight to 9.
                                                        double outstanding=returnDocument.getLines().get(i).getQuantity()-returnDocument.getLines().get(i).getWeight();
                                                        double scanned = item.getPrice();//本次扫码量
                                                        PickDetail doc =returnDocument.getLines().get(i);
                                                        if( outstanding>=scanned)
                                                        {

                                                            doc.setWeight(returnDocument.getLines().get(i).getWeight()+item.getPrice());
                                                        }
                                                        else
                                                        {
                                                            // The scan is larger than the room, so the line is
                                                            // filled exactly and the label's price is cut to the
                                                            // amount booked. Example: quantity 10, weight 7 and
                                                            // scan 5 give a line weight of 10 and a price of 3,
                                                            // while the label's weight stays 5.
                                                            double remainTo = doc.getQuantity()-returnDocument.getLines().get(i).getWeight();
                                                            doc.setWeight(returnDocument.getLines().get(i).getWeight()+remainTo);
                                                            item.setPrice(remainTo);
                                                        }
                                                        // isMatch and curIndex are set only here, and the
                                                        // break ends the search, so one label is booked on
                                                        // at most one line.
                                                        isMatch = true;
                                                        curIndex = i;
                                                        break;
                                                    }
                                                }
                                            }
                                            // There are three outcomes. The label is booked on a
                                            // line; or its code is known but every line with it is
                                            // full or zero; or the code is not on the document at
                                            // all. The last two sound an error, show a centred
                                            // toast and keep the dialog open without adding the
                                            // label.
                                            if (isFind)
                                            {
                                                if(isMatch)
                                                {
                                                    // Only a booked label joins scannedItems, and that
                                                    // is what later blocks a rescan of the same barcode.
                                                    scannedItems.add(item);
                                                    Log.d("Tag",scannedItems.get(0).getName());
                                                }
                                                else{
                                                    MediaPlayer.create(context, R.raw.error).start();
                                                    toast = Toast.makeText(context,AppUtils.startBuilder("[").append(item.getCategory()).append("]已满足数量").toString(),Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER,0,0);
                                                    toast.show();
                                                    return;
                                                }
                                            }
                                            else
                                            {
                                                MediaPlayer.create(context, R.raw.error).start();
                                                toast = Toast.makeText(context,AppUtils.startBuilder("[").append(item.getCategory()).append("]不在用料清单").toString(),Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER,0,0);
                                                toast.show();
                                                return;
                                            }
                                            // The list is rebuilt with the booked line passed as
                                            // the row index, and it scrolls to that line.
                                            SubTrnAdapter adapter = new SubTrnAdapter(context, returnDocument.getLines(), curIndex);
                                            listView.setAdapter(adapter);
                                            listView.setSelection(curIndex);


                                            double qtySum = 0;
                                            double weightSum = 0;
                                            // Both totals are summed over every line, quantity for
                                            // required and weight for returned. Example: lines of
                                            // 10/9 and 4/0 show 14 and 9.
                                            for(int j =0; j< returnDocument.getLines().size();j++)
                                            {
                                                qtySum += returnDocument.getLines().get(j).getQuantity();
                                                weightSum += returnDocument.getLines().get(j).getWeight();
                                            }
                                            AppUtils.setSum(weightSum,"",secondarySumView);
                                            AppUtils.setSum(qtySum,"",sumView);
                                            MediaPlayer.create(context, R.raw.success).start();
                                            // The dialog closes only on this success path. Every
                                            // other path returns or shows a toast with the dialog
                                            // still open.
                                            dialog.dismiss();
                                            return;
                                        }
                                        else{
                                            toast = Toast.makeText(getApplicationContext(), "输入数量大于标签数量"+text, Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        toast = Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT);
                                    }
                                    toast.show();
                                }
                            }).show();
                    break;
                }
                // Message 1 only empties the barcode field and leaves focus and lists as they are.
                case 1:{
                    barcodeInput.setText("");
                    break;
                }
            }
        }
    };
    /**
     * Message 0 resets the form for a new work order: fields, scanned labels and the list are
     * emptied, and focus returns to the store field. returnDocument, storeId and storeName keep
     * their values.
     */
    Handler clearHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what  == 0)
            {
                barcodeInput.setText("");
                workOrderInput.setText("");
                storeInput.requestFocus();
                scannedItems.clear();
                listView.setAdapter(null);
                storeInput.setText("");
                cellInput.setText("");
            }
        }
    };

    // Escapes a value so it can be placed inside a JSON string literal
    private static String escapeJson(String value) {
        // A null value returns null, which StringBuilder.append then writes as the four letters
        // null.
        if (value == null) {
            return null;
        }
        // Copies each character, giving quotes, backslashes and the newline, carriage return and
        // tab controls their short JSON escapes. Example: the characters a, quote, b come out as
        // a, backslash, quote, b.
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '"':
                    escaped.append("\\\"");
                    break;
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                case '\t':
                    escaped.append("\\t");
                    break;
                default:
                    // Any other control character below 0x20 becomes a backslash-u escape with
                    // four lowercase hex digits; for example, 0x1F turns into backslash-u001f.
                    if (ch < 0x20) {
                        escaped.append(String.format("\\u%04x", (int) ch));
                    } else {
                        escaped.append(ch);
                    }
            }
        }
        return escaped.toString();
    }

    /**
     * Finds the views and wires the store dropdown and the key and click listeners. No network
     * call is made until the user presses Enter or a button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subreturnmtrl);
        context = this;
        progressDialog = new SpotsDialog(SUBRETURNMTRLActivity.this, "正在请求,请稍后...");

        workOrderInput = findViewById(R.id.txt_workorder);
        storeInput = findViewById(R.id.txt_store);
        cellInput = findViewById(R.id.txt_cell);
        barcodeInput = findViewById(R.id.txt_barcode);
        sumView = findViewById(R.id.txt_sum);
        secondarySumView = findViewById(R.id.txt_sum1);
        listView = findViewById(R.id.listview);


        storeInput.requestFocus();

        // 初始化仓库下拉框
        StoreAdapter adp = new StoreAdapter(context, AppConfig.orgList);
        // Store choices come from AppConfig.orgList, and the old adapter is detached before the
        // new one is set.
        storeInput.setAdapter(null);
        storeInput.setAdapter(adp);
        storeInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,      long id) {
                // The chosen row's view tag must be an OrgInfo, or this cast throws. Its id
                // becomes storeId and its code becomes storeName.
                OrgInfo org = (OrgInfo) view.getTag();
                storeId = org.getOrgId() ;// 获取仓库号
                storeName = org.getOrgCode();//仓库名称
                // The store id, as text, and the org name are also written into the static fields
                // LoginActivity.userName and LoginActivity.sessionToken.
                LoginActivity.userName = String.valueOf(storeId);

                LoginActivity.sessionToken = org.getOrgName();
                // Focus moves on to the work order field, the next step of the flow.
                workOrderInput.requestFocus();
            }

        });
        //校验表头字段获取主工单
        workOrderInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only the key-down of Enter acts, so one press does not send two requests, one
                // for down and one for up.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction()==KeyEvent.ACTION_DOWN) {
                    // Checks run in screen order: store, then cell, then work order. The first
                    // empty one gets focus and a toast, and the key is consumed.
                    if (AppUtils.textEquals(storeInput,""))
                    {
                        storeInput.requestFocus();
                        AppUtils.showToast(context,"请选择仓库",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }
                    else if(cellInput.getText().toString().equals(""))
                    {
                        cellInput.requestFocus();
                        AppUtils.showToast(context,"请扫描仓位",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }
                    String workOrder = workOrderInput.getText().toString();
                    if(!workOrder.equals(""))
                    {
                        // Posts the work order number to GetSUBPpbom, and ReturnMtrlQueryCallback
                        // handles the reply.
                        String url = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/SUBRETURNMTRL/GetSUBPpbom");
                        OkHttpClient httpClient = new OkHttpClient();
                        final OkHttpClient.Builder builder = new OkHttpClient.Builder(httpClient);
                        // Five-minute limits on connect, write and read keep a slow server reply
                        // from failing the call early.
                        builder.connectTimeout(5, TimeUnit.MINUTES);
                        builder.writeTimeout(5, TimeUnit.MINUTES);
                        builder.readTimeout(5, TimeUnit.MINUTES);
                        // With retries off, OkHttp does not resend the POST after a connection
                        // failure, so the failure reaches the callback once.
                        builder.retryOnConnectionFailure(false);
                        httpClient = new OkHttpClient(builder);
                        MediaType JSON = MediaType.parse("application/json");
                        // The JSON body is built by hand, so the work order and password pass
                        // through escapeJson to stop quotes or backslashes in them from breaking
                        // the string.
                        StringBuilder data = AppUtils.startBuilder("{ \"FBillNo\": \"",escapeJson(workOrder),"\", \"userid\":\"");
                        data.append(AppConfig.userId);
                        data.append("\", "+ "\"user\": "+"\"");
                        data.append(AppConfig.userName);
                        data.append("\",\"pass\": \"");
                        data.append(escapeJson(AppConfig.password));
                        data.append("\",\"org\":");
                        AppUtils.appendOrg(AppConfig.orgInfo,data,"," + "\"OrgNumber\": \"");
                        RequestBody requestBody = AppUtils.buildBody(AppConfig.orgInfo,data,"\"}",JSON);
                        // Each request carries the same fixed session cookie header.
                        Call call = httpClient.newCall(AppUtils.buildRequest(url,"POST",requestBody,"Cookie", "ASP.NET_SessionId=SESSION_ID"));
                        ReturnMtrlQueryCallback querycallback = new ReturnMtrlQueryCallback(SUBRETURNMTRLActivity.this);
                        call.enqueue(querycallback);
                        // Returning true consumes the Enter key so the field does not handle it
                        // again.
                        return true;
                    } else {
                        workOrderInput.requestFocus();
                        AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }
                }
                // Other keys return false and reach the field's normal handling.
                return false;
            }
        });
        //扫标签
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String workOrder = workOrderInput.getText().toString();
                    String barcode = barcodeInput.getText().toString();
                    if (AppUtils.textEquals(storeInput,""))
                    {
                        storeInput.requestFocus();
                        AppUtils.showToast(context,"请选择仓库",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }
                    else if(cellInput.getText().toString().equals(""))
                    {
                        cellInput.requestFocus();
                        AppUtils.showToast(context,"请扫描仓位",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }

                    else if (workOrder.equals("")) {
                        workOrderInput.requestFocus();
                        AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return true;
                    }
                    else if (!barcode.equals(""))
                    {
                        // A barcode already in scannedItems is refused here, before any request,
                        // with the error sound and a toast. The comparison is exact string
                        // equality.
                        for (int i = 0; i < scannedItems.size(); i++) {
                            if (scannedItems.get(i).getBarcode2().equals(barcode)) {
                                MediaPlayer.create(context, R.raw.error).start();
                                Toast toast = AppUtils.makeToast("[", barcode, "]重复扫码", context, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                                barcodeInput.setText("");
                                return true;
                            }
                        }
                        // An unseen label is looked up at LabelInfo, and ReturnMtrlLabelCallback
                        // handles the reply.
                        String url = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/SUBRETURNMTRL/LabelInfo");
                        OkHttpClient httpClient = new OkHttpClient();
                        final OkHttpClient.Builder builder = new OkHttpClient.Builder(httpClient);
                        builder.connectTimeout(5, TimeUnit.MINUTES);
                        builder.writeTimeout(5, TimeUnit.MINUTES);
                        builder.readTimeout(5, TimeUnit.MINUTES);
                        builder.retryOnConnectionFailure(false);
                        httpClient = new OkHttpClient(builder);
                        MediaType JSON = MediaType.parse("application/json");
                        StringBuilder data = AppUtils.startBuilder("{ \"label\": \"",escapeJson(barcode),"\", \"userid\":\"");
                        data.append(AppConfig.userId);
                        data.append("\", "+ "\"user\": "+"\"");
                        data.append(AppConfig.userName);
                        data.append("\",\"pass\": \"");
                        data.append(escapeJson(AppConfig.password));
                        data.append("\",\"org\":");
                        AppUtils.appendOrg(AppConfig.orgInfo,data,"," + "\"OrgNumber\": \"");
                        RequestBody requestBody = AppUtils.buildBody(AppConfig.orgInfo,data,"\"}",JSON);
                        Call call = httpClient.newCall(AppUtils.buildRequest(url,"POST",requestBody,"Cookie", "ASP.NET_SessionId=SESSION_ID"));
                        ReturnMtrlLabelCallback savecallback = new ReturnMtrlLabelCallback(SUBRETURNMTRLActivity.this);
                        call.enqueue(savecallback);
                        return true;
                    }
                    else {
                        barcodeInput.requestFocus();
                        AppUtils.showToast(context,"请扫描条码",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                        return  true;
                    }
                }
                return false;
            }
        });

        //退出
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提交
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a store, a cell, a loaded work order with at least one line, and at
                // least one scanned label, checked in that order. The first failure focuses a
                // field and shows a toast.
                if (AppUtils.textEquals(storeInput,""))
                {
                    storeInput.requestFocus();
                    AppUtils.showToast(context,"请选择仓库",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }
                else if(cellInput.getText().toString().equals(""))
                {
                    cellInput.requestFocus();
                    AppUtils.showToast(context,"请扫描仓位",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }
                else if (returnDocument ==null || returnDocument.getLines().size() == 0 )
                {
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return ;
                }
                else if (scannedItems.size()==0 )
                {
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context,"请扫描条码",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return ;
                }
                else {
                    //开始先实例化一个对象
                    SubcontractSaveData order = new SubcontractSaveData();
                    // Credentials, organisation, cell and storeId are copied into the save object.
                    // storeId is the value from the last dropdown pick.
                    order.setUser(AppUtils.concat(new StringBuilder(), AppConfig.userName, ""));
                    String pwd = AppConfig.password;
                    order.setPass(pwd);
                    order.setUserid(AppUtils.concat(new StringBuilder(), AppConfig.userId, ""));
                    order.setOrg(AppConfig.orgInfo.getOrgId());
                    order.setOrgNumber(AppConfig.orgInfo.getNumber());
                    order.setCell(cellInput.getText().toString());
                    order.setStore(storeId);
                    returnDocument.getOrderType();
                    returnDocument.getUpdater();
                    returnDocument.getCustomer();
                    returnDocument.getRemark();
                    returnDocument.getDocType();
                    returnDocument.getTotalCount();
                    returnDocument.getAddress();
                    returnDocument.getLineCount();
                    returnDocument.getReceiver();
                    returnDocument.getDate();
                    returnDocument.getPageIndex();
                    returnDocument.getPageSize();
                    returnDocument.getWarehouse();
                    returnDocument.getLines();
                    returnDocument.getCreator();
                    // The whole document, with the returned weights booked on its lines, is sent
                    // together with the list of accepted labels.
                    order.setOrder(returnDocument);
                    order.setScans(scannedItems);
                    progressDialog.show();
                    // fastjson turns the whole save object into JSON, so this path needs no manual
                    // escaping.
                    String content = com.alibaba.fastjson.JSON.toJSONString(order);
                    Log.d("Tag", content);
                    String url = AppUtils.concat(new StringBuilder(), AppConfig.baseUrl, "/api/SUBRETURNMTRL/SaveSubReturnMitrl");
                    OkHttpClient client = new OkHttpClient();
                    final OkHttpClient.Builder build = new OkHttpClient.Builder(client);
                    build.connectTimeout(5, TimeUnit.MINUTES);
                    build.writeTimeout(5, TimeUnit.MINUTES);

                    build.readTimeout(5, TimeUnit.MINUTES);
                    build.retryOnConnectionFailure(false);
                    client = new OkHttpClient(build);

                    // Posts the JSON to SaveSubReturnMitrl with the same timeouts, no retry and
                    // fixed cookie as the lookups. ReturnMtrlSubmitCallback handles the reply.
                    Call call = client.newCall(AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"), content), "Cookie", "ASP.NET_SessionId=SESSION_ID"));
                    ReturnMtrlSubmitCallback querycallback = new ReturnMtrlSubmitCallback(SUBRETURNMTRLActivity.this);
                    call.enqueue(querycallback);
                    return;
                }
            }
        });

        //清除
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties the scans, the list, the store text and the cell, but keeps the
                // work order text, returnDocument and storeId. The store check at the start of
                // scan and submit then stops them until a store is entered again.
                scannedItems.clear();
                listView.setAdapter(null);
                storeInput.setText("");
                cellInput.setText("");
            }
        });

        //查询
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same checks and the same LabelInfo lookup as pressing Enter in the
                // barcode field, for the barcode typed there.
                String workOrder = workOrderInput.getText().toString();
                String barcode = barcodeInput.getText().toString();
                if (AppUtils.textEquals(storeInput,""))
                {
                    storeInput.requestFocus();
                    AppUtils.showToast(context,"请选择仓库",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }
                else if(cellInput.getText().toString().equals(""))
                {
                    cellInput.requestFocus();
                    AppUtils.showToast(context,"请扫描仓位",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }

                else if (workOrder.equals("")) {
                    workOrderInput.requestFocus();
                    AppUtils.showToast(context,"请扫描工单",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return ;
                }
                else if (!barcode.equals(""))
                {
                    for (int i = 0; i < scannedItems.size(); i++) {
                        if (scannedItems.get(i).getBarcode2().equals(barcode)) {
                            MediaPlayer.create(context, R.raw.error).start();
                            Toast toast = AppUtils.makeToast("[", barcode, "]重复扫码", context, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            barcodeInput.setText("");
                            return ;
                        }
                    }
                    String url = AppUtils.concat(AppUtils.showAndStart(progressDialog), AppConfig.baseUrl, "/api/SUBRETURNMTRL/LabelInfo");
                    OkHttpClient httpClient = new OkHttpClient();
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder(httpClient);
                    builder.connectTimeout(5, TimeUnit.MINUTES);
                    builder.writeTimeout(5, TimeUnit.MINUTES);
                    builder.readTimeout(5, TimeUnit.MINUTES);
                    builder.retryOnConnectionFailure(false);
                    httpClient = new OkHttpClient(builder);
                    MediaType JSON = MediaType.parse("application/json");
                    StringBuilder data = AppUtils.startBuilder("{ \"label\": \"",escapeJson(barcode),"\", \"userid\":\"");
                    data.append(AppConfig.userId);
                    data.append("\", "+ "\"user\": "+"\"");
                    data.append(AppConfig.userName);
                    data.append("\",\"pass\": \"");
                    data.append(escapeJson(AppConfig.password));
                    data.append("\",\"org\":");
                    AppUtils.appendOrg(AppConfig.orgInfo,data,"," + "\"OrgNumber\": \"");
                    RequestBody requestBody = AppUtils.buildBody(AppConfig.orgInfo,data,"\"}",JSON);
                    Call call = httpClient.newCall(AppUtils.buildRequest(url,"POST",requestBody,"Cookie", "ASP.NET_SessionId=SESSION_ID"));
                    ReturnMtrlLabelCallback savecallback = new ReturnMtrlLabelCallback(SUBRETURNMTRLActivity.this);
                    call.enqueue(savecallback);
                    return ;
                }
                else {
                    barcodeInput.requestFocus();
                    AppUtils.showToast(context,"请扫描条码",Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return  ;
                }
            }

        });

        // Long-pressing a row opens PRDPickMtrlDetailActivity with that line's material code as
        // the Code extra. position indexes returnDocument's lines directly, which is the order the
        // adapter was given.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.putExtra("Code",returnDocument.getLines().get(position).getCode());
                i.setClass(context, PRDPickMtrlDetailActivity.class);
                context.startActivity(i);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

    }
}
