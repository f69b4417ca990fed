/*
 * Runs a stock-count screen. A scanned label is looked up on the server, the operator confirms a
 * counted quantity in a dialog, and each confirmed record joins scannedItems, which feeds the list
 * view and both totals. A lookup starts from either the query button or Enter in the barcode
 * field. Both paths reject a blank field or a label already in the list, then post the label with
 * the AppConfig user and org to LabelInfo, and the reply goes to InventoryLabelCallback. The save
 * button posts the whole list to SaveInventory, and the two handlers let queued messages change
 * the views on the main thread.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.boge.util.AppUtils;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.example.boge.aubo_wms.adapter.InventoryAdapter;
import com.example.boge.aubo_wms.model.InventorySaveData;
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
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class InventoryActivity extends AppCompatActivity {
    /**
     * Holds only records accepted in the quantity dialog. The adapter, both totals, both duplicate
     * checks and the save body all read this one list, so after any change the adapter and sums
     * must be reset to match it.
     */
    private  List<StockRecord> scannedItems = new ArrayList<>();
    private EditText barcodeInput;
    private TextView sumQuantityView;
    private TextView sumAmountView;
    private ListView itemListView;
    /**
     * Set in onCreate. The anonymous listeners and handlers use it for dialogs, toasts and sounds.
     */
    Context context;
    /**
     * Built in onCreate, so it must not be used before then. The save path shows it directly; the
     * lookup paths pass it to AppUtils.showAndStart while building the URL.
     */
    AlertDialog loadingDialog;
    /**
     * Created with the no-argument Handler constructor while the activity is constructed on the
     * main thread, so its messages run there.
     */
    Handler resetHandler= new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Only what 0 is acted on, and any other code is ignored. The sums are set to empty
            // text here, whereas the clear button writes "0" and does not move focus.
            if(msg.what==0){

                barcodeInput.setText("");
                barcodeInput.requestFocus();
                itemListView.setAdapter(null);
                scannedItems.clear();
                sumQuantityView.setText("");
                sumAmountView.setText("");


            }

        }
    };

    /**
     * Runs on the main thread for the same reason as resetHandler. Only codes 0 and 1 are handled;
     * any other code does nothing.
     */
    Handler queryHandler= new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                // What 0 carries the looked-up StockRecord in obj and opens the quantity dialog
                // for it.
                case 0:
                    StockRecord record = (StockRecord)msg.obj;
                    // The field is emptied before the dialog opens, so the next scan does not
                    // append to the old label.
                    barcodeInput.setText("");

                    QMUIDialog.EditTextDialogBuilder builder1 = new QMUIDialog.EditTextDialogBuilder(context);

                    // The default text is the record's weight, so confirming without edits stores
                    // the weight as the counted volume. The input type is plain text, so
                    // non-numeric entries can arrive and are handled by the parse below.
                    builder1.setTitle("盘点数量")
                            .setDefaultText(record.getWeight()+"")
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction("取消", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // Cancel drops the record without adding it to scannedItems,
                                    // so the same label can be scanned again later.
                                    dialog.dismiss();

                                }
                            })
                            .addAction("确定", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {

                                    CharSequence text = builder1.getEditText().getText();

                                    // On empty input dismiss is never called, so the dialog stays
                                    // open until a value is entered or cancel is pressed.
                                    if (text != null && text.length() > 0) {
                                        // Volume starts at 0 and the catch is empty, so text such
                                        // as "12a" still adds the record with volume 0, while
                                        // "12.5" gives 12.5.
                                        double volume = 0;
                                        try {
                                            volume = Double.parseDouble(text.toString());
                                        } catch (Exception ex) {
                                        }

                                        record.setVolume(volume);

                                        // Linear search of AppConfig.orgList for the org whose id,
                                        // as text, equals the record's batch. For example, batch
                                        // "7" matches orgId 7, and that org's name overwrites the
                                        // record's barcode. With no match, the barcode keeps the
                                        // server's value. The duplicate checks compare
                                        // getBarcode2, so this overwrite does not affect them.
                                        for (int i = 0; i < AppConfig.orgList.size(); i++) {
                                            if ((record.getBatch()).equals(AppConfig.orgList.get(i).getOrgId() + "")) {
                                                record.setBarcode(AppConfig.orgList.get(i).getOrgName());
                                                break;
                                            }
                                        }

                                        // A record is added only on this path, after a value is
                                        // accepted.
                                        scannedItems.add(record);
                                        // The list view is detached and then given a new adapter
                                        // over the whole list, so the new row appears without any
                                        // notify call.
                                        InventoryAdapter adapter = new InventoryAdapter(context,scannedItems);
                                        itemListView.setAdapter(null);
                                        itemListView.setAdapter(adapter);
                                        // Totals are recomputed over every record rather than
                                        // added on. For example, weights 3 and 2 with volumes 2.5
                                        // and 1 give weightSum 5 and volumeSum 3.5.
                                        double weightSum = 0;
                                        double volumeSum = 0;
                                        for (int i = 0; i < scannedItems.size(); i++) {
                                            weightSum += scannedItems.get(i).getWeight();
                                            volumeSum += scannedItems.get(i).getVolume();
                                        }
                                        // The weight total goes through AppUtils.setSum, but the
                                        // volume total is written in Double's default text form,
                                        // for example "3.5".
                                        AppUtils.setSum(weightSum, "", sumQuantityView);
                                        sumAmountView.setText(volumeSum + "");
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .show();
                    break;
                // What 1 only empties the barcode field, so the next scan starts fresh.
                case 1:
                    barcodeInput.setText("");
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory2);


        barcodeInput =findViewById(R.id.txt_barcode);
        itemListView =findViewById(R.id.listview);
        sumQuantityView = findViewById(R.id.sum1);
        sumAmountView = findViewById(R.id.sum2);

        // The anonymous classes below use this reference, because inside them "this" is the
        // listener, not the activity.
        context = InventoryActivity.this;
        loadingDialog=new SpotsDialog(this,"正在请求,请稍后...");

        // Focus starts in the barcode field, so scanner input lands there.
        barcodeInput.requestFocus();

        // The query button runs the same checks and request as pressing Enter in the barcode
        // field, so a change to one path must be copied to the other.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(barcodeInput.getText().toString().equals("")){
                    barcodeInput.requestFocus();
                    AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, 17, 0, 0);
                    return;
                }

                //重複掃描
                boolean exist=false;
                // Linear scan of the confirmed records by getBarcode2. A label whose quantity
                // dialog is still open is not in the list yet, so it passes this check.
                for(int i=0;i<scannedItems.size();++i) {
                    if ((scannedItems.get(i)).getBarcode2().equals(barcodeInput.getText().toString())) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    Toast toast = Toast.makeText(context, new StringBuilder().append("[").append(barcodeInput.getText().toString()).append("]重复扫码").toString(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The rejected label is cleared and the error sound plays, and no request is
                    // sent.
                    barcodeInput.setText("");
                    //此处应有声音提示

                    MediaPlayer player = MediaPlayer.create(context, R.raw.error);
                    player.start();
                    return;
                }
                String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/InventoryAndShelfDown/LabelInfo");

// 创建 OkHttpClient.Builder 的实例
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                // A new client is built on every press, with five-minute connect, write and read
                // timeouts.
                okhttp3.OkHttpClient.Builder clientBuilder = client.newBuilder();

// 设置超时时间
                clientBuilder.connectTimeout(5L, TimeUnit.MINUTES)
                        .writeTimeout(5L, TimeUnit.MINUTES)
                        .readTimeout(5L, TimeUnit.MINUTES);

                // With retries off, a dropped connection goes to the callback's failure path
                // instead of being retried by OkHttp.
                clientBuilder.retryOnConnectionFailure(false);

// 创建 okhttp3.OkHttpClient 实例
                okhttp3.OkHttpClient okHttpClient = clientBuilder.build();

// 构建请求
                Request request = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"),
                        AppUtils.startBuilder("{\"label\": ").append(JSONObject.quote(barcodeInput.getText().toString())).append(",")
                                .append("\"userid\": \"").append(AppConfig.userId ).append("\",")
                                .append("\"user\": ").append(JSONObject.quote(AppConfig.userName)).append(",")
                                .append("\"pass\": ").append(JSONObject.quote(AppConfig.password)).append(",")
                                .append("\"org\": ").append(AppConfig.orgInfo.getOrgId()).append("}")
                                .toString()
                ), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");

// 发起异步调用
                Call call = okHttpClient.newCall(request);
                // The body is hand-built JSON. JSONObject.quote escapes the label, user and pass,
                // userid is put inside quotes as it is, and org goes in as a bare number. For
                // example, label ABC and org 3 give {"label": "ABC",...,"org": 3}. The reply is
                // handled asynchronously on an OkHttp thread, so the UI is not blocked.
                call.enqueue(new InventoryLabelCallback(InventoryActivity.this));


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
                // An empty list is refused before any request is built.
                if(scannedItems.size()==0){AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, 17, 0, 0);return;}
                InventorySaveData data = new InventorySaveData();
                AppUtils.concat(new StringBuilder(), AppConfig.userName, "");
                String userId = AppConfig.userId;
                int orgId = AppConfig.orgInfo.getOrgId();
                String password = AppConfig.password;
                data.setUser(AppConfig.userName);
                data.setUserid(userId);
                data.setPass(password);
                data.setOrg(orgId);
                data.setOrgName(AppConfig.orgInfo.getName());
                // The body carries the AppConfig user, id, password, org id and org name together
                // with the list of counted records.
                data.setItems(scannedItems);
                String addr = AppConfig.baseUrl;
                loadingDialog.show();
                // The body is the serialised InventorySaveData with the counted items.
                String jsonData = JSON.toJSONString(data);
                Log.d("Tag", jsonData);
                // This URL is built on a new StringBuilder, so showAndStart is not involved; the
                // loading dialog was shown just above.
                String url = AppUtils.concat(new StringBuilder(), addr, "/api/InventoryAndShelfDown/SaveInventory");
                // 创建 OkHttpClient.Builder 的实例
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                okhttp3.OkHttpClient.Builder clientBuilder = client.newBuilder();

                // 设置超时时间
                clientBuilder.connectTimeout(5L, TimeUnit.MINUTES)
                        .writeTimeout(5L, TimeUnit.MINUTES)
                        .readTimeout(5L, TimeUnit.MINUTES);

                // As on the lookup path, the client is per press and does not retry on connection
                // failure.
                clientBuilder.retryOnConnectionFailure(false);

                // 创建 okhttp3.OkHttpClient 实例
                okhttp3.OkHttpClient okHttpClient = clientBuilder.build();

                // 构建请求
                Request request = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"), jsonData), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");

                // 发起异步调用
                Call call = okHttpClient.newCall(request);
                // The save reply is handled by InventorySaveCallback; lookups use
                // InventoryLabelCallback.
                call.enqueue(new InventorySaveCallback(InventoryActivity.this));
            }
        });
        // This clears the same state as resetHandler's what 0, but it leaves focus alone and
        // writes "0" into both totals.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeInput.setText("");
                itemListView.setAdapter(null);
                sumQuantityView.setText("0");
                sumAmountView.setText("0");
                scannedItems.clear();

            }
        });
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter is acted on, so the matching key-up falls through to
                // return false.
                if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A non-blank field follows the same duplicate check and LabelInfo request as
                    // the query button.
                    if (!barcodeInput.getText().toString().equals("")) {
                        //重複掃描
                        boolean exist=false;
                        for(int k=0;k<scannedItems.size();++k) {
                            if ((scannedItems.get(k)).getBarcode2().equals(barcodeInput.getText().toString())) {
                                exist = true;
                                break;
                            }
                        }

                        if (exist) {
                            Toast toast = Toast.makeText(context, new StringBuilder().append("[").append(barcodeInput.getText().toString()).append("]重复扫码").toString(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            barcodeInput.setText("");
                            //此处应有声音提示
                            MediaPlayer  player = MediaPlayer.create(context, R.raw.error);
                            player.start();
                           // Returning true consumes the Enter, so the field does not also process
                           // it.
                           return true;
                        }



                        String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/InventoryAndShelfDown/LabelInfo");

// 创建 OkHttpClient.Builder 的实例
                        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                        okhttp3.OkHttpClient.Builder clientBuilder = client.newBuilder();

// 设置超时时间
                        clientBuilder.connectTimeout(5L, TimeUnit.MINUTES)
                                .writeTimeout(5L, TimeUnit.MINUTES)
                                .readTimeout(5L, TimeUnit.MINUTES);

                        clientBuilder.retryOnConnectionFailure(false);

// 创建 okhttp3.OkHttpClient 实例
                        okhttp3.OkHttpClient okHttpClient = clientBuilder.build();

// 构建请求
                        Request request = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"),
                                AppUtils.startBuilder("{\"label\": ").append(JSONObject.quote(barcodeInput.getText().toString())).append(",")
                                        .append("\"userid\": \"").append(AppConfig.userId ).append("\",")
                                        .append("\"user\": ").append(JSONObject.quote(AppConfig.userName)).append(",")
                                        .append("\"pass\": ").append(JSONObject.quote(AppConfig.password)).append(",")
                                        .append("\"org\": ").append(AppConfig.orgInfo.getOrgId()).append("}")
                                        .toString()
                        ), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");

// 发起异步调用
                        Call call = okHttpClient.newCall(request);
                        call.enqueue(new InventoryLabelCallback(InventoryActivity.this));
                        return true;

                    }
                    else{
                        // A blank Enter still consumes the key and refocuses the field with a
                        // prompt.
                        barcodeInput.requestFocus();
                        AppUtils.showToast(context, "请扫描条码:", Toast.LENGTH_LONG, 17, 0, 0);
                        return true;
                    }
                }
                // Every other key is left to the default handling, so typed characters still reach
                // the field.
                return false;
            }
        });
    }


}
