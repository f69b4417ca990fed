/*
 * Loads the stock lines for the code and barcode passed in the intent, shows them with a weight
 * total, and opens a detail screen when a line is long-pressed, while also managing a label
 * printer connection. onCreate posts a JSON request whose reply goes to PrdRetStockCallback, and
 * listHandler then fills the list on the main thread. Printer connections are chosen through
 * BluetoothDeviceList or messages to printerHandler, and each connect runs as a task on the
 * PrinterService queue against slot printerIndex of PrinterManager.getPrinters(). statusReceiver,
 * registered only between onStart and onStop, updates the Bluetooth icon and drives the
 * continuous-print counter.
 */
package com.example.boge.aubo_wms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import berg.bluetooth.boge.R;

import com.example.boge.aubo_wms.adapter.RetStockDetailAdapter;
import com.example.boge.aubo_wms.model.LineItem;
import com.example.boge.aubo_wms.model.Product;
import com.example.boge.printer.BluetoothDeviceList;
import com.example.boge.printer.NamedThreadFactory;
import com.example.boge.printer.PrinterManager;
import com.example.boge.printer.PrinterService;
import com.example.boge.printer.PrinterType;
import com.example.boge.printer.ToastUtil;
import com.example.boge.util.AppConfig;

import dmax.dialog.SpotsDialog;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import com.example.boge.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import java.util.concurrent.TimeUnit;

public class PrdRetStockDetailActivity extends AppCompatActivity {
    private ListView listView;
    AlertDialog loadingDialog;
    //region  蓝牙
    private int continuityCount = 1;
    private String workOrder; // 生产工单来源
    /**
     * Holds the PrinterService singleton once a connection has been queued, so that onDestroy can
     * shut it down; it stays null until then.
     */
    private PrinterService printerManager;
    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN only exist from API 31, which is why the InlinedApi
     * lint warning is suppressed; on older devices they are checked like any other entry.
     */
    private @SuppressLint("InlinedApi")
    String[] requiredPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Filled in onCreate with every entry of requiredPermissions not yet granted, and then
     * requested in one batch.
     */
    ArrayList<String> missingPermissions = new ArrayList<String>();
    /**
     * Index into the PrinterManager.getPrinters() array; it is never reassigned in this class, so
     * every connect, disconnect and check here targets slot 0, and the same index is passed on to
     * the detail screen.
     */
    private int printerIndex = 0;
    private ImageButton bluetoothButton;
    /**
     * Counts the printer state replies received while continuousprinting is on, and is shown in
     * the toast.
     */
    private int printCount = 0;
    //endregion
    Context context;
    /**
     * The long-press handler reads lines from this list by position, so its order must match the
     * adapter rows.
     */
    List<LineItem> items = new ArrayList<>();
    /**
     * Receives USB, connection-state and printer-state broadcasts while the activity is started
     * and reflects them in the Bluetooth icon and the continuous-print state.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            // Actions that are in the filter but have no case here, such as USB attach and the USB
            // permission action, are received and ignored.
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth));
                    // Message 7 makes printerHandler disconnect slot printerIndex, but only if a
                    // printer there is still connected.
                    printerHandler.obtainMessage(7).sendToTarget();
                    break;
                case "action_connect_state":
                    // Both extras default to -1 when missing, which matches no case, so the icon
                    // is left unchanged.
                    int type = intent.getIntExtra("state", -1);
                    int id = intent.getIntExtra("id",
                            -1);
                    switch (type) {
                        case 1152:// 已连接
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth_inline));
                            break;
                        case 576:// 连接失败
                            bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth));
                            ToastUtil.show(context, getString(R.string.str_conn_fail));
                            break;
                        // Any other connection state leaves the icon and the user's view as they
                        // are.
                        default:
                            break;
                    }
                    break;
                case "action_query_printer_state":
                    // continuityCount starts at 1 and is decremented by the delayed task in
                    // startContinuityPrint; with 1, the first state reply starts one more round,
                    // the task drops the count to 0, and the next reply turns continuityPrinting
                    // off instead of starting again.
                    if (continuityCount >= 0) {
                        if (continuityPrinting) {
                            printCount++;
                            ToastUtil.show(context, getString(R.string.str_continuityprinter) + " " + printCount);
                        }
                        if (continuityCount != 0) {
                            startContinuityPrint();
                        } else {
                            continuityPrinting = false;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Read by statusReceiver to decide whether a state reply counts as a printed copy.
     */
    private boolean continuityPrinting = false;

    //region 打印机操作
    private void disconnectPrinter() {
        // The stream is closed before the socket, and the socket is set to null, so a later
        // connect on this slot starts from a fresh socket; nothing happens when the slot or its
        // socket is null.
        if (PrinterManager.getPrinters()[printerIndex] != null) {
            if (PrinterManager.getPrinters()[printerIndex].socket != null) {
                PrinterManager.getPrinters()[printerIndex].stream.close();
                PrinterManager.getPrinters()[printerIndex].socket.close();
                PrinterManager.getPrinters()[printerIndex].socket = null;
            }
        }
    }

    /**
     * Queues a task on the PrinterService queue; if the printer in slot printerIndex is connected,
     * it schedules one run one second later on a new single-thread timer that decrements
     * continuityCount, and if the printer is missing or disconnected, nothing is scheduled and the
     * count stays as it is.
     */
    private void startContinuityPrint() {
        PrinterService.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                if (PrinterManager.getPrinters()[printerIndex] != null
                        && PrinterManager.getPrinters()[printerIndex]
                        .isConnected()) {
                    ScheduledThreadPoolExecutor timerExecutor = new ScheduledThreadPoolExecutor(
                            1,
                            new NamedThreadFactory(
                                    "MainActivity_sendContinuity_Timer"));

                    timerExecutor.schedule(
                            timerExecutor
                                    .getThreadFactory()
                                    .newThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {

                                                    continuityCount--;
                                                    if (PrinterManager
                                                            .getPrinters(
                                                            )[printerIndex]
                                                            .getPrinterType() != PrinterType.ESC) {
                                                        if (PrinterManager
                                                                .getPrinters(
                                                                )[printerIndex]
                                                                .getPrinterType() == PrinterType.TSC) {
                                                        }
                                                    }
                                                }
                                            }), 1000,
                            TimeUnit.MILLISECONDS);
                }
            }

        });
    }
    /**
     * Request code 1 is the one onActivityResult matches to treat the result as a chosen Bluetooth
     * device.
     */
    public void btnBluetoothConn(View view) {
        Intent serverIntent = new Intent(this, BluetoothDeviceList.class);
        startActivityForResult(serverIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK with request code 1 starts a connection; any other result calls
            // finishActivity(1) to close the device list activity.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case 1:
                            // The previous socket in the slot is closed first, so the new
                            // configuration does not leave the old connection open.
                            disconnectPrinter();
                            String address = data.getStringExtra("address");
                            PrinterManager.PrinterConfig config = new PrinterManager.PrinterConfig();
                            config.setPrinterIndex(printerIndex);
                            config.setConnectionType(PrinterManager.ConnectionType.BLUETOOTH);
                            config.setAddress(address);
                            // build() sets up the slot from this config; the actual connect is
                            // queued below so that it does not run on the main thread.
                            config.build();
                            Log.d("Tag", "onActivityResult: 连接蓝牙" + printerIndex);
                            printerManager = PrinterService.getInstance();
                            printerManager.addTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Waits two seconds on the PrinterService thread before
                                        // connecting, and any exception from the wait or the
                                        // connect is swallowed, which leaves the icon unchanged.
                                        Thread.sleep(2000);
                                        PrinterManager.getPrinters()[printerIndex]
                                                .connect();
                                        bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth_inline));
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            break;

                    }
                    break;
                default:
                    finishActivity(1);
                    break;
            }
        } catch (Exception ex) {

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e("Tag", "onDestroy()");
        // Printers are released before the service is shut down, and the field is cleared so the
        // shut-down service is not used again from this activity.
        PrinterManager.release();
        if (null != this.printerManager) {
            this.printerManager.shutdown();
            this.printerManager = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter must list every action that statusReceiver switches on, or those broadcasts
        // never arrive.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration in onStart; unregistering a receiver that was not registered
        // would throw.
        unregisterReceiver(statusReceiver);
    }
    //endregion
    Product entity;
    /**
     * The "entity" extra must be a Product, because the long-press handler reads it without a null
     * check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prd_ret_stock_detail);
        // context is kept so that the handlers and listeners, which run outside this method, can
        // create toasts, adapters and intents.
        context = this;
        listView = findViewById(R.id.listview);
        loadingDialog = new SpotsDialog(this, "正在请求,请稍后...");
        sumText = findViewById(R.id.txt_sum1);
        bluetoothButton = findViewById(R.id.conBluttooth);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String code = getIntent().getStringExtra("Code");
        String barcode = getIntent().getStringExtra("Barcode");
        // The cast yields null if the extra is absent, and the long-press handler dereferences
        // entity, as the method comment requires.
        entity =(Product )  getIntent().getSerializableExtra("entity");
        workOrder=getIntent().getStringExtra("WorkOrder");


        //region 初始化列表
        String url = AppUtils.concat(AppUtils.showAndStart(loadingDialog), AppConfig.baseUrl, "/api/PrdRetStock/GetBarcodeIOEntry");

        // The client copies its defaults into a builder with five-minute connect, write and read
        // timeouts and no retry after a connection failure, so a slow server keeps the loading
        // dialog up instead of failing early.
        OkHttpClient okHttpClient = new OkHttpClient();

        //使用建造者模式创建构造器，并修改配置
        OkHttpClient.Builder builder = new OkHttpClient.Builder(okHttpClient);
        //设置连接超时时间为5分钟
        builder.connectTimeout(5, TimeUnit.MINUTES);
        //设置写入超时时间为5分钟
        builder.writeTimeout(5, TimeUnit.MINUTES);
        //设置读取超时时间为5分钟
        builder.readTimeout(5, TimeUnit.MINUTES);
        //设置发生异常时不重连
        builder.retryOnConnectionFailure(false);
        //新建OkHttpClient
        okHttpClient = new OkHttpClient(builder);
        MediaType mediaType = MediaType.parse("application/json");
        // The body is built by hand. Each string value goes through jsonText so that quotes or
        // backslashes in the barcode or credentials cannot break the JSON.
        StringBuilder json = new StringBuilder();
        json.append("{ \"code\": \"");
        json.append(jsonText(code));
        json.append("\",\"barcode\": \"");
        json.append(jsonText(barcode));
        json.append("\", \"userid\":\"");
        json.append(jsonText(AppConfig.userId));
        json.append("\", \"user\": \"");
        json.append(jsonText(AppConfig.userName));
        json.append("\",\"pass\": \"");
        json.append(jsonText(AppConfig.password));
        // The body is left open after "org": here; AppUtils.appendOrg adds the org part from
        // AppConfig.orgInfo, and AppUtils.buildBody adds the closing quote and brace before the
        // body is created.
        json.append("\",\"org\":");
        AppUtils.appendOrg(AppConfig.orgInfo, json, ",\"OrgNumber\": \"");
        Call call = okHttpClient.newCall(AppUtils.buildRequest(url, "POST", AppUtils.buildBody(AppConfig.orgInfo, json, "\"}", mediaType), "Cookie", "ASP.NET_SessionId=SESSION_ID_PLACEHOLDER"));
        PrdRetStockCallback callback = new PrdRetStockCallback(this);
        // enqueue returns at once, and PrdRetStockCallback handles the reply on an OkHttp worker
        // thread.
        call.enqueue(callback);//异步调用
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LineItem item = items.get(position);

                String stock = "";
                // Takes the name of the first org whose id equals the line's quantity; if none
                // match, stock stays an empty string and is still passed on.
                for (int i = 0; i < AppConfig.orgList.size(); i++) {
                    if (AppConfig.orgList.get(i).getOrgId() == item.getQuantity()) {
                        stock = AppConfig.orgList.get(i).getOrgName();
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("BATCH", item.getCode());
                intent.putExtra("CELL", item.getUnit());
                intent.putExtra("Qty", item.getWeight());
                intent.putExtra("BARCODE", item.getName());
                intent.putExtra("FMaterialId", entity.getCode());
                intent.putExtra("STOCK", stock);
                intent.putExtra("NAME", entity.getCategory());
                intent.putExtra("Type", "1");
                intent.putExtra("id", printerIndex);
                intent.putExtra("WrokOrder", workOrder);
                intent.putExtra("FMaterialModel1", entity.getRemark());
                intent.setClass(context, PrdRetStockDetail1Activity.class);
                context.startActivity(intent);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        //endregion


        for (String requiredPermission : requiredPermissions) {
            // Collects only the permissions not yet granted, so when all are granted no request is
            // shown.
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                // 如果进入if中，说明有权限未被授予
                missingPermissions.add(requiredPermission);
            }
        }

        if (missingPermissions.size() > 0) {
            // toArray fills the correctly sized array, and request code 4 identifies this
            // permission request in the result callback.
            String[] permissions = new String[missingPermissions.size()];
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(permissions), 4);
        }
    }

    /**
     * Returns the escaped inner text of a JSON string, for insertion between quotes already
     * written; for example a"b is quoted as "a\"b" and the outer quotes are cut off, giving a\"b.
     * A null value returns null as text, so the field is sent as the string "null", not as a JSON
     * null.
     */
    private static String jsonText(Object value) {
        if (value == null) {
            return "null";
        }
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Created without a Looper during activity construction, so it is bound to the main thread and
     * can touch the list and the total text.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                // This local list from the message shadows the items field and is the one shown in
                // the adapter.
                List<LineItem> items = (List<LineItem>) msg.obj;
                if (items.size() > 0) {
                    RetStockDetailAdapter adapter = new RetStockDetailAdapter(context, items);
                    // The adapter is cleared before a new one is set, so each reply fully replaces
                    // the rows.
                    listView.setAdapter(null);
                    listView.setAdapter(adapter);
                    double sum = 0;
                    // Adds up the weight of every line; for weights 2.5 and 1.5 the total 4.0 is
                    // passed to AppUtils.setSum for sumText.
                    for (int i = 0; i < items.size(); i++) {
                        sum = sum + items.get(i).getWeight();
                    }
                    AppUtils.setSum(sum, "", sumText);
                } else {
                    // An empty reply clears the old rows and shows a centred "no records" toast
                    // instead of a total.
                    listView.setAdapter(null);
                    Toast toast = Toast.makeText(context, "未查询到记录", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }

    };
    private TextView sumText;

    /**
     * Handles printer commands on the main thread: 18 and 8 reset the icon and show a hint, 7
     * disconnects, 9 connects to the IP and port in the message data, and any other code connects
     * to the fixed network printer on port 9100.
     */
    private Handler printerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 18:
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth));
                    ToastUtil.show(context, getString(R.string.str_cann_printer));
                    break;
                case 8:// 选择指令
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth));

                    ToastUtil.show(context, getString(R.string.str_choice_printer_command));
                    break;

                case 7:// 断开连接
                    // With no printer in the slot, or one that is not connected, the message is
                    // dropped without a toast or icon change.
                    if (PrinterManager.getPrinters()[printerIndex] == null
                            || !PrinterManager.getPrinters()[printerIndex].isConnected()) {

                        return;
                    }
                    bluetoothButton.setImageDrawable(getResources().getDrawable(R.drawable.bluttooth));
                    PrinterManager.getPrinters()[printerIndex].disconnect(printerIndex);

                    ToastUtil.show(context, getString(R.string.str_disconnect_success));
                    break;
                case 9:
                    // Both values come from the message Bundle; Integer.parseInt below throws if
                    // the port is missing or not a number.
                    String IPAddress = msg.getData().getString("Ip");
                    String IPPort = msg.getData().getString("Port");
                        PrinterManager.PrinterConfig config = new PrinterManager.PrinterConfig();
                        config.setConnectionType(PrinterManager.ConnectionType.WIFI);
                        config.setIp(IPAddress);
                        config.setPrinterIndex(printerIndex);
                        config.setPort(Integer.parseInt(IPPort));
                        config.build();
                    // The connect runs on the PrinterService queue, and the field is set so that
                    // onDestroy shuts that service down.
                    printerManager = PrinterService.getInstance();
                    printerManager.addTask(new Runnable() {
                        @Override
                        public void run() {
                            PrinterManager.getPrinters()[printerIndex]
                                    .connect();
                        }
                    });
                    break;
                default:
                    // 其他消息：连接默认的网络打印机
                    PrinterManager.PrinterConfig defaultConfig = new PrinterManager.PrinterConfig();
                    // Like case 9, but the IP and port 9100 are fixed instead of being read from
                    // the message.
                    defaultConfig.setConnectionType(PrinterManager.ConnectionType.WIFI);
                    defaultConfig.setIp("192.168.2.227");
                    defaultConfig.setPrinterIndex(printerIndex);
                    defaultConfig.setPort(9100);
                    defaultConfig.build();
                    printerManager.addTask(new Runnable() {
                        @Override
                        public void run() {
                            PrinterManager.getPrinters()[printerIndex]
                                    .connect();
                        }
                    });
                    break;
            }
        }
    };
}
