/*
 * Drives a handheld picking screen: a production work order is scanned first, then material labels
 * are scanned and each label's quantity is allocated to the work order's bill-of-materials lines.
 * The work order and each label are posted as JSON through OkHttp, and the responses go to
 * callback objects that are given this activity. scanHandler hands a scanned StockRecord to
 * createBoxDialog, which asks for the quantity and spreads it over lines with the same material
 * code. Two pieces of state are shared: pickModel's lines, where weight is the required quantity
 * and price the picked quantity, and scannedItems, whose records store the index of the line they
 * were allocated to. The clear, delete and save actions all read both lists.
 */
package com.example.boge.aubo_wms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.example.boge.util.AppUtils;
import com.example.boge.aubo_wms.adapter.CgrkItemAdapter;
import com.example.boge.aubo_wms.model.WorkOrderSaveData;
import com.example.boge.aubo_wms.model.ProductList;
import com.example.boge.aubo_wms.model.StockRecord;
import com.example.boge.util.AppConfig;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import dmax.dialog.SpotsDialog;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PRDPickMtrlActivity extends AppCompatActivity {

    private EditText workOrderEdit, barcodeEdit;
    private TextView sumText,sumTextSecondary;
    private ListView listView;  //列表视图
    /**
     * One record per allocation to a line, so a single label split across two lines yields two
     * records with the same barcode2; stock holds the line index that clear and delete use.
     */
    private List<StockRecord> scannedItems = new ArrayList<>();
    /**
     * Null until a work order has been set; the save button checks for null, and the clear loop
     * reads it only when scannedItems is not empty.
     */
    ProductList pickModel;
    Context context;


    // 转义反斜杠和引号，使输入值可以安全放入JSON请求体
    private static String escapeJson(String value) {
        // A null input is returned as null rather than as an empty string.
        if (value == null) {
            return null;
        }
        // Backslashes must be escaped before quotes, or the backslashes added for quotes would be
        // doubled; a"b becomes a\"b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //长按拣货品后弹出的单选框
    private void showOptions(String[] items, QMUIDialog.CheckableDialogBuilder builder) {

        // The item listener only records which row is checked, and the single action, at index 0,
        // closes the dialog; nothing else reads the chosen index.
        builder
                .setTitle("请选择")
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int checkedIndex) {
                        builder.setCheckedIndex(checkedIndex);
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        if (index == 0) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }


    //扫描箱码提示标签数量弹框
    private void createBoxDialog(StockRecord item) {
        // Declared final so that the confirm listener below can read the same builder's edit text.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
        // The label's own quantity is the suggested value, so a double such as 12 is shown as
        // "12.0".
        builder.setTitle("标签数量")
                .setDefaultText("" + item.getWeight())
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
                        // On empty input the dialog stays open and only a toast is shown, so the
                        // user can type again.
                        if (text != null && text.length() > 0) {
                            // 输入框有内容
                            double boxQuantity = 0;
                            try {
                                // Text that does not parse leaves boxQuantity at 0, which can
                                // still be allocated as a zero-quantity record.
                                boxQuantity = Double.parseDouble(text.toString());
                            } catch (Exception ex) {
                                // 无法解析时按0处理
                            }

                            // The entered amount may not exceed the label's quantity; returning
                            // here keeps the dialog open without changing the item.
                            if (boxQuantity > item.getWeight()) {
                                Toast.makeText(getApplicationContext(), "输入数量大于标签数量" + text, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // From here on, the item's weight is the amount still waiting to be
                            // placed on a line, and the split branch lowers it as it goes.
                            item.setWeight(boxQuantity);
                            item.setPrice(boxQuantity);

                            boolean split=false;//是否已拆分出部分数量的分录
                            boolean allocated=false;//是否已有分录被分配数量
                            int lastIndex=-1;//最后被分配数量的分录位置

                            for (int i = 0; i < pickModel.getItems().size(); i++) {
                                    if (pickModel.getItems().get(i).getCode().equals(item.getCategory())) {
                                    //物料编码 = 所输入物料编号才进行下面的操作
                                        Log.d("Tag", pickModel.getItems().get(i).getWeight()+":"+pickModel.getItems().get(i).getPrice()+":"+item.getWeight());

                                        // A full line is passed over when part of the label
                                        // went to an earlier line or a later line with the same
                                        // code still has room; otherwise the scan is refused.
                                        boolean roomLater = split;
                                        // Looks ahead for any later line with the same code that
                                        // still has room (weight greater than price). Once split
                                        // is true the search is skipped, because part of the label
                                        // has already been placed.
                                        for (int k = i + 1; k < pickModel.getItems().size() && !roomLater; k++) {
                                            roomLater = pickModel.getItems().get(k).getCode().equals(item.getCategory())
                                                    && pickModel.getItems().get(k).getWeight() > pickModel.getItems().get(k).getPrice();
                                        }
                                        // A full line is passed over only when the quantity can
                                        // still go somewhere else. With no room later, a full line
                                        // falls through to the refusal below.
                                        if (roomLater && pickModel.getItems().get(i).getWeight() <= pickModel.getItems().get(i).getPrice()) {
                                            continue;
                                        }
                                        // Refusing returns before any record is added or any line
                                        // changes, and the dialog stays open.
                                        if (pickModel.getItems().get(i).getWeight() <= pickModel.getItems().get(i).getPrice()){//weight=用料清单需求数量, price=已拣数量, weight<=price 表示该物料已拣满
                                            MediaPlayer.create(context, R.raw.error).start();
                                            Toast toast = AppUtils.makeToast("[", pickModel.getItems().get(i).getCode(), "]已满足数量",context, Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            return;
                                        }else if (pickModel.getItems().get(i).getWeight() <= pickModel.getItems().get(i).getPrice()
                                                && split){//如果已满足&&前面已拆分过
                                            MediaPlayer.create(context, R.raw.error).start();
                                            Toast toast = AppUtils.makeToast("[", pickModel.getItems().get(i).getCode(), "]已满足数量",context, Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER,0,0);
                                            toast.show();
                                            return;
                                        }else if (!(pickModel.getItems().get(i).getWeight() - pickModel.getItems().get(i).getPrice() >= item.getWeight())) {
                                            // 需拣数量小于标签数量: 拣满该分录, 余量继续分配给后面相同物料的分录
                                            item.setStock(i);
                                            double price = pickModel.getItems().get(i).getWeight() - pickModel.getItems().get(i).getPrice();
                                            pickModel.getItems().get(i).setPrice(pickModel.getItems().get(i).getPrice() + price);
                                                //下面准备新增一分录
                                                item.setWeight(item.getWeight() - price);
                                                try {
                                                    // setStock(i) ran before the clone, so the copy
                                                    // points at this line and records only the part it
                                                    // took, 2 in the example.
                                                    StockRecord item2 = item.clone();
                                                    item2.setWeight(price);
                                                    scannedItems.add(item2);
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.d("Tag", price + " aa");
                                                // split makes the following lines skip their
                                                // look-ahead; lastIndex remembers the last line that
                                                // received quantity, which is used for highlighting
                                                // and scrolling.
                                                split=true;
                                                allocated=true;
                                                lastIndex=i;
                                                continue;

                                            } else {
                                            // 需拣数量大于等于标签数量: 全部计入该分录
                                            item.setStock(i);
                                            // The whole remaining label quantity fits on this
                                            // line, so it is added in one step and recorded.
                                            pickModel.getItems().get(i).setPrice(pickModel.getItems().get(i).getPrice() + item.getWeight());
                                            Log.d("Tag", item.getWeight() + " bb");
                                            try {
                                                StockRecord item2 = item.clone();
                                                scannedItems.add(item2);
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }

                                            allocated=true;
                                            lastIndex=i;
                                            // Allocation is finished, so no further lines are
                                            // visited.
                                            break;
                                        }
                                }
                            }
                            // allocated is set whenever split is, so this is the success path. If
                            // the label was split but no later line took the rest, only the parts
                            // already placed were recorded.
                            if (split||allocated){//判定完成后,当前为true
                                // A new adapter over the same line list is built with lastIndex,
                                // and the list scrolls to that line.
                                CgrkItemAdapter adapter = new CgrkItemAdapter(context, pickModel.getItems(), lastIndex);
                                listView.setAdapter(adapter);
                                listView.setSelection(lastIndex);

                                // The required total goes to sumText and the picked total to
                                // sumTextSecondary; both are recomputed over every line.
                                double total = 0;double totalprice=0;
                                for (int i = 0; i < pickModel.getItems().size(); i++) {
                                    total += pickModel.getItems().get(i).getWeight();
                                    totalprice += pickModel.getItems().get(i).getPrice();
                                }
                                AppUtils.setSum(totalprice, "", sumTextSecondary);
                                AppUtils.setSum(total, "", sumText);

                                MediaPlayer.create(context, R.raw.success).start();
                                dialog.dismiss();
                            } else {
                                // Reached when no line in the list has the label's code; the
                                // dialog stays open.
                                MediaPlayer.create(context, R.raw.error).start();
                                Toast toast = AppUtils.makeToast("[", item.getCategory(), "]不在用料清单",context, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }

                        } else {
                            // 输入框没有内容
                            Toast.makeText(getApplicationContext(), "请填入标签数量", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is assigned here, before any listener or dialog can read it.
        setContentView(R.layout.activity_prdpick_mtrl);
        context=this;
        // Created before the key listeners, which pass it into every request.
        loadingDialog = new SpotsDialog(this,"正在请求,请稍后...");

        workOrderEdit = findViewById(R.id.txt_workorder);
        barcodeEdit = findViewById(R.id.txt_barcode);
        sumText = findViewById(R.id.txt_sum);

        sumTextSecondary = findViewById(R.id.txt_sum1);

        listView = findViewById(R.id.listview);
        // Focus starts on the work order field, so the first scan lands there.
        workOrderEdit.requestFocus();
        workOrderEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is handled and consumed; the matching key-up and all
                // other keys return false and get the default handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

                    String workOrderNo = workOrderEdit.getText().toString();

                    // An empty work order sends no request and only shows a prompt.
                    if (workOrderNo.equals("")) {
                        workOrderEdit.requestFocus();
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    } else {
                        // The loading dialog is passed in while the URL is built; the save handler
                        // shows it itself and starts from a new StringBuilder.
                        String requestUrl = AppUtils.concat(
                                AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/WordOrder/GetPPBOM");

                        OkHttpClient okClient = new OkHttpClient();
                        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder(okClient);
                        // A long-running request can take up to five minutes per phase before
                        // OkHttp fails it.
                        newBuilder.connectTimeout(5, TimeUnit.MINUTES);
                        newBuilder.writeTimeout(5, TimeUnit.MINUTES);
                        newBuilder.readTimeout(5, TimeUnit.MINUTES);
                        // A failed connection is not retried by OkHttp, so each scan sends at most
                        // one request.
                        newBuilder.retryOnConnectionFailure(false);
                        okClient = new OkHttpClient(newBuilder);
                        MediaType mediaType = MediaType.parse("application/json");

                        // Only the scanned text is escaped. The builder is left open after "org":
                        // so that appendOrg and buildBody can add the organisation fields and the
                        // closing "}.
                        StringBuilder json = AppUtils.startBuilder("{ \"FBillNo\": \"",escapeJson(workOrderNo),"\", \"userid\":\"")
                                        .append(AppConfig.userId)
                                        .append("\", \"user\": \"")
                                        .append(AppConfig.userName)
                                        .append("\",\"pass\": \"")
                                        .append(AppConfig.password)
                                        .append("\",\"org\":");
                        AppUtils.appendOrg(AppConfig.orgInfo, json, ",\"OrgNumber\": \"");

                        // enqueue returns at once; the response is handled later by
                        // PickLoadCallback, which holds this activity.
                        Call call = okClient.newCall(AppUtils.buildRequest(
                                requestUrl, "POST", AppUtils.buildBody(AppConfig.orgInfo, json, "\"}", mediaType),
                                "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                        PickLoadCallback callback = new PickLoadCallback(PRDPickMtrlActivity.this);
                        call.enqueue(callback);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A label scan is refused until a work order has been entered, so that a label
                    // has lines to be matched against.
                    String workOrderNo = workOrderEdit.getText().toString();
                    String labelNo = barcodeEdit.getText().toString();

                    if (workOrderNo.equals("")) {
                        workOrderEdit.requestFocus();
                        AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER,0,0);
                        return true;
                    }

                    if (labelNo.equals("")) {
                        barcodeEdit.requestFocus();
                        AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER,0,0);
                        return true;
                    }

                    // Any earlier record with the same barcode2 blocks the scan, including each
                    // part of a split label. The field is then cleared and no request is made.
                    for (int i = 0; i < scannedItems.size(); i++) {
                        if (scannedItems.get(i).getBarcode2().equals(labelNo)) {
                            MediaPlayer.create(context, R.raw.error).start();
                            Toast toast = AppUtils.makeToast("[", labelNo, "]重复扫码",context, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            barcodeEdit.setText("");

                            return true;
                        }
                    }

                    String requestUrl = AppUtils.concat(
                            AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/WordOrder/LabelInfo");

                    OkHttpClient okClient = new OkHttpClient();
                    OkHttpClient.Builder newBuilder = new OkHttpClient.Builder(okClient);
                    newBuilder.connectTimeout(5, TimeUnit.MINUTES);
                    newBuilder.writeTimeout(5, TimeUnit.MINUTES);
                    newBuilder.readTimeout(5, TimeUnit.MINUTES);
                    newBuilder.retryOnConnectionFailure(false);
                    okClient = new OkHttpClient(newBuilder);
                    MediaType mediaType = MediaType.parse("application/json");

                    StringBuilder json = AppUtils.startBuilder("{ \"label\": \"",escapeJson(labelNo),"\", \"userid\":\"")
                                    .append(AppConfig.userId)
                                    .append("\", \"user\": \"")
                                    .append(AppConfig.userName)
                                    .append("\",\"pass\": \"")
                                    .append(AppConfig.password)
                                    .append("\",\"org\":");
                    AppUtils.appendOrg(AppConfig.orgInfo, json, ",\"OrgNumber\": \"");

                    Call call = okClient.newCall(AppUtils.buildRequest(
                            requestUrl, "POST", AppUtils.buildBody(AppConfig.orgInfo, json, "\"}", mediaType),
                            "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                    // The label response goes to PickMaterialCallback; scanHandler's case 0 is
                    // where a StockRecord reaches createBoxDialog.
                    PickMaterialCallback callback = new PickMaterialCallback(PRDPickMtrlActivity.this);
                    call.enqueue(callback);

                    // The Enter key-down is consumed on every path in this branch, including the
                    // prompts and the duplicate case.
                    return true;
                } else {
                    return false;
                }
            }
        });


        //返回
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        //保存
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires a work order with at least one line; the loaded list can be
                // empty, not just null.
                if (pickModel == null || pickModel.getItems().size() == 0) {
                    workOrderEdit.requestFocus();
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG,Gravity.CENTER,0,0);
                    return;
                }

                WorkOrderSaveData markerRecord = new WorkOrderSaveData();

                // Concatenating into a new builder turns the configured user values into strings
                // for the save object.
                markerRecord.setUser(AppUtils.concat(new StringBuilder(), AppConfig.userName, ""));
                markerRecord.setPass(AppConfig.password);
                markerRecord.setUserid(AppUtils.concat(new StringBuilder(), AppConfig.userId, ""));
                markerRecord.setOrg(AppConfig.orgInfo.getOrgId());
                markerRecord.setOrgNumber(AppConfig.orgInfo.getNumber());

                markerRecord.setAddress(pickModel.getAddress());
                markerRecord.setTotal(pickModel.getTotal());
                markerRecord.setOrderNo(pickModel.getOrderNo());
                pickModel.getReceiver();
                markerRecord.setReceiver(pickModel.getReceiver());
                markerRecord.setCustomer(pickModel.getCustomer());
                markerRecord.setCarrier(pickModel.getCarrier());
                // Both the line list, with its picked quantities, and every allocation record are
                // sent, so the server receives a split label as separate records.
                markerRecord.setItems(pickModel.getItems());
                markerRecord.setLabels(scannedItems);

                loadingDialog.show();
                // The body is the JSON of a freshly created WorkOrderSaveData.
                String text = JSON.toJSONString(markerRecord);
                Log.d("Tag",text);
                String requestUrl = AppUtils.concat(
                        new StringBuilder(), AppConfig.baseUrl, "/api/WordOrder/SaveWorkOrder");

                OkHttpClient okClient = new OkHttpClient();
                OkHttpClient.Builder newBuilder = new OkHttpClient.Builder(okClient);
                newBuilder.connectTimeout(5, TimeUnit.MINUTES);
                newBuilder.writeTimeout(5, TimeUnit.MINUTES);
                newBuilder.readTimeout(5, TimeUnit.MINUTES);
                newBuilder.retryOnConnectionFailure(false);
                okClient = new OkHttpClient(newBuilder);
                MediaType mediaType = MediaType.parse("application/json");

                // The body here is the serialised object, unlike the label and work order
                // requests, which are built by hand.
                Call call = okClient.newCall(AppUtils.buildRequest(requestUrl, "POST", RequestBody.create(mediaType, text), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                PickSubmitCallback callback = new PickSubmitCallback(PRDPickMtrlActivity.this);
                call.enqueue(callback);
            }
        });

        //清空：扫码记录和列表
        findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the scan records and the view, and takes each record's quantity off
                // the BOM line it was allocated to, so the labels can be scanned again.
                for (int i = 0; i < scannedItems.size(); i++) {
                    int line = scannedItems.get(i).getStock();
                    pickModel.getItems().get(line).setPrice(pickModel.getItems().get(line).getPrice() - scannedItems.get(i).getWeight());
                }
                scannedItems.clear();      //已扫描的标签记录
                // The lines stay in pickModel; only the list view is emptied.
                listView.setAdapter(null);
            }
        });

        //确定:与条码框回车的效果一样
        findViewById(R.id.btnQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same work as Enter in the barcode field, including the work order
                // check, empty label check and duplicate check, but returns nothing.
                String workOrderNo = workOrderEdit.getText().toString();
                String labelNo = barcodeEdit.getText().toString();

                if (workOrderNo.equals("")) {
                    workOrderEdit.requestFocus();
                    AppUtils.showToast(context, "请扫描工单", Toast.LENGTH_LONG, Gravity.CENTER,0,0);
                    return;
                }

                if (labelNo.equals("")) {
                    barcodeEdit.requestFocus();
                    AppUtils.showToast(context, "请扫描条码", Toast.LENGTH_LONG, Gravity.CENTER,0,0);
                    return;
                }

                for (int i = 0; i < scannedItems.size(); i++) {
                    if (scannedItems.get(i).getBarcode2().equals(labelNo)) {
                        MediaPlayer.create(context, R.raw.error).start();
                        Toast toast = AppUtils.makeToast("[", labelNo, "]重复扫码",context,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        barcodeEdit.setText("");

                        return;
                    }
                }

                String requestUrl = AppUtils.concat(
                        AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/WordOrder/LabelInfo");

                OkHttpClient okClient = new OkHttpClient();
                OkHttpClient.Builder newBuilder = new OkHttpClient.Builder(okClient);
                newBuilder.connectTimeout(5, TimeUnit.MINUTES);
                newBuilder.writeTimeout(5, TimeUnit.MINUTES);
                newBuilder.readTimeout(5, TimeUnit.MINUTES);
                newBuilder.retryOnConnectionFailure(false);
                okClient = new OkHttpClient(newBuilder);
                MediaType mediaType = MediaType.parse("application/json");

                StringBuilder json = AppUtils.startBuilder("{ \"label\": \"",escapeJson(labelNo),"\", \"userid\":\"")
                                .append(AppConfig.userId)
                                .append("\", \"user\": \"")
                                .append(AppConfig.userName)
                                .append("\",\"pass\": \"")
                                .append(AppConfig.password)
                                .append("\",\"org\":");
                AppUtils.appendOrg(AppConfig.orgInfo, json, ",\"OrgNumber\": \"");

                Call call = okClient.newCall(AppUtils.buildRequest(
                        requestUrl, "POST", AppUtils.buildBody(AppConfig.orgInfo, json, "\"}", mediaType),
                        "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
                PickMaterialCallback callback = new PickMaterialCallback(PRDPickMtrlActivity.this);
                call.enqueue(callback);
            }
        });

        //listView列表项长按操作（长按拣货品，会跳出查看库存和删除扫码记录2个选项）
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The menu order fixes the meaning of which below: 0 opens stock details and any
                // other value deletes.
                String[] listItems = new String[] {
                        "查看库存",
                        "删除扫码记录"
                };
                QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(context);
                builder.addItems(listItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The position is used as an index into pickModel's lines, because
                                // the adapter is built from that same list; the line's code is
                                // passed to the detail screen as the "Code" extra.
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Code", pickModel.getItems().get(position).getCode());
                                    intent.setClass(context, PRDPickMtrlDetailActivity.class);
                                    context.startActivity(intent);

                                } else {
                                    // The line's picked quantity is reset to 0, and every record
                                    // allocated to it is dropped, whatever its weight.
                                    pickModel.getItems().get(position).setPrice(0);
                                    for (int i = 0; i < scannedItems.size(); i++) {
                                        if (scannedItems.get(i).getStock() == position) {
                                            // clear record
                                            scannedItems.remove(i);
                                            // Stepping back after a removal makes the element that
                                            // shifted into slot i get checked too; without it, two
                                            // adjacent matches would leave one behind.
                                            --i;
                                        }
                                    }
                                    Toast.makeText(context, "已清空", Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }})
                        .show();

                // A second, checkable dialog with the same two labels is shown right after the
                // menu.
                showOptions(listItems, new QMUIDialog.CheckableDialogBuilder(context));

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }


    AlertDialog loadingDialog;


    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. On
     * message 0 it discards all scan records but keeps each line's picked quantity, then redraws
     * the list.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                barcodeEdit.setText("");
                barcodeEdit.requestFocus();
                scannedItems.clear();
                // Passing -1 instead of a line index, unlike the allocation path in
                // createBoxDialog.
                CgrkItemAdapter adapter = new CgrkItemAdapter(context, pickModel.getItems(), -1);

                listView.setAdapter(null);
                listView.setAdapter(adapter);

                // Only the required total is refreshed here; the picked total in sumTextSecondary
                // is left as it was.
                double total = 0;
                for (int i = 0; i < pickModel.getItems().size(); i++) {
                    total += pickModel.getItems().get(i).getWeight();
                }

                AppUtils.setSum(total, "", sumText);
            }
        }
    };


    /**
     * Case 0 carries a StockRecord in obj and opens the quantity dialog for it; case 1 only clears
     * the barcode field. Other values are ignored.
     */
    Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 0:
                    barcodeEdit.setText("");
                    barcodeEdit.requestFocus();
                    // The cast assumes that senders of case 0 always attach a StockRecord.
                    StockRecord item = (StockRecord)msg.obj;
                    createBoxDialog(item);
                    break;
                case 1:
                    barcodeEdit.setText("");
                    break;
            }
        }
    };

    /**
     * On message 0, both inputs are reset and the records and list view are cleared, returning the
     * screen to work-order entry; pickModel itself is not changed.
     */
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0){
                barcodeEdit.setText("");
                workOrderEdit.setText("");
                workOrderEdit.requestFocus();
                scannedItems.clear();
                listView.setAdapter(null);
            }
        }
    };
}
