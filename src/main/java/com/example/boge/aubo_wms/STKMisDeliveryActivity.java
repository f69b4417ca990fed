/*
 * Builds a department material issue from scanned stock labels and sends it to the server. The
 * user picks a department, a material type, a project and an employee from autocomplete lists.
 * Each pick stores an id or code in a field, and for the first three it moves focus to the next
 * box. A scanned barcode (Enter key or query button) is checked against the labels already taken,
 * then posted to the LabelInfo endpoint. tagQuantityHandler then asks for a quantity, appends the
 * record to scannedItems and refreshes the list and the total. The save button validates the
 * boxes, packs the picks, mode and scannedItems into a ReceiptSaveData and posts it to
 * SaveSTKMisDelivery.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.example.boge.OrgInfo;
import com.example.boge.StoreAdapter;
import com.example.boge.aubo_wms.adapter.StkAdapter;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.aubo_wms.model.ReceiptSaveData;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// 部门领料
public class STKMisDeliveryActivity extends AppCompatActivity {
    private EditText barcodeInput;
    private TextView sumText;
    private ListView listView;
    private AutoCompleteTextView deptInput;
    private AutoCompleteTextView  projectInput;
    private AutoCompleteTextView  materialInput;
    private AutoCompleteTextView  employeeInput;
    private EditText remarkInput;
    private Spinner deliveryTypeSpinner;

    /**
     * These ids and codes are set only by the list-item click listeners below; the save checks
     * read the visible text boxes instead, so text typed without picking a row leaves the matching
     * field null or holding an earlier pick.
     */
    private String projectId;
    private String deptId;
    private String projectName;
    private String deptName;
    private String materialTypeCode;
    private String employeeCode;
    /**
     * One list instance is shared by the duplicate check, the StkAdapter shown in listView, the
     * running total and the save payload, so adding or clearing here affects all four.
     */
    private List<StockRecord> scannedItems = new ArrayList<>();

    /**
     * Sent as the mode of the saved record; the spinner listener switches it between "GENERAL" and
     * "RETURN".
     */
    private String deliveryMode = "GENERAL";

    Context context;
    AlertDialog progressDialog ;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stkmis_delivery);
        context = this;
        // Shown just before each request is enqueued, on both the scan path and the save path.
        progressDialog= new SpotsDialog(this,"正在请求,请稍后...");
        listView = findViewById(R.id.listview);
        barcodeInput = findViewById(R.id.txt_barcode);
        sumText=findViewById(R.id.txt_sum);
        projectInput=findViewById(R.id.txt_project);
        materialInput=findViewById(R.id.txt_lingliao);
        deptInput=findViewById(R.id.txt_dept);
        deliveryTypeSpinner=findViewById(R.id.txt_direct);
        employeeInput=findViewById(R.id.txt_employee);
        remarkInput=findViewById(R.id.txt_remark);
        // 发料类型
            String deliveryTypes[] = {"普通", "退货"};

            // The order of these labels matters: the spinner listener maps position 1 to RETURN
            // and every other position to GENERAL.
            List<String> typeList = new ArrayList<>();
            for (int i = 0; i < deliveryTypes.length; i++) {
                typeList.add(deliveryTypes[i]);
            }
            ArrayAdapter<String> deliveryTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeList);
            //设置下拉列表的风格
            deliveryTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //将适配器添加到下拉列表上

            deliveryTypeSpinner.setAdapter(deliveryTypeAdapter);
            deliveryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 is the second label; any other position, including 0, sets
                    // GENERAL, so the mode follows the spinner both ways.
                    if (position == 1) {
                        deliveryMode = "RETURN";
                    } else {
                        deliveryMode = "GENERAL";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // Initial focus starts a chain: department pick moves to material type, material type pick
        // moves to project, project pick moves to the barcode box.
        deptInput.requestFocus();
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                //如果是enter键 (KEYCODE_ENTER 为 66)
                if (KeyEvent.KEYCODE_ENTER == keyCode ) {
                    //如果按下是按键并且没有抬起
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //ＥＮＴＥＲ操作
                        String barcode = barcodeInput.getText().toString();
                        // An empty barcode shows a toast and consumes the key, so no request is
                        // made and the dialog is not shown.
                        if (barcode.equals("")) {
                            barcodeInput.requestFocus();
                            Toast emptyToast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                            emptyToast.setGravity(Gravity.CENTER, 0, 0);
                            emptyToast.show();
                            return true;
                        }

                        // 重复扫描
                        for(int i =0 ;i < scannedItems.size();i++){
                            // A duplicate is an exact string match against getBarcode2 of any
                            // record already taken; it plays the error sound, clears the box and
                            // returns before any network call.
                            if(scannedItems.get(i).getBarcode2().equals(barcode)){
                                MediaPlayer mp = MediaPlayer.create(context, R.raw.error);
                                mp.start(); // no need to call prepare(); create() does that for you
                                Toast toast = Toast.makeText(context, "["+barcode+"]重复扫码", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                barcodeInput.setText("");
                                return true;
                            }
                        }

                        progressDialog.show();
                        String url= AppConfig.baseUrl;

                        url = url + "/api/STKMisDelivery/LabelInfo";

                        // 创建OkHttpClient
                        OkHttpClient.Builder Builder = new OkHttpClient().newBuilder()
                                .connectTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES)
                                .writeTimeout(5, TimeUnit.MINUTES).retryOnConnectionFailure(false);//创建OkHttpClient的Builder
                        // A new client is built on every scan, with 5-minute connect, read and
                        // write timeouts and no retry on connection failure, so a dead server can
                        // hold the progress dialog up to that long.
                        OkHttpClient okHttpClient = Builder.build();

                        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                        // Only the barcode goes through JSON.toJSONString, which wraps it in
                        // quotes and escapes it (ABC becomes "ABC"). The user fields are spliced
                        // in raw, and org is inserted without quotes, as a bare number.
                        String json = "{ \"label\": " + JSON.toJSONString(barcode) + ", \"userid\":\"" + AppConfig.userId +  "\", \"user\": \"" + AppConfig.userName
                                + "\",\"pass\": \"" + AppConfig.password + "\",\"org\":"+AppConfig.orgInfo.getOrgId()+",\"OrgNumber\": \""+ AppConfig.orgInfo.getNumber() + "\"}";
                        // Posts the JSON body with a fixed Cookie header; the same request shape
                        // is repeated by the query button below.
                        Request request = new Request.Builder().url(url)
                                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                                .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")//添加请求头
                                .build();//创建Request
                        okhttp3.Call call = okHttpClient.newCall(request);//将Request封装为Call

                        // 用call.enqueue，将call加入调度队列，然后等待任务执行完成，我们在Callback中得到结果。
                        // 这里Callback是在工作线程中执行的,而不是主线程。
                        STKMisDeliveryCallback callback = new STKMisDeliveryCallback(STKMisDeliveryActivity.this);
                        // enqueue returns at once and the key event is consumed. The result is
                        // handled by STKMisDeliveryCallback, which is given this activity; the
                        // Handlers below are created on the UI thread and run their handleMessage
                        // there.
                        call.enqueue(callback);
                        return true;

                    }
                }
                // Keys other than Enter, and the Enter key-up event, return false, so the text box
                // still receives ordinary typing.
                return false;
            }});
        // 人员
        StoreAdapter employeeAdapter = new StoreAdapter(context, AppConfig.employees);

        employeeInput.setAdapter(null);
        employeeInput.setAdapter(employeeAdapter);
        employeeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //通过view取出存放的数据
                OrgInfo orgInfo = (OrgInfo) view.getTag();
                // The clicked row's tag is cast to OrgInfo, so every row view must carry one; for
                // employees only the org code is kept.
                employeeCode = orgInfo.getOrgCode();
            }
        });
        // 部门
        StoreAdapter deptInputAdapter = new StoreAdapter(context, AppConfig.departments);

        deptInput.setAdapter(null);
        deptInput.setAdapter(deptInputAdapter);
        deptInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //通过view取出存放的数据
                OrgInfo orgInfo = (OrgInfo) view.getTag();
                // The numeric org id is turned into a string with + "", while deptName receives
                // the org code.
                deptId = orgInfo.getOrgId() + "";

                deptName = orgInfo.getOrgCode();
                materialInput.requestFocus();
            }
        });

        // 项目
        StoreAdapter projectInputAdapter = new StoreAdapter(context, AppConfig.projects);

        projectInput.setAdapter(null);
        projectInput.setAdapter(projectInputAdapter);
        projectInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //通过view取出存放的数据
                OrgInfo orgInfo = (OrgInfo) view.getTag();
                projectId = orgInfo.getOrgId() + "";
                projectName = orgInfo.getOrgCode();
                Log.d("Tag", projectId);
                // After a project pick, focus goes to the barcode box so the next scan lands
                // there.
                barcodeInput.requestFocus();
            }
        });

        // 材料类型
        StoreAdapter materialInputAdapter = new StoreAdapter(context, AppConfig.materialTypes);

        materialInput.setAdapter(null);
        materialInput.setAdapter(materialInputAdapter);
        materialInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //通过view取出存放的数据
                OrgInfo orgInfo = (OrgInfo) view.getTag();
                // Only the code is kept for the material type; focus then moves on to the project
                // box.
                materialTypeCode = orgInfo.getOrgCode();
                projectInput.requestFocus();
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

                // 判断
                if (deptInput.getText().toString().equals("")) {
                    Toast deptToast = Toast.makeText(context, "请选择部门", Toast.LENGTH_LONG);
                    deptToast.setGravity(Gravity.CENTER, 0, 0);
                    deptToast.show();
                    return;
                }
                if (materialInput.getText().toString().equals("")) {
                    Toast materialToast = Toast.makeText(context, "请选择领料类型", Toast.LENGTH_LONG);
                    materialToast.setGravity(Gravity.CENTER, 0, 0);
                    materialToast.show();
                    return;
                }
                if (employeeInput.getText().toString().equals("")) {
                    Toast employeeToast = Toast.makeText(context, "请选择职员", Toast.LENGTH_LONG);
                    employeeToast.setGravity(Gravity.CENTER, 0, 0);
                    employeeToast.show();
                    return;
                }
                if (scannedItems.size() == 0) {
                    Toast emptyToast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                    emptyToast.setGravity(Gravity.CENTER, 0, 0);
                    emptyToast.show();
                    return;
                }

                String url= "";

                // The dialog is shown only once every check has passed.
                progressDialog.show();
                ReceiptSaveData record =new ReceiptSaveData();


                {
                    // String concatenation turns a null value into the text "null" rather than
                    // leaving it null.
                    String user = AppConfig.userName +"";
                    String password = AppConfig.password;
                    String userId = AppConfig.userId +"";
                    record.setUser(user);
                    record.setPass(password);
                    record.setUserid(userId);
                    record.setOrgNumber(AppConfig.orgInfo.getNumber());
                    record.setOrg(AppConfig.orgInfo.getOrgId() + "");

                }

                String remark = remarkInput.getText().toString();
                record.setRemark(remark);
                record.setDeptId(deptId);
                record.setDeptName(deptName);
                record.setProjectId(projectId);
                record.setMaterialType(materialTypeCode);
                record.setEmployee(employeeCode);
                // Carries the spinner choice at the moment of saving; the spinner is not reset
                // after a save or a clear.
                record.setMode(deliveryMode);
                // The live list is handed over, but it is serialized on the next line, so later
                // scans or clears do not change this request's body.
                record.setItems(scannedItems);

                String json = JSON.toJSONString(record);

                Log.d("Tag",json);

                // Unlike the label lookup, this saves the whole issue, and its result goes to
                // STKMisSubmitCallback instead.
                url = AppConfig.baseUrl +"/api/STKMisDelivery/SaveSTKMisDelivery";

                // 创建OkHttpClient
                OkHttpClient.Builder Builder = new OkHttpClient().newBuilder()
                        .connectTimeout(5, TimeUnit.MINUTES).readTimeout(5,TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES).retryOnConnectionFailure(false);//创建OkHttpClient的Builder
                OkHttpClient okHttpClient = Builder.build();

                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                        .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")//添加请求头
                        .build();//创建Request
                okhttp3.Call call = okHttpClient.newCall(request);//将Request封装为Call

                // 用call.enqueue，将call加入调度队列，然后等待任务执行完成，我们在Callback中得到结果。
                // 这里Callback是在工作线程中执行的,而不是主线程。
                STKMisSubmitCallback callback = new STKMisSubmitCallback(STKMisDeliveryActivity.this);
                call.enqueue(callback);

            }
        });


        // Repeats the Enter-key path (empty check, duplicate check, LabelInfo request) for a
        // manual query, so a change to either path should be made in both.
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String barcode = barcodeInput.getText().toString();
                if (barcode.equals("")) {
                    barcodeInput.requestFocus();
                    Toast emptyToast = Toast.makeText(context, "请扫描条码", Toast.LENGTH_LONG);
                    emptyToast.setGravity(Gravity.CENTER, 0, 0);
                    emptyToast.show();
                    return ;
                }

                // 重复扫描
                for(int i =0 ;i < scannedItems.size();i++){
                    if(scannedItems.get(i).getBarcode2().equals(barcode)){
                        MediaPlayer mp = MediaPlayer.create(context, R.raw.error);
                        mp.start(); // no need to call prepare(); create() does that for you
                        Toast toast = Toast.makeText(context, "["+barcode+"]重复扫码", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        barcodeInput.setText("");
                        return ;
                    }
                }

                progressDialog.show();
                String url= AppConfig.baseUrl;

                url = url + "/api/STKMisDelivery/LabelInfo";

                // 创建OkHttpClient
                OkHttpClient.Builder Builder = new OkHttpClient().newBuilder()
                        .connectTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES).retryOnConnectionFailure(false);//创建OkHttpClient的Builder
                OkHttpClient okHttpClient = Builder.build();

                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                String json = "{ \"label\": " + JSON.toJSONString(barcode) + ", \"userid\":\"" + AppConfig.userId +  "\", \"user\": \"" + AppConfig.userName
                        + "\",\"pass\": \"" + AppConfig.password + "\",\"org\":"+AppConfig.orgInfo.getOrgId()+",\"OrgNumber\": \""+ AppConfig.orgInfo.getNumber() + "\"}";
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                        .addHeader("Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER")//添加请求头
                        .build();//创建Request
                okhttp3.Call call = okHttpClient.newCall(request);//将Request封装为Call

                // 用call.enqueue，将call加入调度队列，然后等待任务执行完成，我们在Callback中得到结果。
                // 这里Callback是在工作线程中执行的,而不是主线程。
                STKMisDeliveryCallback callback = new STKMisDeliveryCallback(STKMisDeliveryActivity.this);
                call.enqueue(callback);
            }
        });
        // This empties the scanned list, so the duplicate check starts fresh. The employee,
        // remark and spinner are left as they are.
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The project, material and department boxes are emptied, but projectId, deptId,
                // materialTypeCode and the other stored values keep their last picks.
                barcodeInput.setText("");
                listView.setAdapter(null);
                projectInput.setText("");
                materialInput.setText("");
                deptInput.setText("");
                sumText.setText("");
                scannedItems.clear();
            }
        });


    }

    /**
     * This handler is created on the UI thread. what == 0 carries in msg.obj the StockRecord for
     * the scanned label; the barcode box is cleared first so the next scan starts empty while the
     * dialog is open. what == 1 (a failed lookup) only clears the barcode box.
     */
    Handler tagQuantityHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both branches clear the barcode box, so the next scan starts empty whether the
            // lookup succeeded or not.
            if(msg.what == 1){
                barcodeInput.setText("");
            }
            if(msg.what == 0){
                barcodeInput.setText("");
                StockRecord record =(StockRecord)msg.obj;

                // Held in a final local so the confirm listener can read the dialog's EditText.
                final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
                {

                    // The default text is the label's full weight, e.g. 10.0, so pressing confirm
                    // unchanged takes the whole label. The input type is plain text, so
                    // non-numeric entries can reach the parser.
                    builder.setTitle("标签数量")
                            .setDefaultText("" + record.getWeight())
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction("取消", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // Cancel drops the looked-up record without adding it; because
                                    // the barcode box is already cleared and the list is
                                    // unchanged, the same label can be scanned again.
                                    dialog.dismiss();
                                }
                            }).addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = builder.getEditText().getText();
                            if (text != null && text.length() > 0) {

                                // A parse failure is swallowed and leaves 0, so an entry such as
                                // "abc" adds the record with weight 0.
                                double totalPackageNo = 0;
                                try{
                                    totalPackageNo = Double.parseDouble(text.toString());
                                }catch (Exception e){

                                }
                                // Only the upper bound is checked: with label weight 10, an entry
                                // of 12 toasts and keeps the dialog open, while 4 passes.
                                if(totalPackageNo > record.getWeight()){
                                    Toast.makeText(getApplicationContext(), "输入数量大于标签数量" +text, Toast.LENGTH_SHORT).show();
                                    return ;
                                }
                                // The record's weight is overwritten with the entered quantity, so
                                // the label's original weight is no longer held after this point.
                                record.setWeight(totalPackageNo);
                                scannedItems.add(record);
                                // A fresh adapter is built over the same list on every add, and
                                // this redraws the rows.
                                StkAdapter adapter = new StkAdapter(context, scannedItems);
                                listView.setAdapter(null);
                                listView.setAdapter(adapter);

                                // The total is recomputed from the whole list rather than added
                                // to, e.g. weights 4.0 and 2.5 give "6.5".
                                double totalCount= 0.0;
                                for (int i = 0; i< scannedItems.size(); i++){
                                    totalCount += scannedItems.get(i).getWeight();
                                }
                                sumText.setText(totalCount + "");
                                // The success sound plays and the dialog closes only after the
                                // record has been added.
                                MediaPlayer mp = MediaPlayer.create(context, R.raw.success);
                                mp.start(); // no need to call prepare(); create() does that for you
                                dialog.dismiss();

                            } else {
                                // Empty input toasts and leaves the dialog open without adding
                                // anything.
                                Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();

                }

            }
        }
    };

    /**
     * For what == 0, resets the same boxes and list as the clear button; any other what value is
     * ignored.
     */
    Handler clearHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The stored ids and codes, the employee, the remark and the spinner are not reset
            // here either.
            if(msg.what == 0){
               scannedItems.clear();
               barcodeInput.setText("");
                projectInput.setText("");
                deptInput.setText("");
                materialInput.setText("");
                listView.setAdapter(null);
                sumText.setText("");

            }
        }
    };

}
