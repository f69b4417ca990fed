/*
 * Runs a purchase-receipt scanning screen: the user picks a store, scans a cell and then a label
 * barcode, and each label is looked up by a POST to /api/Purchase/LabelInfo, with a
 * CgrkQueryCallback built from the label and cell. Scanned StockRecord rows are kept in items,
 * shown in the list and totalled by showMoney, while uiHandler and clearHandler let code off the
 * UI thread refresh or reset the screen by message. Saving posts the whole list, with user, org,
 * store and bill, to /api/Purchase/PurInStock through CgrkResponseCallback. Rows can be removed by
 * long press, and the clear button empties the screen.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;
import com.example.boge.util.AppUtils;
import com.alibaba.fastjson.JSON;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.aubo_wms.model.ReceiptSaveData;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CGRKActivity extends AppCompatActivity {
    private TextView moneyText;
    private EditText barcodeInput;
    private EditText cellInput;
    private EditText supplierInput;
    private EditText billInput;
    AlertDialog progressDialog;
    private AutoCompleteTextView storeInput;
    /**
     * Id and org code of the chosen store. They stay 0 and empty until a store is picked or the
     * default in onCreate is found, and storeName, not the shown text, is what save sends as the
     * store.
     */
    private int storeId = 0;
    String storeName="";
    /**
     * Sent as the bill when saving, and reset to empty by both clear paths.
     */
    String pendingLabel = "";
    private ListView listView;
    Context context;
    /**
     * Scanned rows for the current receipt, shared by the handlers, the list adapter and the save
     * request; the barcode2 of each row is the key used to reject duplicate scans.
     */
    List<StockRecord> items = new ArrayList<StockRecord>();

    /**
     * Applies lookup results on the UI thread. A message with what 0 must carry a StockRecord in
     * obj, whose unit and location fill the bill and supplier fields, after which the list is
     * rebuilt from items (not from obj) and the total is redrawn. A message with what 1 only
     * clears the barcode field, so the next scan starts empty.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    StockRecord items2 = (StockRecord) msg.obj;
                    barcodeInput.setText("");
                    billInput.setText(items2.getUnit());
                    supplierInput.setText(items2.getLocation());
                    // The list is rebound with a fresh ItemAdapter rather than notified, so it
                    // shows the current contents of items.
                    ItemAdapter adapter = new ItemAdapter(context, items);
                    listView.setAdapter(null);
                    listView.setAdapter(adapter);
                    showMoney();
                    break;
                case 1:
                    barcodeInput.setText("");
                    break;
            }
        }
    };

    /**
     * Sums getPrice over every row and hands the total to AppUtils.setSum for moneyText; an empty
     * list gives 0. For example, rows priced 2.5 and 4 pass a total of 6.5.
     */
    void showMoney() {
        double money = 0;
        for (int i = 0; i< items.size(); i++){
            money = money + items.get(i).getPrice();
        }
        AppUtils.setSum(money, "", moneyText);
    }

    /**
     * Resets the receipt on the UI thread when sent what 0: it clears the bill, supplier and cell
     * fields, pendingLabel and items, unbinds the list and redraws the total as 0. These are the
     * same steps as the clear button, and other what values are ignored.
     */
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    billInput.setText("");
                    supplierInput.setText("");
                    cellInput.setText("");
                    pendingLabel = "";
                    items.clear();
                    listView.setAdapter(null);
                    showMoney();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk);
        context = this;
        // One progress dialog is reused for both lookup and save, and it is shown just before each
        // request is enqueued.
        progressDialog = new SpotsDialog(this, "正在请求,请稍后...");
        storeInput = findViewById(R.id.txt_store);
        barcodeInput = findViewById(R.id.txt_barcode);
        cellInput = findViewById(R.id.txt_cell);
        listView = findViewById(R.id.listview);
        supplierInput = findViewById(R.id.txt_sup);
        billInput = findViewById(R.id.txt_bill);
        moneyText = findViewById(R.id.text_money);
        storeInput.requestFocus();
        // The store field suggests entries from AppConfig.orgList. Picking one reads the OrgInfo
        // from the row view's tag, so StoreAdapter must set that tag on each row.
        StoreAdapter adapter = new StoreAdapter(context, AppConfig.orgList);
        storeInput.setAdapter(null);
        storeInput.setAdapter(adapter);
        storeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgInfo org = (OrgInfo)view.getTag();
                storeId = org.getOrgId();
                storeName = org.getOrgCode();

                LoginActivity.userName = storeId + "";
                LoginActivity.sessionToken = org.getOrgName();
            }
        });
        // Preselects the first org named 原材料库. If none matches, the field stays empty, storeId
        // stays 0, and the scan checks will ask for a store.
        for(int i=0;i<AppConfig.orgList.size();i++) {
            if(AppConfig.orgList.get(i).getOrgName().equals("原材料库")){
                storeInput.setText("原材料库");
                storeName = AppConfig.orgList.get(i).getOrgCode();
                storeId = AppConfig.orgList.get(i).getOrgId();
                Log.d("Tag",storeName + "store");
                break;
            }

        }

        // Enter on the barcode field runs the same lookup as the query button. Only the key-down
        // action counts, so one press sends one request.
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String store = storeInput.getText().toString();
                    String input = barcodeInput.getText().toString();
                    String cell = cellInput.getText().toString();
                    // The checks run store, then barcode, then cell. The first empty field gets
                    // focus and a toast, and the key is still reported as handled.
                    if(store.equals("")){
                        storeInput.requestFocus();
                        AppUtils.showToast(context, "请选择仓库",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        return true;
                    }
                    if(input.equals("")){
                        barcodeInput.requestFocus();
                        AppUtils.showToast(context, "请扫描条码:",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        return true;
                    }
                    if(cell.equals("")){
                        cellInput.requestFocus();
                        AppUtils.showToast(context, "请扫描仓位:",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        return true;
                    }
                    // A label already in items is refused with a toast and the error sound, and no
                    // request is sent.
                    boolean isContain = false;
                    for(int i=0;i< items.size();i++){
                        if(items.get(i).getBarcode2().equals(input)){
                            isContain = true;
                            break;
                        }
                    }
                    if(isContain) {
                        Toast toast = AppUtils.makeToast("[", input,"]重复扫码",context,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        MediaPlayer player = MediaPlayer.create(context, R.raw.error);
                        player.start();
                        return true;
                    }
                    progressDialog.show();
                    String url = AppUtils.concat(new StringBuilder(), AppConfig.baseUrl,"/api/Purchase/LabelInfo");
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // With long timeouts and no automatic retry on connection failure, a slow
                    // server is waited on, and a failed connect is reported to the callback
                    // instead of being resent.
                    builder.connectTimeout(5, TimeUnit.MINUTES);
                    builder.writeTimeout(5, TimeUnit.MINUTES);
                    builder.readTimeout(5, TimeUnit.MINUTES);
                    builder.retryOnConnectionFailure(false);
                    OkHttpClient client = builder.build();

                    // The string values, the org code among them, are escaped with JSONObject.quote.
                    String body = "{\"label\": " + JSONObject.quote(input) + ",\"userid\": " + JSONObject.quote(AppConfig.userId) + ",\"user\": " + JSONObject.quote(AppConfig.userName) + ",\"pass\": " + JSONObject.quote(AppConfig.password) + ",\"org\": " +JSONObject.quote(AppConfig.orgInfo.getNumber())  + "}";
                    Request request2 = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"),body), "Cookie","ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");
                    Call call = client.newCall(request2);
                    // The callback is given the scanned label and cell. enqueue runs the request
                    // on OkHttp's thread, so the key handler returns at once.
                    CgrkQueryCallback callback = new CgrkQueryCallback(CGRKActivity.this, input, cell);
                    call.enqueue(callback);
                    return true;
                }
                return false;
            }

        });

        // Enter on the cell field moves focus to the barcode field, so a cell scan is followed by
        // the label scan.
        cellInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    barcodeInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGRKActivity.this.finish();
            }
        });

        // Save needs a store in the field and at least one scanned row; otherwise it shows a toast
        // and sends nothing.
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.textEquals(storeInput,"")) {
                    storeInput.requestFocus();
                    AppUtils.showToast(context, "请选择仓库",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                if(items.size()==0) {
                    AppUtils.showToast(context, "请扫描条码",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                // The body carries the user, the org, the store, the receipt bill and the scanned labels.
                ReceiptSaveData message = new ReceiptSaveData();
                message.setUser(AppUtils.concat(new StringBuilder(),AppConfig.userName,""));
                String password = AppConfig.password;
                message.setPass(password);
                message.setUserid(AppUtils.concat(new StringBuilder(),AppConfig.userId,""));
                message.setOrg(AppConfig.orgInfo.getNumber());
                message.setOrgName(AppConfig.orgInfo.getName());
                message.setStore(storeName);
                message.setBill(pendingLabel);
                message.setItems(items);

                progressDialog.show();
                // fastjson serialises the message, including the full items list, into the request
                // body, which is logged before sending.
                String str = JSON.toJSONString(message);
                Log.d("Tag", str);
                String url = AppUtils.concat(new StringBuilder(),AppConfig.baseUrl,"/api/Purchase/PurInStock");
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(5, TimeUnit.MINUTES);
                builder.writeTimeout(5, TimeUnit.MINUTES);
                builder.readTimeout(5, TimeUnit.MINUTES);
                builder.retryOnConnectionFailure(false);
                OkHttpClient client = builder.build();
                final Request request2 = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"),str), "Cookie","ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");
               Call call = client.newCall(request2);
                // The save response is handled by CgrkResponseCallback on OkHttp's thread.
                CgrkResponseCallback callback = new CgrkResponseCallback(CGRKActivity.this);
                call.enqueue(callback);
            }
        });

        // Performs the same reset as clearHandler with what 0, done directly because a click
        // already runs on the UI thread.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billInput.setText("");
                supplierInput.setText("");
                cellInput.setText("");
                pendingLabel = "";
                items.clear();
                listView.setAdapter(null);
                showMoney();
            }
        });

        // The query button runs the same checks and lookup as pressing Enter on the barcode field,
        // without the key-event filter.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String store = storeInput.getText().toString();
                String input = barcodeInput.getText().toString();
                String cell = cellInput.getText().toString();
                if(store.equals("")){
                    storeInput.requestFocus();
                    AppUtils.showToast(context, "请选择仓库",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                if(input.equals("")){
                    barcodeInput.requestFocus();
                    AppUtils.showToast(context, "请扫描条码:",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                if(cell.equals("")){
                    cellInput.requestFocus();
                    AppUtils.showToast(context, "请扫描仓位:",Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    return;
                }
                boolean isContain = false;
                for(int i=0;i< items.size();i++){
                    if(items.get(i).getBarcode2().equals(input)){
                        isContain = true;
                        break;
                    }
                }
                if(isContain) {
                    Toast toast = AppUtils.makeToast("[", input, "]重复扫码", context, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    MediaPlayer player = MediaPlayer.create(context, R.raw.error);
                    player.start();
                    return;
                }

                progressDialog.show();
                String url = AppUtils.concat(new StringBuilder(), AppConfig.baseUrl,"/api/Purchase/LabelInfo");
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(5, TimeUnit.MINUTES);
                builder.writeTimeout(5, TimeUnit.MINUTES);
                builder.readTimeout(5, TimeUnit.MINUTES);
                builder.retryOnConnectionFailure(false);
                OkHttpClient client = builder.build();

                String body = "{\"label\": " + JSONObject.quote(input) + ",\"userid\": " + JSONObject.quote(AppConfig.userId) + ",\"user\": " + JSONObject.quote(AppConfig.userName) + ",\"pass\": " + JSONObject.quote(AppConfig.password) + ",\"org\": " + JSONObject.quote(AppConfig.orgInfo.getNumber()) + "}";
                Request request2 = AppUtils.buildRequest(url, "POST", RequestBody.create(MediaType.parse("application/json"),body), "Cookie","ASP.NET_SessionId=SESSION_ID_PLACEHOLDER");
                Call call = client.newCall(request2);
                CgrkQueryCallback callback = new CgrkQueryCallback(CGRKActivity.this, input, cell);
                call.enqueue(callback);
            }
        });

        // A long press asks for confirmation before removing a row. The position is captured when
        // pressed, and the confirm action removes that index, rebuilds the list and redraws the
        // total.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new QMUIDialog.MessageDialogBuilder(context)
                        .setMessage(AppUtils.startBuilder("确定要删除条码[")
                                .append(items.get(position).getBarcode2())
                                .append("]?")
                                .toString())
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction("确认", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                items.remove(position);
                                ItemAdapter adapter = new ItemAdapter(context, items);
                                listView.setAdapter(null);
                                listView.setAdapter(adapter);
                                showMoney();
                                dialog.dismiss();
                            }
                        }).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
}
