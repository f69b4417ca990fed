/*
 * An Android screen for scanning a work order and material labels, entering a quantity for each
 * label, and posting the result to a server. Pressing Enter in the work-order field posts it to
 * GetSUBPpbom. Enter in the barcode field, or the query button, first rejects blank or repeated
 * barcodes and then posts the label to LabelInfo. Each request hands its response to a callback
 * object that is given this activity. The three handlers run on the main thread and update the
 * shared `order` and `scannedItems`. The save button sends both to SaveSubReturnMitrl as one
 * fastjson document.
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
import com.example.boge.aubo_wms.adapter.PrdFeedListAdapter;
import com.example.boge.aubo_wms.model.SubcontractSaveData;
import com.example.boge.aubo_wms.model.PickDetail;
import com.example.boge.aubo_wms.model.PickOrder;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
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

public class SUBFEEDMTRLActivity extends AppCompatActivity {

    Context context;
    AlertDialog loadingDialog;

    /**
     * Read by the save button, refreshSumHandler and the quantity dialog, none of which create it,
     * so it must be set before they run. The save button treats null or an empty line list as no
     * work order scanned.
     */
    PickOrder order;
    /**
     * Labels accepted through the quantity dialog, in scan order. The list view's adapter is built
     * on this list, the repeat check compares each entry's getBarcode2() with the scanned text,
     * and save sends it as the scans.
     */
    private List<StockRecord> scannedItems = new ArrayList<>();

    private ListView listView;
    private EditText workOrderInput;
    private EditText barcodeInput;
    private TextView sumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfeedmtrl);

        context=this;
        // The same dialog is shown before each of the three requests this activity sends.
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");

        workOrderInput= findViewById(R.id.txt_workorder);
        barcodeInput= findViewById(R.id.txt_barcode);
        sumText= findViewById(R.id.txt_sum);
        listView= findViewById(R.id.listview);

        // Focus starts on the work-order field, so the first scan lands there.
        workOrderInput.requestFocus();

        workOrderInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so one press sends one request, not a second on
                // key-up. Other keys return false and reach the EditText as normal typing.
                if ((KeyEvent.KEYCODE_ENTER == keyCode)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    String workOrder = workOrderInput.getText().toString();
                    // A blank work order sends nothing. Returning true still consumes the Enter
                    // press.
                    if (workOrder.equals("")) {
                        workOrderInput.requestFocus();
                        Toast toast = Toast.makeText(context, "请扫描工单", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;

                    }

                    loadingDialog.show();
                    String url = AppConfig.baseUrl +
                            "/api/SUBFEEDMTRL/GetSUBPpbom";
                    OkHttpClient httpClient = new OkHttpClient();
                    // A new client is built for every press. The five-minute timeouts and disabled
                    // connection retry mean a failed connect is reported once, not repeated as a
                    // second POST.
                    OkHttpClient httpclient = httpClient.newBuilder()
                            //设置超时时间
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .retryOnConnectionFailure(false)
                            .build();
                    MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

                    // The JSON is built by hand. String values pass through escapeJson, so a work
                    // order a"b is sent as "FBillNo": "a\"b". `org` is written bare as a number
                    // and OrgNumber is quoted without escaping.
                    StringBuilder sb = new StringBuilder();
                    sb.append( "{ \"FBillNo\": \"");
                    sb.append(escapeJson(workOrder));
                    sb.append("\", ");
                    sb.append("\"userid\":\"");
                    sb.append(escapeJson(AppConfig.userId));
                    sb.append("\",");
                    sb.append(" \"user\": ");
                    sb.append("\"");
                    sb.append(escapeJson(AppConfig.userName));
                    sb.append("\",");
                    sb.append("\"pass\": \"");
                    sb.append(escapeJson(AppConfig.password));
                    sb.append("\",");

                    sb.append("\"org\":");
                    // Not quoted, so whatever getOrgId() prints must itself be a valid JSON number
                    // for the body to parse.
                    sb.append(AppConfig.orgInfo.getOrgId());
                    sb.append(",");
                    sb.append("\"OrgNumber\": ");

                    sb.append("\"");
                    sb.append(AppConfig.orgInfo.getNumber());
                    sb.append("\"}");


                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, sb.toString());

                    Request request = new Request.Builder()
                            .url(url)
                            .method("POST", body)
                            .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")
                            .build();
                    // enqueue returns at once and runs the POST on an OkHttp worker thread. The
                    // response goes to the callback, which holds this activity.
                    Call call = httpclient.newCall(request);
                    call.enqueue(new SubFeedMtrlQueryCallback(SUBFEEDMTRLActivity.this));

                    // Consuming the Enter stops the EditText from also handling it.
                    return true;
                }
                return false;
            }
        });

        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_ENTER == keyCode)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // A label needs a work order as well, so both fields are checked, with the
                    // work order first.
                    String workOrder = workOrderInput.getText().toString();
                    String barcode = barcodeInput.getText().toString();
                    if (workOrder.equals("")) {
                        workOrderInput.requestFocus();
                        Toast toast = Toast.makeText(context, "请扫描工单", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    }
                    if (barcode.equals("")) {
                        barcodeInput.requestFocus();
                        Toast toast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    }
                    // Linear check of the scans so far. On a match, the error sound plays, the
                    // barcode field is cleared and no request is sent, so each getBarcode2() value
                    // can be accepted only once.
                    for (int i = 0; i < scannedItems.size(); i++){
                        if(scannedItems.get(i).getBarcode2().equals(barcode)){
                            MediaPlayer media = MediaPlayer.create(context, R.raw.error);
                            media.start();
                            Toast toast = Toast.makeText(context, "["+barcode+"]重复扫码", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            barcodeInput.setText("");
                            return true;
                        }
                    }

                    loadingDialog.show();
                    String url = AppConfig.baseUrl +
                            "/api/SUBFEEDMTRL/LabelInfo";
                    OkHttpClient httpClient = new OkHttpClient();
                    OkHttpClient httpclient = httpClient.newBuilder()
                            //设置超时时间
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .retryOnConnectionFailure(false)
                            .build();
                    MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

                    StringBuilder sb = new StringBuilder();
                    // The same body as the work-order request, except that the scanned text goes
                    // under "label" in place of "FBillNo".
                    sb.append( "{ \"label\": \"");
                    sb.append(escapeJson(barcode));
                    sb.append("\", ");
                    sb.append("\"userid\":\"");
                    sb.append(escapeJson(AppConfig.userId));
                    sb.append("\",");
                    sb.append(" \"user\": ");
                    sb.append("\"");
                    sb.append(escapeJson(AppConfig.userName));
                    sb.append("\",");
                    sb.append("\"pass\": \"");
                    sb.append(escapeJson(AppConfig.password));
                    sb.append("\",");

                    sb.append("\"org\":");
                    sb.append(AppConfig.orgInfo.getOrgId());
                    sb.append(",");
                    sb.append("\"OrgNumber\": ");

                    sb.append("\"");
                    sb.append(AppConfig.orgInfo.getNumber());
                    sb.append("\"}");

                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, sb.toString());

                    Request request = new Request.Builder()
                            .url(url)
                            .method("POST", body)
                            .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")
                            .build();
                    Call call = httpclient.newCall(request);
                    // The Enter path and the query button both use LabelCallback, so both lead to
                    // the same response handling.
                    call.enqueue(new LabelCallback(SUBFEEDMTRLActivity.this));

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

        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires a work order with at least one line and at least one accepted
                // scan. Otherwise a toast is shown and nothing is sent.
                if(order==null||order.getLines().size()==0){
                    workOrderInput.requestFocus();
                    Toast toast = Toast.makeText(context, "请扫描工单", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if(scannedItems.size()==0){
                    workOrderInput.requestFocus();
                    Toast toast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                SubcontractSaveData record = new SubcontractSaveData();
                // Appending "" turns a null user name or id into the text "null" rather than
                // failing.
                String userName = AppConfig.userName + "";
                String password = AppConfig.password;
                String userId = AppConfig.userId + "";
                record.setUser(userName);
                record.setPass(password);
                record.setUserid(userId);
                record.setOrg(AppConfig.orgInfo.getOrgId());
                record.setOrgNumber(AppConfig.orgInfo.getNumber());
                order.getOrderType();
                order.getOrderNumber();
                order.getDate();
                order.getCustomer();
                order.getWarehouse();
                order.getRemark();
                order.getDocType();
                order.getLineCount();
                order.getAddress();
                order.getReceiver();
                order.getDepartment();
                order.getStockOrg();
                order.getCreator();
                order.getAuditor();
                order.getLines();
                order.getTotalCount();
                // The order, with any weights and lines added by the quantity dialog, and the scan
                // list are attached to the record that is serialized below.
                record.setOrder(order);
                record.setScans(scannedItems);


                loadingDialog.show();
                // The body is fastjson's serialization of the SubcontractSaveData created above.
                String s = JSON.toJSONString(record);
                // The full serialized body is written to the debug log under the tag "Tag".
                Log.d("Tag",s);
                String url = AppConfig.baseUrl + "/api/SUBFEEDMTRL/SaveSubReturnMitrl";
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient httpclient = httpClient.newBuilder()
                        //设置超时时间
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .retryOnConnectionFailure(false)
                        .build();

                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON,s);
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")
                        .build();
                Call call = httpclient.newCall(request);
                // SubFeedMtrlCallback receives the save response. This listener does not clear any
                // state itself.
                call.enqueue(new SubFeedMtrlCallback(SUBFEEDMTRLActivity.this));

            }
        });

        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the scans and empties the list view. The order's line weights and the sum
                // text keep the amounts added by earlier scans.
                scannedItems.clear();
                listView.setAdapter(null);
            }
        });

        // Does the same checks and LabelInfo request as Enter in the barcode field, triggered by a
        // button instead of a key.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String workOrder = workOrderInput.getText().toString();
                String barcode = barcodeInput.getText().toString();
                if (workOrder.equals("")) {
                    workOrderInput.requestFocus();
                    Toast toast = Toast.makeText(context, "请扫描工单", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (barcode.equals("")) {
                    barcodeInput.requestFocus();
                    Toast toast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The same repeat-barcode rule as the Enter path: a match plays the error sound,
                // clears the field and sends nothing.
                for (int i = 0; i < scannedItems.size(); i++){
                    if(scannedItems.get(i).getBarcode2().equals(barcode)){

                        MediaPlayer media = MediaPlayer.create(context, R.raw.error);
                        media.start();
                        Toast toast = Toast.makeText(context, "["+barcode+"]重复扫码", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        barcodeInput.setText("");
                        return;
                    }
                }

                loadingDialog.show();
                String url = AppConfig.baseUrl +
                        "/api/SUBFEEDMTRL/LabelInfo";
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient httpclient = httpClient.newBuilder()
                        //设置超时时间
                        .connectTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .retryOnConnectionFailure(false)
                        .build();
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

                StringBuilder sb = new StringBuilder();
                sb.append( "{ \"label\": \"");
                sb.append(escapeJson(barcode));
                sb.append("\", ");
                sb.append("\"userid\":\"");
                sb.append(escapeJson(AppConfig.userId));
                sb.append("\",");
                sb.append(" \"user\": ");
                sb.append("\"");
                sb.append(escapeJson(AppConfig.userName));
                sb.append("\",");
                sb.append("\"pass\": \"");
                sb.append(escapeJson(AppConfig.password));
                sb.append("\",");

                sb.append("\"org\":");
                sb.append(AppConfig.orgInfo.getOrgId());
                sb.append(",");
                sb.append("\"OrgNumber\": ");

                sb.append("\"");
                sb.append(AppConfig.orgInfo.getNumber());
                sb.append("\"}");

                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, sb.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")
                        .build();
                Call call = httpclient.newCall(request);
                call.enqueue(new LabelCallback(SUBFEEDMTRLActivity.this));


            }
        });


        // `position` indexes scannedItems, because the adapter set in labelQuantityHandler is
        // built on that list.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list shows the scans, so the long-pressed scan's material code is passed on
                // under the extra "Code".
                intent.putExtra("Code",scannedItems.get(position).getCategory());
                intent.setClass(context, PRDPickMtrlDetailActivity.class);
                context.startActivity(intent);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    // Escapes backslashes and quotes so a value can sit inside a JSON string literal
    private static String escapeJson(Object value) {
        // String.valueOf turns null into the text "null", so a null field is sent as the string
        // "null".
        String text = String.valueOf(value);
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would itself be doubled. Example: a"b\c becomes a\"b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Created with the no-argument Handler while the activity is built on the main thread, so
     * messages are handled there and may touch views. Only what == 0 acts: it clears and refocuses
     * the barcode field, empties the scans, and shows the total of order line quantities.
     */
    Handler refreshSumHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                barcodeInput.setText("");
                barcodeInput.requestFocus();
                scannedItems.clear();
                scannedItems.clear();
                double c=0;
                // Sums getQuantity over the order lines, so `order` must be set. Example:
                // quantities 2 and 3.5 show "5.5".
                for (int i = 0; i < order.getLines().size(); i++) {
                    PickDetail line = order.getLines().get(i);
                    c+=line.getQuantity();
                }
                sumText.setText(c + "");

            }
        }
    };

    /**
     * what == 0 expects a StockRecord in msg.obj and opens a quantity dialog for it. what == 1
     * only clears the barcode field. Any other value is ignored.
     */
    Handler labelQuantityHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();
                    StockRecord label = (StockRecord) msg.obj;

                    final QMUIDialog.EditTextDialogBuilder dialogBuilder = new QMUIDialog.EditTextDialogBuilder(context);
                    dialogBuilder.setTitle("标签数量");
                    // The label's weight is pre-filled, so pressing 确定 at once accepts the full
                    // label amount.
                    dialogBuilder.setDefaultText(label.getWeight()+"");
                    // Plain text input accepts any characters, so the parse below is what rejects
                    // non-numbers.
                    dialogBuilder.setInputType(InputType.TYPE_CLASS_TEXT);
                    dialogBuilder.addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = dialogBuilder.getEditText().getText();
                            // Empty input shows a toast and leaves the dialog open. Only the
                            // success path dismisses it.
                            if (null != text && text.length() > 0) {
                                double tempweight = 0;
                                try {
                                    // Text that does not parse is refused with the error sound,
                                    // and the dialog stays open for another try.
                                    tempweight = Double.parseDouble(text.toString());
                                } catch (Exception e) {
                                    MediaPlayer.create(context, R.raw.error).start();
                                    Toast.makeText(getApplicationContext(), "输入数量格式错误"+text, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The entered amount cannot exceed the label's weight. Example:
                                // with weight 10, entering 12 is refused and entering 7 is
                                // accepted, and the label then carries 7.
                                if (tempweight > label.getWeight()) {
                                    Toast.makeText(getApplicationContext(), "输入数量大于标签数量"+text, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The label is updated before it is stored, so the list and the
                                // sum below use the entered amount.
                                label.setWeight(tempweight);

                                boolean contains = false;
                                // Adds the amount to every line whose code equals the label's
                                // category, so if two lines share a code, both grow. Example: line
                                // M1 at 3, entering 2, becomes 5.
                                for (int i = 0; i < order.getLines().size(); i++) {
                                    if(order.getLines().get(i).getCode().equals(label.getCategory())){
                                        order.getLines().get(i).setWeight(order.getLines().get(i).getWeight()+tempweight);
                                        contains = true;
                                    }

                                }
                                // The label is appended either way. The branch only decides
                                // whether a new order line is created.
                                if(contains)
                                scannedItems.add(label);
                                else {
                                    scannedItems.add(label);
                                    // A category not on the order gets a new line that copies
                                    // location, lot, warehouse, barcode, status, batch, unit and
                                    // spec from the first line. The order must therefore already
                                    // hold at least one line, or get(0) throws.
                                    PickDetail pickDetail = new PickDetail();
                                    pickDetail.setCode(label.getCategory());
                                    pickDetail.setName(label.getName());
                                    String batch =label.getLot();
                                    pickDetail.setLocation(order.getLines().get(0).getLocation());
                                    pickDetail.setLot(order.getLines().get(0).getLot());
                                    pickDetail.setWarehouse(order.getLines().get(0).getWarehouse());
                                    pickDetail.setBarcode(order.getLines().get(0).getBarcode());
                                    pickDetail.setStatus(order.getLines().get(0).getStatus());

                                    pickDetail.setBatch(order.getLines().get(0).getBatch());
                                    pickDetail.setUnit(order.getLines().get(0).getUnit());
                                    pickDetail.setSpec(order.getLines().get(0).getSpec());
                                    pickDetail.setLot(order.getLines().get(0).getLot());


                                    // Weight and quantity both start at the entered amount, so
                                    // refreshSumHandler's quantity total includes lines added
                                    // here.
                                    pickDetail.setWeight(tempweight);
                                    pickDetail.setQuantity(tempweight);

                                    order.getLines().add(pickDetail);

                                }

                                // A new adapter is set after each accepted label, so the list
                                // shows the updated scans.
                                PrdFeedListAdapter adapter = new PrdFeedListAdapter(context, scannedItems);
                                listView.setAdapter(adapter);
                                // The sum here is the total of scan weights, not of order line
                                // quantities as in refreshSumHandler. Example: scans of 7 and 2.5
                                // show "9.5".
                                double c = 0;
                                for (int i = 0; i < scannedItems.size(); i++) {
                                    c += scannedItems.get(i).getWeight();
                                }
                                sumText.setText(c + "");

                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    dialogBuilder.show();
                    break;
                // Only clears the barcode field, leaving the scans and the order unchanged.
                case 1:
                    barcodeInput.setText("");
                    break;
            }
        }
    };

    /**
     * Same main-thread binding as the other handlers. what == 0 clears both fields, the scans and
     * the list, and returns focus to the work order. `order` and the sum text are left unchanged.
     */
    Handler resetHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==0){
                barcodeInput.setText("");
                workOrderInput.setText("");
                workOrderInput.requestFocus();
                scannedItems.clear();
                listView.setAdapter(null);
            }
        }
    };
}
