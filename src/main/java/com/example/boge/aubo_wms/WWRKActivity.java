/*
 * Drives a receiving screen: the user picks a store, scans a cell and label barcodes, and each new
 * barcode is posted to the Purchase LabelInfo endpoint with a ReceiptCallback that receives the
 * barcode and cell. scannedItems holds the records shown through ItemAdapter. The save button
 * posts them with the user, org, store and bill as ReceiptSaveData JSON to PurInStock, handled by
 * SubmitCallback. addHandler and resultHandler run on the main thread and, on what 0, show a new
 * record or reset the screen.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.example.boge.LoginActivity;
import com.example.boge.OrgInfo;
import com.example.boge.StoreAdapter;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.aubo_wms.model.ReceiptSaveData;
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

import org.json.JSONObject;

public class WWRKActivity extends AppCompatActivity {

    private AutoCompleteTextView storeInput;
    private EditText barcodeInput,billInput,supplierInput,cellInput;
    private ListView listView;
    /**
     * Set from the org picked in the store dropdown, or from the default store found at the end of
     * onCreate.
     */
    private int storeId = 0;
    /**
     * Sent as the store in the save request.
     */
    String storeNumber="";
    /**
     * Sent as the bill in the save request and reset to "" whenever the screen is cleared.
     */
    String billNo="";
    /**
     * Scanned records in scan order; the duplicate check, the list view, the delete dialog and the
     * save request all use this one list.
     */
    List<StockRecord> scannedItems = new ArrayList<>();
    Context context;

    AlertDialog loadingDialog;
    /**
     * Created on the main thread, so this Handler runs its messages there and may touch the views.
     */
    Handler addHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // what 0 carries the new StockRecord in obj. The bill and supplier fields take its
                // unit and location, and the list is rebuilt from scannedItems, which must already
                // hold the record.
                case 0:
                    StockRecord item =(StockRecord) msg.obj;
                    barcodeInput.setText("");
                    billInput.setText(item.getUnit());
                    supplierInput.setText(item.getLocation());
                    ItemAdapter dataAdapter = new ItemAdapter(context, scannedItems);
                    // Clearing and then setting a fresh adapter makes the list redraw from the
                    // current scannedItems.
                    listView.setAdapter(null);
                    listView.setAdapter(dataAdapter);
                    break;
                // what 1 only clears the barcode field for the next scan.
                case 1:
                    barcodeInput.setText("");
                    break;
            }
        }
    };
    /**
     * what 0 resets the same fields and state as the clear button; other codes are ignored.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what==0)
            {
                billInput.setText("");
                supplierInput.setText("");
                cellInput.setText("");
                billNo="";
                scannedItems.clear();
                listView.setAdapter(null);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwrk);
        context=this;
        // This one dialog is shown before every lookup and every save.
        loadingDialog=new SpotsDialog(this, "正在请求,请稍后...");
        storeInput = findViewById(R.id.txt_store);
        barcodeInput = findViewById(R.id.txt_barcode);
        cellInput=findViewById(R.id.txt_cell);
        listView = findViewById(R.id.listview);
        supplierInput=findViewById(R.id.txt_sup);
        billInput=findViewById(R.id.txt_bill);
        storeInput.requestFocus();
        // Store suggestions come from AppConfig.orgList; a picked row carries its OrgInfo in the
        // view tag.
        StoreAdapter dataAdapter = new StoreAdapter(context, AppConfig.orgList);
        storeInput.setAdapter(null);
        storeInput.setAdapter(dataAdapter);

        storeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrgInfo selectedOrg = (OrgInfo) view.getTag();
                storeId=selectedOrg.getOrgId();
                storeNumber=selectedOrg.getOrgCode();
                // The chosen store's id and name are also written into LoginActivity's static
                // userName and sessionToken.
                LoginActivity.userName = storeId + "";
                LoginActivity.sessionToken=selectedOrg.getOrgName();

            }
        });
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled; the key-up and all other keys return
                // false and reach the field as usual.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    final String store = storeInput.getText().toString();
                    String barcode = barcodeInput.getText().toString();
                    String cell = cellInput.getText().toString();
                    // Checks run in the order store, barcode, cell, and focus moves to the first
                    // empty field. The store is checked by its text alone.
                    if(store.equals(""))
                    {
                        storeInput.requestFocus();
                        Toast oToast = Toast.makeText(context,"请选择仓库",Toast.LENGTH_LONG);
                        oToast.setGravity(Gravity.CENTER, 0, 0);
                        oToast.show();
                    }else if(barcode.equals(""))
                    {
                        barcodeInput.requestFocus();
                        Toast oToast = Toast.makeText(context,"请扫描条码:",Toast.LENGTH_LONG);
                        oToast.setGravity(Gravity.CENTER, 0, 0);
                        oToast.show();
                    }else if(cell.equals(""))
                    {
                        cellInput.requestFocus();
                        Toast oToast = Toast.makeText(context,"请扫描仓位:",Toast.LENGTH_LONG);
                        oToast.setGravity(Gravity.CENTER, 0, 0);
                        oToast.show();
                    }else{

                        //check repeat
                        boolean repeat=false;
                        // A barcode is a repeat when any scanned record's barcode2 equals it
                        // exactly. For example, scanning "A1" after "A1" was accepted gives the
                        // repeat toast and error sound, and no request is made.
                        for (int i=0;i< scannedItems.size();i++ )
                        {
                            StockRecord temp=scannedItems.get(i);
                            if(temp.getBarcode2().equals(barcode))
                            {
                                repeat=true;
                                break;
                            }
                        }
                        if(repeat)
                        {
                            Toast oToast = Toast.makeText(context,"["+barcode+"]重复扫码",Toast.LENGTH_LONG);
                            oToast.setGravity(Gravity.CENTER, 0, 0);
                            oToast.show();
                            final MediaPlayer mMediaPlayer = MediaPlayer.create(context, R.raw.error);
                            mMediaPlayer.start();
                        }else{
                            // Shown only once every check has passed and a request will really be
                            // sent.
                            loadingDialog.show();
                            String fUrl = AppConfig.baseUrl + "/api/Purchase/LabelInfo";

                            //asynchronous call
                            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                            builder.readTimeout(5, TimeUnit.MINUTES);
                            builder.writeTimeout(5, TimeUnit.MINUTES);
                            builder.connectTimeout(5, TimeUnit.MINUTES);
                            // With retries off, a connection failure goes to the callback's
                            // onFailure instead of being tried again. Each scan builds its own
                            // client with five-minute timeouts.
                            builder.retryOnConnectionFailure(false);
                            OkHttpClient client = builder.build();


                            // The label, user and password are escaped with JSONObject.quote. The
                            // org code is quoted the same way, so a non-numeric code is still valid
                            // JSON.
                            Request request = new Request.Builder().url(fUrl).method("POST",RequestBody.create(MediaType.parse("application/json"), "{\"label\": " + JSONObject.quote(barcode) + ",\"userid\": \"" + AppConfig.userId + "\",\"user\": " + JSONObject.quote(AppConfig.userName) + ",\"pass\": " + JSONObject.quote(AppConfig.password) + ",\"org\": " + JSONObject.quote(AppConfig.orgInfo.getNumber())+"}")).addHeader("Cookie", "ASP.NET_SessionId=" + "YOUR_SESSION_ID").build();
                            Call call = client.newCall(request);
                            // The cell is not in the request body, so it reaches the callback
                            // through its constructor. No record is added to scannedItems here.
                            call.enqueue(new ReceiptCallback(WWRKActivity.this,barcode,cell));

                        }

                    }
                    // Enter is consumed whether or not the checks passed, so the field never
                    // receives it.
                    return true;
                }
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
                if(storeInput.getText().toString().equals(""))
                {
                    storeInput.requestFocus();
                    Toast oToast = Toast.makeText(context,"请选择仓库",Toast.LENGTH_LONG);
                    oToast.setGravity(Gravity.CENTER, 0, 0);
                    oToast.show();
                }else if(scannedItems.size()==0)
                {
                    Toast oToast = Toast.makeText(context,"请扫描条码",Toast.LENGTH_LONG);
                    oToast.setGravity(Gravity.CENTER, 0, 0);
                    oToast.show();
                }
                else {
                    loadingDialog.show();
                    // The body carries the user, the org, the store, the receipt bill and the
                    // scanned labels.
                    ReceiptSaveData request = new ReceiptSaveData();
                    String user=AppConfig.userName + "";
                    String p=AppConfig.password;
                    String id=AppConfig.userId + "";
                    String org=AppConfig.orgInfo.getNumber();
                    String orgname=AppConfig.orgInfo.getName();
                    request.setUser(user);
                    request.setPass(p);
                    request.setUserid(id);
                    request.setOrg(org);
                    request.setOrgName(orgname);
                    request.setStore(storeNumber);
                    request.setBill(billNo);
                    // The live list is placed in the request and serialised to JSON on the next
                    // line, while still on the main thread.
                    request.setItems(scannedItems);
                    String json = JSON.toJSONString(request);
                    Log.d("Tag",json);
                    String fUrl = AppConfig.baseUrl + "/api/Purchase/PurInStock";
                    //asynchronous call
                    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                    builder.readTimeout(5, TimeUnit.MINUTES);
                    builder.writeTimeout(5, TimeUnit.MINUTES);
                    builder.connectTimeout(5, TimeUnit.MINUTES);
                    builder.retryOnConnectionFailure(false);
                    OkHttpClient client = builder.build();


                    Request postRequest = new Request.Builder().url(fUrl).method("POST",RequestBody.create(MediaType.parse("application/json"), json)).addHeader("Cookie", "ASP.NET_SessionId=" + "YOUR_SESSION_ID").build();
                    Call call = client.newCall(postRequest);
                    // The list is not cleared here; the screen keeps its records until a reset.
                    call.enqueue(new SubmitCallback(WWRKActivity.this));
                }

            }
        });
        // Resets the same state as resultHandler's what 0. The chosen store, storeId and
        // storeNumber stay as they were, and the barcode field is left untouched.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billInput.setText("");
                supplierInput.setText("");
                cellInput.setText("");
                billNo="";
                scannedItems.clear();
                listView.setAdapter(null);
            }
        });
        // Runs the same checks, duplicate test and LabelInfo request as the Enter key, from a
        // button tap.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String store = storeInput.getText().toString();
                String barcode = barcodeInput.getText().toString();
                String cell = cellInput.getText().toString();
                if(store.equals(""))
                {
                    storeInput.requestFocus();
                    Toast oToast = Toast.makeText(context,"请选择仓库",Toast.LENGTH_LONG);
                    oToast.setGravity(Gravity.CENTER, 0, 0);
                    oToast.show();
                }else if(barcode.equals(""))
                {
                    barcodeInput.requestFocus();
                    Toast oToast = Toast.makeText(context,"请扫描条码:",Toast.LENGTH_LONG);
                    oToast.setGravity(Gravity.CENTER, 0, 0);
                    oToast.show();
                }else if(cell.equals(""))
                {
                    cellInput.requestFocus();
                    Toast oToast = Toast.makeText(context,"请扫描仓位:",Toast.LENGTH_LONG);
                    oToast.setGravity(Gravity.CENTER, 0, 0);
                    oToast.show();
                }else{

                    //check repeat
                    boolean repeat=false;
                    for (int i=0;i< scannedItems.size();i++ )
                    {
                        StockRecord temp=scannedItems.get(i);
                        if(temp.getBarcode2().equals(barcode))
                        {
                            repeat=true;
                            break;
                        }
                    }
                    if(repeat)
                    {
                        Toast oToast = Toast.makeText(context,"["+barcode+"]重复扫码",Toast.LENGTH_LONG);
                        oToast.setGravity(Gravity.CENTER, 0, 0);
                        oToast.show();
                        final MediaPlayer mMediaPlayer = MediaPlayer.create(context, R.raw.error);
                        mMediaPlayer.start();
                    }else{
                        loadingDialog.show();
                        String fUrl = AppConfig.baseUrl + "/api/Purchase/LabelInfo";

                        //asynchronous call
                        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.readTimeout(5, TimeUnit.MINUTES);
                        builder.writeTimeout(5, TimeUnit.MINUTES);
                        builder.connectTimeout(5, TimeUnit.MINUTES);
                        builder.retryOnConnectionFailure(false);
                        OkHttpClient client = builder.build();


                        Request request = new Request.Builder().url(fUrl).method("POST",RequestBody.create(MediaType.parse("application/json"), "{\"label\": " + JSONObject.quote(barcode) + ",\"userid\": \"" + AppConfig.userId + "\",\"user\": " + JSONObject.quote(AppConfig.userName) + ",\"pass\": " + JSONObject.quote(AppConfig.password) + ",\"org\": " + JSONObject.quote(AppConfig.orgInfo.getNumber())+"}")).addHeader("Cookie", "ASP.NET_SessionId=" + "YOUR_SESSION_ID").build();
                        Call call = client.newCall(request);
                        call.enqueue(new ReceiptCallback(WWRKActivity.this,barcode,cell));

                    }

                }
            }
        });
        // A long press asks for confirmation before removing the record at that position.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                QMUIDialog.MessageDialogBuilder deleteDialog = new QMUIDialog.MessageDialogBuilder(context);
                deleteDialog.setMessage("确定要删除条码[" + scannedItems.get(position).getBarcode2() + "]?");
                deleteDialog.addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                });
                deleteDialog.addAction("确认", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // position was captured when the dialog opened, so the removal expects the
                        // list not to have changed while the dialog was up.
                        scannedItems.remove(position);
                        // The list is rebuilt with a new adapter, in the same way as addHandler
                        // does, so the row disappears at once.
                        ItemAdapter dataAdapter = new ItemAdapter(context, scannedItems);
                        listView.setAdapter(null);
                        listView.setAdapter(dataAdapter);
                        dialog.dismiss();

                    }
                });

                deleteDialog.show();
                return false;
            }
        });
        // Preselects the store by its exact name when AppConfig.orgList has it, and the first
        // match wins. Without a match, storeId and storeNumber keep their initial values of 0 and
        // "".
        for (int i =0;i< AppConfig.orgList.size();i++)
        {
            if(AppConfig.orgList.get(i).getOrgName().equals("委外半成品库"))
            {
                storeInput.setText("委外半成品库");
                storeId = AppConfig.orgList.get(i).getOrgId();
                storeNumber = AppConfig.orgList.get(i).getOrgCode();
                break;
            }
        }
    }
}
