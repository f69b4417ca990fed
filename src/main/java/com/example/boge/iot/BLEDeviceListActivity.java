/*
 * Lists Bluetooth LE devices, scans with user-entered filters, connects, and finds the GATT
 * characteristics that BleCommands sends through. A scan passes through a Bluetooth-on check, a
 * location permission request (code 2, answered in onRequestPermissionsResult) and a
 * location-service check (settings opened with code 1, answered in onActivityResult). After that,
 * startScan installs a ScanRule built from the filter fields and DeviceManager.scan runs with
 * ScanCallback. A tapped list item reaches connectDevice through DeviceClickListener; onCreate may
 * also reconnect to the MAC saved in shared preferences. Both connect paths save the device, look
 * up ff01/ff02/ff03 under service ff12, and return RESULT_OK once ff01 and ff02 are both found.
 */
package com.example.boge.iot;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import berg.bluetooth.boge.R;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.example.boge.iot.adapter.DeviceAdapter;
import com.example.boge.iot.util.BleCommands;
import com.example.boge.iot.util.DataDispatcher;
import com.example.boge.iot.util.SavedDevice;
import com.example.boge.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEDeviceListActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView deviceListView;
    private EditText nameInput, macInput, uuidInput;
    private Switch autoConnectSwitch;
    private LinearLayout settingLayout;
    private TextView settingText;
    /**
     * Package-private so ScanCallback and DeviceClickListener can add, remove and look up devices
     * through the activity.
     */
    DeviceAdapter deviceAdapter;
    /**
     * Its text is also the scan state: begin_scan means idle and stop_scan means scanning.
     * ScanCallback and connect failure switch it, and onClick reads it to decide what a tap does.
     */
    Button scanButton;
    private QMUITipDialog connectingDialog;
    /**
     * Spinner that ScanCallback starts with loadingAnimation when a scan begins and hides when it
     * ends.
     */
    ImageView loadingImage;
    Animation loadingAnimation;

    private ProgressDialog progressDialog;
    /**
     * Holds this activity for the anonymous callbacks, which use it for preferences and toasts.
     */
    private Context context;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button's current text decides whether a tap starts a scan or cancels the running
            // one. Text matching neither string does nothing.
            case R.id.btn_scan:
                // 判断按键显示的文本
                if (scanButton.getText().equals(getResources().getString(R.string.begin_scan))) {
                    // 检查蓝牙是否已开启
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        // With the adapter off, only a toast appears and no permission is
                        // requested.
                        Toast.makeText(BLEDeviceListActivity.this, getResources().getString(R.string.open_bluth), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 定义需要获取的权限
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                    // 存储未获得权限的列表
                    List<String> permissionList = new ArrayList<>();
                    // 检查是否已获得所有权限
                    for (String permission : permissions) {
                        // A granted permission goes straight to checkLocationPermission, which may
                        // start the scan at once. Missing ones are gathered and requested
                        // together, and each grant later reaches the same method.
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(permission);
                        } else {
                            checkLocationPermission(permission);
                        }
                    }
                    // 当权限列表不为空时，申请权限
                    if (!permissionList.isEmpty()) {
                        // Request code 2 is the case that onRequestPermissionsResult handles.
                        String[] array = permissionList.toArray(new String[permissionList.size()]);
                        // 申请权限，请求码为2
                        ActivityCompat.requestPermissions(BLEDeviceListActivity.this, array, 2);
                    }
                } else if (scanButton.getText().equals(getResources().getString(R.string.stop_scan))) {
                    // 停止扫描
                    bluetooth.ble.core.DeviceManager.getInstance().cancelScan();
                }
                break;
            // The filter panel behind txt_setting opens and closes on tap.
            case R.id.txt_setting:
                settingLayout.setVisibility(settingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bledevice_list);
        ArrayList<SavedDevice> list = new ArrayList<>();
        context = this;
        // 初始化标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        scanButton = findViewById(R.id.btn_scan);
        // Set to begin_scan at start so the first tap on the scan button takes the start branch of
        // onClick.
        scanButton.setText(getResources().getString(R.string.begin_scan));
        scanButton.setOnClickListener(this);
        nameInput = findViewById(R.id.et_name);
        macInput = findViewById(R.id.et_mac);
        uuidInput = findViewById(R.id.et_uuid);
        autoConnectSwitch = findViewById(R.id.sw_auto);
        settingLayout = findViewById(R.id.layout_setting);
        settingText = findViewById(R.id.txt_setting);
        settingText.setOnClickListener(this);
        // 默认隐藏配置信息
        settingLayout.setVisibility(View.GONE);
        // loadingAnimation is built here but started only from ScanCallback.onScanStarted.
        loadingImage = findViewById(R.id.img_loading);
        // 从XML文件加载动画
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // 设置动画的插值器，这里为线性插值器（匀速）
        loadingAnimation.setInterpolator(new LinearInterpolator());
        progressDialog = new ProgressDialog(this);
        deviceAdapter = new DeviceAdapter(this);
        deviceListView = findViewById(R.id.list_device);
        // The item listener receives this activity so it can reach deviceAdapter and
        // connectDevice.
        deviceListView.setAdapter(deviceAdapter);
        // 设置列表项的点击处理程序
        deviceListView.setOnItemClickListener(new DeviceClickListener(this));
        SharedPreferences sp = context.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
        String index1 = sp.getString("blue_mac", "");
        SavedDevice device = new SavedDevice();
        String macs = sp.getString("blue_mac", "");
        String names=sp.getString("blue_name", "");
        String rssis=sp.getString("blue_rssi", "");
        list.add(device);

        // 创建和配置连接对话框
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(context);
        // The same loading dialog is shown and dismissed by both connect paths, the saved-MAC
        // reconnect below and connectDevice.
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("Connecting...");
        connectingDialog = builder.create();
        // The launcher passes its name in the "data" extra.
        String caller=getIntent().getStringExtra("data");
        Context pt=context;
        SharedPreferences sp1 = pt.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
        String macr = sp1.getString("blue_mac", "");
        // When the launcher is anything other than IotActivity and a MAC was saved by an earlier
        // connection, the app reconnects to it without a scan. An empty saved MAC skips this.
        if (!caller.equals("IotActivity")) {
            if (!macr.equals("")) {
                // Connects by MAC string rather than by a scanned Device object. This callback
                // differs from connectDevice's in that it does not touch the device list.
                bluetooth.ble.core.DeviceManager.getInstance().connect(macr, new bluetooth.ble.core.callback.ConnectCallback() {
                    @Override
                    public void onConnecting() {
                        connectingDialog.show();
                    }

                    @Override
                    public void onConnected(bluetooth.ble.core.data.Device device, BluetoothGatt gatt, int status) {
                        // 连接成功后保存设备信息并查找特性
                        connectingDialog.dismiss();
                        // The connected device overwrites the saved address, name and signal
                        // strength, so the next launch reconnects to this device.
                        String name = device.getName();
                        String mac = device.getMac();
                        int rssi = device.getRssi();
                        // 保存设备的详细信息
                        SharedPreferences sp1 = context.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = sp1.edit();
                        edit1.putString("blue_mac", mac);
                        edit1.putString("blue_name", name);
                        edit1.putString("blue_rssi", rssi + "");
                        // commit writes synchronously, so the values are stored before the service
                        // search below.
                        edit1.commit();
                        // flag records that ff02 was found and flag1 that ff01 was found; the
                        // screen closes only when both are set.
                        boolean flag = false;
                        boolean flag1 = false;
                        // 检查设备是否提供特定的服务特性
                        // 枚举服务和特性
                        for (BluetoothGattService service1 : gatt.getServices()) {
                            // 检查是否具有特定的UUID
                            if (service1.getUuid().toString().substring(4, 8).toLowerCase().equals("ff12")) {
                                // Matching uses characters 4 to 8 of the UUID string, the 16-bit
                                // part of a Bluetooth base UUID. For example
                                // "0000ff12-0000-1000-8000-00805f9b34fb" gives "ff12".
                                for (BluetoothGattCharacteristic chars : service1.getCharacteristics()) {
                                    String UUID = chars.getUuid().toString();
                                    // ff01 becomes BleCommands.characteristic, and a fixed hex
                                    // frame is written to it right away. The service UUID for the
                                    // write comes from AppUtils.serviceUuid of that
                                    // characteristic.
                                    if (UUID.substring(4, 8).toLowerCase().equals("ff01")) {
                                        // 设置字符特性
                                        BleCommands.connection = device;
                                        BleCommands.characteristic = chars;
                                        // 写入数据到BluetoothGattCharacteristic
                                        bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection, AppUtils.serviceUuid(BleCommands.characteristic),BleCommands.characteristic.getUuid().toString(), bluetooth.ble.core.util.Hex.toBytes("7e85000400000000817e"),
                                                new bluetooth.ble.core.callback.WriteCallback() {
                                                    @Override
                                                    public void onWritten(int current, int total, byte[] data) {
                                                        Log.d("Tag","sssss");
                                                    }

                                                    @Override
                                                    public void onWriteFailed(bluetooth.ble.core.exception.BleException ex) {
                                                        Log.d("Tag",""+ex.getDescription());
                                                        // 操作出现异常
                                                    }
                                                });
                                        flag1 = true;
                                    }
                                    // ff02 is kept in BleCommands.notifyCharacteristic and is
                                    // required, with ff01, for the activity to close.
                                    if (UUID.substring(4, 8).toLowerCase().equals("ff02")) {
                                        // 设置字符特性
                                        BleCommands.connection = device;
                                        BleCommands.notifyCharacteristic = chars;
                                        // 在此处理特性为 FF02 的情况
                                        flag = true;
                                    }
                                    // ff03 is stored as well but does not count toward closing the
                                    // screen.
                                    if (UUID.substring(4, 8).toLowerCase().equals("ff03")) {
                                        BleCommands.connection = device;
                                        BleCommands.secondaryCharacteristic = chars;
                                        // 在此处理特性为 FF03 的情况
                                    }
                                }
                            }
                        }
                        // Hands RESULT_OK back to the screen that started this one for a result.
                        // If ff01 or ff02 is missing, the activity stays open with the device
                        // connected.
                        if (flag && flag1) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("key", "value");
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onDisconnected(boolean isActive, bluetooth.ble.core.data.Device device, BluetoothGatt gatt, int status) {
                        // Clearing the shared connection marks the link as gone for other screens.
                        // The characteristic fields keep their old values.
                        BleCommands.connection = null;
                        connectingDialog.dismiss();
                    }

                    @Override
                    public void onConnectFailed(bluetooth.ble.core.data.Device device, bluetooth.ble.core.exception.BleException ex) {
                        // 连接失败
                        connectingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the connected part of the list on every return to this screen: connected entries
     * are removed, then DeviceManager's current connected devices are added back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 返回后检查并添加已连接的设备
        List<bluetooth.ble.core.data.Device> list = bluetooth.ble.core.DeviceManager.getInstance().getConnectedDevices();
        //设备清空
        deviceAdapter.removeConnected();
        for (bluetooth.ble.core.data.Device device : list) {
            deviceAdapter.addDevice(device);
        }
        // 刷新已适配显示的设备列表
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Connects a device the user tapped in the list, shows the loading dialog while connecting,
     * and on success goes through the same save-and-search steps as the reconnect in onCreate.
     */
    void connectDevice(bluetooth.ble.core.data.Device device) {
        // 连接设备，连接时显示对话框
        bluetooth.ble.core.DeviceManager.getInstance().connect(device, new bluetooth.ble.core.callback.ConnectCallback() {
            @Override
            public void onConnecting() {
                // 连接前显示进度框
                connectingDialog.show();
            }

            @Override
            public void onConnected(bluetooth.ble.core.data.Device device, BluetoothGatt gatt, int status) {
                // 连接成功后更新适配器
                connectingDialog.dismiss();
                // 添加到集合
                deviceAdapter.addDevice(device);
                // 更新界面显示
                deviceAdapter.notifyDataSetChanged();
                // Here the device is added to the list before its details are saved and its
                // services searched, so it appears even if the screen later stays open.
                String name = device.getName();
                String mac = device.getMac();
                int rssi = device.getRssi();

                // 存储设备的详细信息
                SharedPreferences sp = context.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("blue_mac", mac);//保存地址
                edit.putString("blue_name", name);//保存名字
                edit.putString("blue_rssi", rssi + "");//保存信号强度
                edit.commit();
                // Same meaning as in onCreate: flag is ff02 found and flag1 is ff01 found.
                boolean flag = false;
                boolean flag1 = false;
                // 检查设备是否提供特定的服务特性
                // 枚举服务和特性
                for (BluetoothGattService service : gatt.getServices()) {
                    // 检查是否具有指定的UUID
                    if (service.getUuid().toString().substring(4, 8).toLowerCase().equals("ff12")) {
                        for (BluetoothGattCharacteristic chars : service.getCharacteristics()) {
                            String UUID = chars.getUuid().toString();
                            // The fixed frame is written to ff01 as in onCreate. The empty
                            // callback below ignores both success and failure.
                            if (UUID.substring(4, 8).toLowerCase().equals("ff01")) {
                                // 设置字符特性
                                BleCommands.connection = device;
                                BleCommands.characteristic = chars;
                                // 写入数据到BluetoothGattCharacteristic
                                bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection, AppUtils.serviceUuid(BleCommands.characteristic),BleCommands.characteristic.getUuid().toString(), bluetooth.ble.core.util.Hex.toBytes("7e85000400000000817e"),
                                        new bluetooth.ble.core.callback.WriteCallback() {
                                            @Override
                                            public void onWritten(int current, int total, byte[] data) {
                                            }

                                            @Override
                                            public void onWriteFailed(bluetooth.ble.core.exception.BleException ex) {
                                            }
                                        });
                                flag1 = true;
                            }
                            if (UUID.substring(4, 8).toLowerCase().equals("ff02")) {
                                // 设置字符特性
                                BleCommands.connection = device;
                                BleCommands.notifyCharacteristic = chars;
                                // 在此处理特性为 FF02 的情况
                                flag = true;
                            }
                            // ff03 is stored only and is not needed to finish.
                            if (UUID.substring(4, 8).toLowerCase().equals("ff03")) {
                                BleCommands.connection = device;
                                BleCommands.secondaryCharacteristic = chars;
                                // 在此处处理特性为 FF03 的情况
                            }
                        }
                    }
                }
                // Closes with RESULT_OK only when both ff01 and ff02 exist under service ff12.
                if (flag && flag1) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key", "value");
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }

            @Override
            public void onDisconnected(boolean isActive, bluetooth.ble.core.data.Device device, BluetoothGatt gatt, int status) {
                // 断开连接后，删除设备
                BleCommands.connection = null;
                progressDialog.dismiss();
                // The dropped device leaves the list.
                deviceAdapter.removeExisting(device);
                deviceAdapter.notifyDataSetChanged();
                // isActive is the first value of onDisconnected; only the false case goes on to
                // dispatch.
                if (isActive) {
                    Toast.makeText(BLEDeviceListActivity.this.context, "Disconnected", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BLEDeviceListActivity.this.context, "Disconnected", Toast.LENGTH_LONG).show();
                    // Dispatching reaches DataDispatcher listeners. OperationActivity is one of
                    // them and closes itself when the device key matches its own.
                    DataDispatcher.getInstance().dispatch(device);
                }
            }

            @Override
            public void onConnectFailed(bluetooth.ble.core.data.Device device, bluetooth.ble.core.exception.BleException ex) {
                // 连接失败
                loadingImage.clearAnimation();
                // A failed connect resets the scan UI to idle, like ScanCallback.onScanFinished,
                // so the next tap on the scan button starts a scan.
                loadingImage.setVisibility(View.INVISIBLE);
                scanButton.setText(getResources().getString(R.string.begin_scan));
                connectingDialog.dismiss();
                Toast.makeText(BLEDeviceListActivity.this.context, "Connect failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only ACCESS_FINE_LOCATION is handled. From API 23 the GPS provider must also be on before
     * scanning; if it is off, the user gets a dialog instead of a scan.
     */
    private void checkLocationPermission(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnabled()) {
                    // 定位服务未开启，提示用户前往设置
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(BLEDeviceListActivity.this);
                    alertDialog.setTitle(R.string.notifyTitle);
                    alertDialog.setMessage(R.string.gpsNotifyMsg);
                    // Cancelling closes the whole list screen, not just the dialog.
                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // 用户取消
                            finish();
                        }
                    });
                    alertDialog.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // 转跳到定位服务配置页面
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 1 brings the user back through onActivityResult, which
                            // checks GPS again.
                            startActivityForResult(intent, 1);
                        }
                    });
                    // Not cancelable, so the user must pick one of the two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                } else {
                    // 权限已经授予
                    startScan();
                    // startScan installs the ScanRule built from the filter fields before scan is
                    // called with a fresh ScanCallback.
                    bluetooth.ble.core.DeviceManager.getInstance().scan(new ScanCallback(this));
                }
                break;
        }
    }

    @Override
    // 处理Activity的返回结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Back from location settings: the scan starts only if GPS is now on. Otherwise
            // nothing happens and the user taps scan again.
            case 1:
                // 处理gps结果
                boolean isOpen = isGpsEnabled();
                // 如果开启则自动开始搜索
                if (isOpen) {
                    startScan();
                    bluetooth.ble.core.DeviceManager.getInstance().scan(new ScanCallback(this));
                }
                break;
        }
    }

    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds the ScanRule from the filter panel and installs it on DeviceManager; it does not
     * start scanning itself.
     */
    private void startScan() {
        // 获取指定的服务UUID
        String[] split = null;
        UUID[] serverUuids = null;
        String uuidText = uuidInput.getText().toString();
        if (!TextUtils.isEmpty(uuidText)) {
            split = uuidText.split(",");
        }
        if (split != null && split.length > 0) {
            serverUuids = new UUID[split.length];
            for (int i = 0; i < split.length; i++) {
                // Only entries with five dash-separated parts are parsed, and others become null
                // slots in the array. Example: "0000ff12-0000-1000-8000-00805f9b34fb,abc" gives
                // one UUID followed by null.
                String temp = split[i].split("-").length == 5 ? split[i] : null;
                serverUuids[i] = temp == null ? null : UUID.fromString(temp);
            }
        }
        // 获取指定的名称
        String[] names = null;
        String nameText = nameInput.getText().toString();
        if (!TextUtils.isEmpty(nameText)) {
            // Names are comma-separated, so "A,B" filters on two names; an empty field leaves
            // names null.
            names = nameText.split(",");
        }
        // 指定mac地址
        String mac = macInput.getText().toString();
        // 是否自动连接
        boolean auto = autoConnectSwitch.isChecked();
        // 设置扫描参数
        bluetooth.ble.core.scan.ScanRule.Builder builder = new bluetooth.ble.core.scan.ScanRule.Builder();
        builder.serviceUuids(serverUuids);
        builder.names(true, names);
        // The MAC text is passed as typed, including an empty string.
        builder.mac(mac);
        builder.autoConnect(auto);
        // The scan stops by itself after 10000 ms, that is 10 seconds.
        builder.timeout(10000L);
        bluetooth.ble.core.scan.ScanRule scan = builder.build();
        // 应用扫描配置
        bluetooth.ble.core.DeviceManager.getInstance().setScanRule(scan);
    }

    /**
     * Handles only request code 2. Results are empty when the request is cancelled, and a denied
     * permission leads to nothing further.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // 如果请求被取消，结果数组为空
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // 检查是否已授予权限
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 权限已授予，处理逻辑
                            checkLocationPermission(permissions[i]);
                        }
                    }
                }
                break;
        }
    }
}
