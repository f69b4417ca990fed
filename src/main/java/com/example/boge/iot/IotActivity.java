/*
 * Drives a Bluetooth LE device from one screen: a background worker reconnects to a saved address
 * or reads a status characteristic every 20 seconds, while buttons and a round menu send commands
 * through the static BleCommands fields. Connecting searches the ff12 service for its ff01, ff02
 * and ff03 characteristics and stores them in BleCommands. It then writes a fixed frame to ff01
 * and, once that write succeeds, enables notifications on ff02. Each notification in hex is sorted
 * by its first three bytes and posted to one of several main-thread handlers, which update the
 * power text, level images, icons, gauge and status text. State shared across threads is
 * BleCommands.connection, deviceMac, pendingPacket and lastTemperature.
 */
package com.example.boge.iot;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import berg.bluetooth.boge.R;
import com.example.boge.ChildItem;
import com.example.boge.ExpandableGroup;
import com.example.boge.ExpandableGroupAdapter;
import com.example.boge.SectionSpanSizeLookup;
import com.example.boge.iot.listener.OnMenuSelectListener;
import com.example.boge.iot.listener.OnMenuTouchListener;
import com.example.boge.iot.util.BleCommands;
import com.example.boge.iot.util.DLRoundMenuView;
import com.example.boge.iot.util.GaugeView;
import com.example.boge.iot.util.LocaleSwitcher;
import com.example.boge.iot.util.PrefsUtil;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Views are bound once in onCreate. The Handler fields below are created while the activity is
 * constructed on the main thread, so their no-argument constructors attach them to the main
 * looper; worker and Bluetooth callbacks therefore reach the views only by posting to them.
 */
public class IotActivity extends AppCompatActivity {

    /**
     * Wave images form a bar: image N is visible when the level byte is at least N, so a level of
     * 3 shows images 1 to 3 and hides 4 to 8.
     */
    private QMUIRadiusImageView2 waveImage1;
    private QMUIRadiusImageView2 waveImage2;
    private QMUIRadiusImageView2 waveImage3;

    private QMUIRadiusImageView2 waveImage4;

    private QMUIRadiusImageView2 waveImage5;
    private QMUIRadiusImageView2 waveImage6;
    private QMUIRadiusImageView2 waveImage7;
    private QMUIRadiusImageView2 waveImage8;

    RecyclerView recyclerView;

    /**
     * Icons 1 to 3 follow the power byte, icon 2 also changes picture with the mode byte, and icon
     * 4 follows the timer byte.
     */
    private QMUIRadiusImageView2 bluetoothIcon1;
    private QMUIRadiusImageView2 bluetoothIcon2;
    private QMUIRadiusImageView2 bluetoothIcon3;
    private QMUIRadiusImageView2 bluetoothIcon4;

    /**
     * Runs pollRunnable. It is started at the end of onCreate and stopped only through the polling
     * flag.
     */
    private Thread workerThread;
    private TextView statusText;
    Context context;
    private TextView powerText;
    /**
     * Opens the language dialog when clicked.
     */
    AttachButton floatingButton;
    GaugeView gaugeView;
    private TextView dateText;
    /**
     * Static, and loaded from the "blue_mac" preference in onCreate and when the device list returns
     * a connection. Empty means no saved device.
     */
    private static String deviceMac="";

    private QMUIRadiusImageView2 openImage;

    private QMUIRadiusImageView2 button1;
    private QMUIRadiusImageView2 button2;
    private QMUIRadiusImageView2 button3;
    private QMUIRadiusImageView2 button4;
    private QMUIRadiusImageView2 button5;
    private QMUIRadiusImageView2 button6;

    private QMUIRadiusImageView2 button7;
    private QMUIRadiusImageView2 button8;

    private DLRoundMenuView roundMenuView;

    private List<ExpandableGroup> menuGroups;

    /**
     * Runs on the worker thread, so it never touches views directly; a failed read posts what=0 to
     * resetHandler, which blanks the screen on the main thread. A successful read is only logged.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Every 20 seconds: reconnect if not connected, otherwise read the status characteristic
            while(polling) {
                try {
                    // Null means not connected. connectDevice sets this in onConnected and clears
                    // it in onDisconnected.
                    if(BleCommands.connection==null){
                        // With an empty address there is nothing to reconnect to, so the loop just
                        // sleeps until the device list saves one.
                        if(!deviceMac.equals("")) {
                            Log.d("Tag", deviceMac);
                            // connect returns before the link is up and connection is set only in
                            // onConnected, so while the device is unreachable each 20-second pass
                            // starts another attempt.
                            connectDevice();
                        }
                    }else{

                        // The read target is the ff03 characteristic that connectDevice stored; if
                        // it was never stored, this throws and the catch below prints it, and the
                        // loop goes on.
                        String serviceUuid= BleCommands.secondaryCharacteristic.getService().getUuid().toString();
                        String characteristicUuid=BleCommands.secondaryCharacteristic.getUuid().toString();
                        Log.d("Tag", serviceUuid);

                        bluetooth.ble.core.DeviceManager.getInstance().read(BleCommands.connection, serviceUuid,characteristicUuid ,new bluetooth.ble.core.callback.ReadCallback() {
                            @Override
                            public void onRead(byte[] data) {
                                Log.d("Tag", bluetooth.ble.core.util.Hex.toHex(data));
                            }

                            @Override
                            public void onReadFailed(bluetooth.ble.core.exception.BleException exception) {
                                Log.d("Tag", exception.getDescription());
                                // resetHandler acts only on what == 0.
                                Message msg = new Message();
                                msg.what = 0;
                                resetHandler.sendMessage(msg);


                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // The loop checks polling only once per cycle, so after onDestroy the thread
                    // can stay alive for up to one more 20-second sleep. An interrupt is printed
                    // and does not end the loop.
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts at 18, the low end of the gauge range. Updated whenever a frame's value byte is from
     * 1 to 0x20, and passed to adjustTemperature and increaseLevel from the round menu.
     */
    int lastTemperature=18;
    /**
     * Set to false in onDestroy to end the worker loop.
     */
    private boolean polling = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iot);
        context = this;
        new ProgressDialog(this);
        // init must run before the settings below and before any connect; the worker thread
        // started at the end of onCreate depends on it.
        bluetooth.ble.core.DeviceManager.getInstance().init(getApplication());
        final bluetooth.ble.core.DeviceManager manager = bluetooth.ble.core.DeviceManager.getInstance();
        manager.setLogging(true);
        // Reconnect, connect-timeout and operation-timeout settings are applied before the first
        // connect so that every attempt uses them.
        manager.setReconnect(1, 5000L);
        manager.setConnectTimeout(20000L);
        manager.setOperationTimeout(5000);


        // 获取SharedPreferences对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE);

        // 通过key获取之前保存的值，如果没有则返回默认值
        String value = sharedPreferences.getString("blue_mac", "");
        // Empty when no device was saved yet, which keeps the worker from connecting.
        deviceMac=value;


        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 保存键值对
        editor.putString("language_id ", "0");

        // 提交保存的数据
        editor.commit();



        Log.d("Tag", "mac:" + value);

        // All views are looked up before the worker thread starts, because resetHandler, which
        // that thread can trigger, writes to them.
        recyclerView = findViewById(R.id.recycle1);
        powerText = findViewById(R.id.txtOpen);
        bluetoothIcon1 = findViewById(R.id.bluth);
        bluetoothIcon2 = findViewById(R.id.bluth2);
        bluetoothIcon3 = findViewById(R.id.bluth3);
        statusText = findViewById(R.id.txtStatus);
        dateText = findViewById(R.id.txtDate);
        openImage = findViewById(R.id.imgOpen);
        bluetoothIcon4 = findViewById(R.id.bluth4);

        button1 = findViewById(R.id.btn1);
        button2 = findViewById(R.id.btn2);
        button3 = findViewById(R.id.btn3);
        button4 = findViewById(R.id.btn4);
        button5 = findViewById(R.id.btn5);
        button6 = findViewById(R.id.btn6);
        button7 = findViewById(R.id.btn7);
        button8 = findViewById(R.id.btn8);


        // Both Bluetooth requests use code 1, whose result in onRequestPermissionsResult goes on to
        // the storage request; only code 10001 gets a follow-up toast. Only one request runs at a
        // time and the ones after it come back cancelled, so the first one asks for both Bluetooth
        // permissions and at most one request is made here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);

        }

        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);

        }



        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Shows the note before asking again when the user has refused storage once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.note_permission_read, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10001);
        }


        // The date is written once here and is not refreshed while the activity stays open.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String currentDate = dateFormat.format(new Date());
        dateText.setText(currentDate);



        roundMenuView = findViewById(R.id.dl_rmv);
        // Without a connection, any menu press offers to open the device list instead of sending a
        // command. The result comes back to onActivityResult under request code 1.
        roundMenuView.setOnMenuSelectListener(new OnMenuSelectListener() {
            @Override
            public void onMenuSelect(int i) {
                if(BleCommands.connection==null) {
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
                    builder.setMessage(getResources().getString(R.string.need_connection))
                            .setTitle(getResources().getString(R.string.note))
                            .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {

                                    dialog.dismiss();
                                }
                            })
                            .addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {

                                    Intent intent = new Intent(context, BLEDeviceListActivity.class);
                                    intent.putExtra("data", "dlRoundMenuView");
                                    // Request code 1 is the one onActivityResult handles,
                                    // re-reading the saved address and enabling notifications.
                                    startActivityForResult(intent, 1);

                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else {

                    // Index -1 sends power, and 0 to 3 map to the four commands below. Any other
                    // index does nothing, and no index is checked against BleCommands.enabled
                    // here.
                    switch (i) {
                        case -1:
                            BleCommands.sendPower();
                            break;
                        case 3:
                            BleCommands.adjustTemperature( lastTemperature);
                            break;
                        case 1:
                            BleCommands.increaseLevel( lastTemperature);
                            break;
                        case 2:
                            BleCommands.decreaseLevel();
                            break;
                        case 0:
                            BleCommands.sendFanUp();
                            break;
                    }
                }
            }
        });

        // Touches need no handling here; selection arrives through onMenuSelect.
        roundMenuView.setOnMenuTouchListener(new OnMenuTouchListener() {
            @Override
            public void onMenuTouch(MotionEvent motionEvent) {



            }
        });


        waveImage1 = findViewById(R.id.wave1);
        waveImage2 = findViewById(R.id.wave2);
        waveImage3 = findViewById(R.id.wave3);
        waveImage4 = findViewById(R.id.wave4);
        waveImage5 = findViewById(R.id.wave5);


        waveImage6 = findViewById(R.id.wave6);
        waveImage7 = findViewById(R.id.wave7);
        waveImage8 = findViewById(R.id.wave8);
        gaugeView = findViewById(R.id.progressBar);

        // The gauge gets an 18 to 32 range, and setValue(0) starts it below that range until a
        // frame arrives.
        gaugeView.setLabelFormat("%.1f°C", 32.0f, 18.0f, 1,18,32);
        gaugeView.setUnit("");
        gaugeView.setColor(Color.GREEN);
        gaugeView.setValue(0);

        floatingButton = findViewById(R.id.floating_action_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        // Appends 23 entries to the static BleCommands.messages. Nothing here clears it first, so
        // every run of onCreate, such as after a language switch that recreates the activity, adds
        // another 23.
        BleCommands.messages.add("01");
        BleCommands.messages.add("02");
        BleCommands.messages.add("03");
        BleCommands.messages.add("04");
        BleCommands.messages.add("05");
        BleCommands.messages.add("06");
        BleCommands.messages.add("09");
        BleCommands.messages.add("12");
        BleCommands.messages.add("15");
        BleCommands.messages.add("18");
        BleCommands.messages.add("21");
        BleCommands.messages.add("24");
        BleCommands.messages.add("27");
        BleCommands.messages.add("30");
        BleCommands.messages.add("33");
        BleCommands.messages.add("36");
        BleCommands.messages.add("39");
        BleCommands.messages.add("42");
        BleCommands.messages.add("45");
        BleCommands.messages.add("48");
        BleCommands.messages.add("51");
        BleCommands.messages.add("54");
        BleCommands.messages.add("0");

        // One group with an empty name and five children; SectionSpanSizeLookup decides how those
        // items span the three grid columns.
        menuGroups = new ArrayList<>();
        ExpandableGroup group1 = new ExpandableGroup();
        group1.setName("");
        List<ChildItem> children1 = new ArrayList<>();
        children1.add(new ChildItem("FUNC1", "模式", R.drawable.bg_kongtiao,"FUNC1"));
        children1.add(new ChildItem("FUNC2", "风量减", R.drawable.img1,"FUNC2"));
        children1.add(new ChildItem("FUNC3", "风量加", R.drawable.img2,"FUNC3"));
        children1.add(new ChildItem("FUNC4", "摆风", R.drawable.img5,"FUNC4"));
        children1.add(new ChildItem("FUNC5", "定时", R.drawable.img6,"FUNC5"));
        group1.setChildren(children1);
        menuGroups.add(group1);

        ExpandableGroupAdapter adapter = new ExpandableGroupAdapter(this, menuGroups);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new SectionSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);




        // Each listener gets the activity so it can reach its context and fields.
        button1.setOnClickListener(new TempUpClickListener(this));
        button2.setOnClickListener(new PowerClickListener(this));
        button3.setOnClickListener(new TempDownClickListener(this));
        button4.setOnClickListener(new ModeClickListener(this));
        button5.setOnClickListener(new FanDownClickListener(this));
        button6.setOnClickListener(new FanUpClickListener(this));
        button7.setOnClickListener(new SwingClickListener(this));
        button8.setOnClickListener(new TimerClickListener(this));

        // Started last, after views and handlers exist, because one poll can post to resetHandler
        // right away.
        workerThread = new Thread(pollRunnable);
        workerThread.start();

        // The image has a click listener that does nothing.
        openImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Saves the tag under "language" first, so the choice is stored before LocaleSwitcher applies
     * it with this activity's class.
     */
    void setLanguage(String languageTag) {
        PrefsUtil.putString(this, "language", languageTag);
        LocaleSwitcher.switchLanguage(this, languageTag, IotActivity.class);
    }

    /**
     * Asynchronous: all results come through the callback, and only onConnected and onDisconnected
     * change BleCommands.connection.
     */
    private void connectDevice() {

        bluetooth.ble.core.DeviceManager.getInstance().connect(deviceMac, new bluetooth.ble.core.callback.ConnectCallback() {
            @Override
            public void onConnecting() {
                Log.d("Tag","aaa111");
            }

            @Override
            public void onConnectFailed(bluetooth.ble.core.data.Device bleDevice, bluetooth.ble.core.exception.BleException exception) {
                Log.d("Tag",exception.getDescription());
            }

            @Override
            public void onConnected(bluetooth.ble.core.data.Device bleDevice, BluetoothGatt gatt, int status) {
                // 获取所有服务的UUID
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    String serviceUuid = service.getUuid().toString();
                    // Characters 4 to 7 of a UUID string hold the 16-bit part of the Bluetooth
                    // base UUID; for 0000ff12-0000-1000-8000-00805f9b34fb this yields "ff12".
                    String serviceShortId = serviceUuid.substring(4, 8).toLowerCase();
                    if(serviceShortId.equals("ff12")) {
                        // 获取所有特征的UUID
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            String characteristicUuid = characteristic.getUuid().toString();
                            // ff01 is the write characteristic. The fixed frame is written as soon
                            // as ff01 is found, and notifications are enabled only after the write
                            // succeeds, using the ff02 characteristic stored by the branch below
                            // in this same loop.
                            if (characteristicUuid.substring(4, 8).toLowerCase().equals("ff01")) {
                                BleCommands.connection = bleDevice;
                                BleCommands.characteristic = characteristic;
                                Log.d("Tag", "7e85000400000000817e");
                                try {
                                    bluetooth.ble.core.DeviceManager.getInstance().write(
                                            BleCommands.connection,
                                            BleCommands.characteristic.getService().getUuid().toString(),
                                            BleCommands.characteristic.getUuid().toString(),
                                            bluetooth.ble.core.util.Hex.toBytes("7e85000400000000817e"),
                                            new bluetooth.ble.core.callback.WriteCallback() {
                                                @Override
                                                public void onWritten(int current, int total, byte[] justWrite) {

                                                    Log.d("Tag", "111");
                                                    subscribeNotifications();

                                                }

                                                @Override
                                                public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {
                                                    Log.d("Tag", exception.getDescription());
                                                }
                                            });
                                } catch (Exception e) {
                                    Log.d("Tag", e.getMessage());
                                }

                            }
                            // ff02 receives notifications; subscribeNotifications reads it from
                            // BleCommands.notifyCharacteristic.
                            if (characteristicUuid.substring(4, 8).toLowerCase().equals("ff02")) {
                                BleCommands.connection = bleDevice;
                                BleCommands.notifyCharacteristic = characteristic;
                            }
                            // ff03 is the characteristic pollRunnable reads every cycle to check
                            // the link.
                            if (characteristicUuid.substring(4, 8).toLowerCase().equals("ff03")) {
                                BleCommands.connection = bleDevice;
                                BleCommands.secondaryCharacteristic = characteristic;
                            }
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(boolean isActiveDisConnected, bluetooth.ble.core.data.Device device, BluetoothGatt gatt, int status) {
                // Only the connection is cleared; the stored characteristics stay set, and the
                // next poll pass calls connectDevice again.
                BleCommands.connection = null;
            }
        });
    }


    /**
     * Five entries; LanguageClickListener receives the clicked position in this order, so
     * inserting or reordering items changes which entry maps to which position.
     */
    private void showLanguageDialog() {
        List<String> items = new ArrayList<>();
        items.add("中文");
        items.add("English");
        items.add("Portuguese");
        items.add("Spanish");
        items.add("DeviceList");

        String[] itemArray = items.toArray(new String[items.size()]);
        QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(context);
        builder.addItems(itemArray, new LanguageClickListener(this));
        builder.show();
    }



    /**
     * Called after the ff01 write succeeds and when the device list returns RESULT_OK. It reads
     * BleCommands.connection and notifyCharacteristic, so both must already be set.
     */
    private void subscribeNotifications() {
        bluetooth.ble.core.DeviceManager.getInstance().enableNotify(
                BleCommands.connection,
                BleCommands.notifyCharacteristic.getService().getUuid().toString(),
                BleCommands.notifyCharacteristic.getUuid().toString(),
                new bluetooth.ble.core.callback.NotifyCallback() {
                    @Override
                    public void onNotifyEnabled() {
                    }

                    @Override
                    public void onNotifyFailed(bluetooth.ble.core.exception.BleException exception) {
                    }

                    @Override
                    public void onNotified(byte[] data) {
                        String msg=bluetooth.ble.core.util.Hex.toHex(data);
                        Log.d("Tag",msg);

                        // Fewer than six hex characters cannot hold the three-byte prefix. Such a
                        // frame is dropped before the buffer logic, so a very short trailing piece
                        // of a split packet never joins pendingPacket.
                        if(msg.length()<6){
                            return;
                        }
                        // For example, "7E8502...7E" becomes start "7e8502" and end "7e" and goes
                        // to statusHandler; 7e8503 goes to dataHandler and 7e8504 to ackHandler.
                        String start=msg.toLowerCase().substring(0,6);
                        String end=msg.toLowerCase().substring(msg.length()-2);
                        if(start.equals("7e8502")&& end.equals("7e")){
                            // A fresh Message for each frame, because a Message cannot be sent
                            // again while it is still queued.
                            Message msg2=new Message();
                            msg2.what=0;
                            msg2.obj=msg;
                            statusHandler.sendMessage(msg2);
                        }

                        else if(start.equals("7e8503")&& end.equals("7e")){

                            Message msg2=new Message();
                            msg2.what=0;
                            msg2.obj=msg;
                            dataHandler.sendMessage(msg2);
                        }
                        else if(start.equals("7e8504")&& end.equals("7e")){


                            Message msg2=new Message();
                            msg2.what=0;
                            msg2.obj=msg;
                            ackHandler.sendMessage(msg2);
                        }

                        else {
                            // A frame that both starts with 7e8500 and ends with 7e first flushes
                            // what was buffered so far, only if that is a whole packet; a leftover
                            // fragment is too short for packetHandler and is dropped. The buffer is
                            // then replaced by this frame, and because it is complete, the check
                            // below posts it.
                            if(start.equals("7e8500")&&end.equals("7e")&&pendingPacket.startsWith("7e8500")&&pendingPacket.endsWith("7e")){
                                Message msg2=new Message();
                                msg2.what=0;
                                msg2.obj=pendingPacket;
                                packetHandler.sendMessage(msg2);
                                pendingPacket="";
                            }

                            // Packets starting with 7e8500 may arrive split; collect the parts until the closing 7e
                            if( start.equals("7e8500")) {
                                pendingPacket = msg;
                            }else{

                                pendingPacket=pendingPacket + msg;
                            }

                            // pendingPacket has at least six characters here, since it is either
                            // this frame or something plus this frame. Trace: "7e8500aa" is
                            // stored, then "bb7e" is appended to give "7e8500aabb7e", which is
                            // posted and cleared. A piece that arrives with an empty buffer is
                            // stored and grows until a later 7e8500 frame replaces it.
                            String tempStart=pendingPacket.substring(0,6);
                            String tempEnd=pendingPacket.substring(pendingPacket.length()-2);
                            if(tempStart.equals("7e8500")&& tempEnd.equals("7e")){
                                Message msg2=new Message();
                                msg2.what=0;
                                msg2.obj=pendingPacket;
                                packetHandler.sendMessage(msg2);
                                pendingPacket="";
                            }
                        }

                    }
                });
    }

    /**
     * Handles 7e8502 frames. It expects at least 14 bytes: byte 6 is the timer, 7 power, 10 mode,
     * 11 level, 12 and 13 the value.
     */
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                byte[] response = bluetooth.ble.core.util.Hex.toBytes((String) msg.obj);
                byte power = response[7];
                powerText.setText(power == (byte) 0x0 ? getResources().getString(R.string.power_off) : getResources().getString(R.string.power_on));

                // Mirrors the power byte into BleCommands.enabled so command code outside this
                // class sees the same state.
                BleCommands.enabled=(power!=(byte) 0x0);
                bluetoothIcon1.setVisibility(power == (byte) 0x0 ? View.GONE : View.VISIBLE);
                bluetoothIcon2.setVisibility(power == (byte) 0x0 ? View.GONE : View.VISIBLE);
                bluetoothIcon3.setVisibility(power == (byte) 0x0 ? View.GONE : View.VISIBLE);





                byte fanLevel= response[11];
                Log.d("Tag",fanLevel+"");
                // Bytes are signed, so a level of 0x80 or higher is negative and hides every wave
                // image.
                waveImage1.setVisibility(fanLevel >= 0x1 ? View.VISIBLE : View.GONE);
                waveImage2.setVisibility(fanLevel >= 0x2 ? View.VISIBLE : View.GONE);
                waveImage3.setVisibility(fanLevel >= 0x3 ? View.VISIBLE : View.GONE);
                waveImage4.setVisibility(fanLevel >= 0x4? View.VISIBLE : View.GONE);
                waveImage5.setVisibility(fanLevel >= 0x5 ? View.VISIBLE : View.GONE);
                waveImage6.setVisibility(fanLevel >= 0x6 ? View.VISIBLE : View.GONE);
                waveImage7.setVisibility(fanLevel >= 0x7 ? View.VISIBLE : View.GONE);
                waveImage8.setVisibility(fanLevel >= 0x8 ? View.VISIBLE : View.GONE);

                byte mode=response[10];
                // Only modes 0, 1 and 2 change the picture; any other value leaves the previous
                // one.
                if(mode==0){
                    bluetoothIcon2.setImageResource(R.drawable.img_mon2);
                }
                else if(mode==1){
                    bluetoothIcon2.setImageResource(R.drawable.img_mon);
                }
                else if(mode==2){
                    bluetoothIcon2.setImageResource(R.drawable.bluth2);
                }

                // A value from 1 to 0x20 is shown as a number, for example 0x18 gives "24℃" and
                // sets lastTemperature to 24. Above 0x20, bytes 12 and 13 are shown as two
                // characters, so 0x41 0x42 shows "AB". Zero or a negative byte clears both the
                // gauge and the text.
                byte val5=response[12];
                if(val5>0x0) {
                    if(val5 > 0x20) {
                        String s = (char) val5 + "" + (char) response[13];
                        statusText.setText(s);
                    }else{
                        statusText.setText(val5 + "℃");
                        lastTemperature=val5;
                    }
                    gaugeView.setValue((float) val5);
                }else{
                    gaugeView.setValue(0);
                    statusText.setText(" ");
                }

                // Runs after the value step, so a powered-off device always ends with blank text
                // whatever byte 12 held.
                if(power==(byte)0)
                statusText.setText(" ");

                byte timerFlag=response[6];
                Log.d("Tag",timerFlag+"");

                // A zero or negative timer byte hides icon 4.
                bluetoothIcon4.setVisibility(timerFlag<=0x0?View.GONE:View.VISIBLE);


            }
        }

    };

    /**
     * Handles 7e8503 frames, which update only the value in bytes 12 and 13, using the same rules
     * as statusHandler; power, level and icons stay as they were.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                byte[] response = bluetooth.ble.core.util.Hex.toBytes((String) msg.obj);

                byte val5=response[12];
                if(val5>0x0) {
                    gaugeView.setValue((float) val5);
                    if(val5 > 0x20) {
                        String s = (char) val5 + "" + (char) response[13];
                        statusText.setText(s);
                    }else{
                        statusText.setText(val5 + "℃");
                        lastTemperature=val5;
                    }
                }else{
                    gaugeView.setValue(0);
                    statusText.setText(" ");
                }
            }
        }
    };

    /**
     * 7e8504 frames are received and sorted but cause no change.
     */
    Handler ackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {

            }
        }
    };

    /**
     * Puts the screen into its powered-off look after a failed poll read. BleCommands.enabled,
     * lastTemperature and the mode picture stay as they were.
     */
    Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                powerText.setText(getResources().getString(R.string.power_off));
                statusText.setText("");


                bluetoothIcon1.setVisibility( View.GONE);
                bluetoothIcon2.setVisibility( View.GONE);
                bluetoothIcon3.setVisibility( View.GONE);
                bluetoothIcon4.setVisibility( View.GONE);

                gaugeView.setValue(0);

                waveImage1.setVisibility(View.GONE);
                waveImage2.setVisibility(View.GONE);
                waveImage3.setVisibility(View.GONE);
                waveImage4.setVisibility(View.GONE);
                waveImage5.setVisibility(View.GONE);
                waveImage6.setVisibility(View.GONE);
                waveImage7.setVisibility(View.GONE);
                waveImage8.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hex text of a 7e8500 packet that is still being assembled. Only the notify callback reads
     * and writes it.
     */
    private String pendingPacket = "";
    /**
     * Handles whole 7e8500 packets. Its layout differs from statusHandler: power is byte 6, level
     * byte 11, value bytes 12 and 13, and the timer sits five bytes from the end.
     */
    Handler packetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String msg2=(String) msg.obj;
                Log.d("Tag",msg2);
                byte[] response = bluetooth.ble.core.util.Hex.toBytes(msg2);

                byte fanLevel= response[11];

                byte val5=response[6];
                // Any non-zero byte sets "on" here, but only exactly 1 takes the branch below. For
                // a value of 2, the text first reads on, then the else branch rewrites it to off
                // while BleCommands.enabled stays true.
                powerText.setText(val5 == (byte) 0x0 ? getResources().getString(R.string.power_off) : getResources().getString(R.string.power_on));


                BleCommands.enabled=(val5!=(byte) 0x0);

                waveImage1.setVisibility(fanLevel >= 0x1 ? View.VISIBLE : View.GONE);
                waveImage2.setVisibility(fanLevel >= 0x2 ? View.VISIBLE : View.GONE);
                waveImage3.setVisibility(fanLevel >= 0x3 ? View.VISIBLE : View.GONE);
                waveImage4.setVisibility(fanLevel >= 0x4? View.VISIBLE : View.GONE);
                waveImage5.setVisibility(fanLevel >= 0x5 ? View.VISIBLE : View.GONE);
                waveImage6.setVisibility(fanLevel >= 0x6 ? View.VISIBLE : View.GONE);
                waveImage7.setVisibility(fanLevel >= 0x7 ? View.VISIBLE : View.GONE);
                waveImage8.setVisibility(fanLevel >= 0x8 ? View.VISIBLE : View.GONE);

                if (response[6] == 0x1) {


                    byte val5_1 = response[12];
                    if (val5_1 > 0x20) {
                        String s = (char) val5_1 + "" + (char) response[13];
                        statusText.setText(s);
                    } else {
                        statusText.setText(val5_1 + "℃");
                        lastTemperature = val5_1;
                    }

                    bluetoothIcon1.setVisibility(View.VISIBLE);
                    bluetoothIcon2.setVisibility(View.VISIBLE);
                    bluetoothIcon3.setVisibility(View.VISIBLE);


                    gaugeView.setValue((float) val5_1);

                    // Only a positive level byte updates the two fields: level takes byte 12 and
                    // lastValue takes byte 11.
                    if(response[11]>0){
                        BleCommands.level=response[12];
                        BleCommands.lastValue=response[11];
                    }


                    // Counted from the end because the packet length varies; in a 20-byte packet
                    // this is byte 15.
                    byte timerFlag = response[response.length - 5];
                    if (timerFlag > 0) {
                        bluetoothIcon4.setVisibility(View.VISIBLE);
                    } else {
                        bluetoothIcon4.setVisibility(View.GONE);
                    }
                }else {
                    gaugeView.setValue(0);

                    statusText.setText(" ");
                    powerText.setText(getResources().getString(R.string.power_off));


                    bluetoothIcon1.setVisibility( View.GONE);
                    bluetoothIcon2.setVisibility( View.GONE);
                    bluetoothIcon3.setVisibility( View.GONE);
                    bluetoothIcon4.setVisibility( View.GONE);

                    waveImage1.setVisibility(View.GONE);
                    waveImage2.setVisibility(View.GONE);
                    waveImage3.setVisibility(View.GONE);
                    waveImage4.setVisibility(View.GONE);
                    waveImage5.setVisibility(View.GONE);
                    waveImage6.setVisibility(View.GONE);
                    waveImage7.setVisibility(View.GONE);
                    waveImage8.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Only request code 1 with RESULT_OK acts: it re-reads the address that the device list saved
     * and enables notifications. Nothing here sets BleCommands.connection or notifyCharacteristic,
     * so subscribeNotifications relies on them already being set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    deviceMac = getSharedPreferences("xzj_testContextSp", Context.MODE_PRIVATE).getString("blue_mac", "");
                    subscribeNotifications();

                }
                break;


        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the worker loop after its current sleep. Disconnecting comes before destroy so the
        // library still handles the disconnect.
        polling = false;
        bluetooth.ble.core.DeviceManager.getInstance().disconnectAll();
        bluetooth.ble.core.DeviceManager.getInstance().destroy();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage request waits for the Bluetooth one, which would otherwise cancel it.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
        }
        // An empty result array, which a cancelled request returns, also shows the note.
        if (requestCode == 10001 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, R.string.note_permission_read, Toast.LENGTH_SHORT).show();
        }
    }



}
