/*
 * Handles a tap on one function row of the device list: it finds the row's name in the adapter's
 * groups, and for some names writes a fixed or computed byte frame to the connected Bluetooth LE
 * device through DeviceManager. Each write goes to BleCommands.connection, on
 * BleCommands.characteristic and the service AppUtils derives from it. Those shared static values
 * must therefore be set before any branch past the null check runs. With no connection, the only
 * action is an offer to open the device list instead.
 */
package com.example.boge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.example.boge.iot.BLEDeviceListActivity;
import com.example.boge.iot.util.BleCommands;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import com.example.boge.util.AppUtils;

class DeviceFunctionClickListener implements View.OnClickListener{
    /**
     * The positions are fixed when the adapter binds the row, so a click names whatever child sits
     * at these indexes in the groups list at that moment.
     */
    final int groupPosition;
    final int childPosition;
    final ExpandableGroupAdapter parentAdapter;

    DeviceFunctionClickListener(ExpandableGroupAdapter parentAdapter,int groupPosition,int childPosition){
        this.parentAdapter = parentAdapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        // Reads the name through the adapter's live groups list, so an index that no longer exists
        // there throws here.
        String functionName = parentAdapter.groups.get(groupPosition).getChildren().get(childPosition).getName();
        Log.d("Tag",functionName);

        // A null connection means no device has been chosen; the dialog and the return below keep
        // every write branch from using it.
        if (BleCommands.connection == null){
            // The dialog asks the user to connect a device first; the cancel action only closes
            // it.
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(parentAdapter.context);

            builder.setMessage("请先连接您的设备?")
                    .setTitle("提示")
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).addAction("确认", new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {

                    // Opens the device list for a result, with request code 1 and the extra
                    // data=adapter; the cast requires the adapter's context to be an Activity, or
                    // a ClassCastException is thrown.
                    Intent intent = new Intent(parentAdapter.context, BLEDeviceListActivity.class);
                    intent.putExtra("data", "adapter");
                    ((Activity) parentAdapter.context).startActivityForResult(intent, 1);
                    dialog.dismiss();
                }

            }).show();

            return;
        }


        else if (functionName.equals("FUNC1")){
            // Writes a fixed frame, parsed from the literal by Hex.toBytes, to the connected
            // characteristic; the service is named through AppUtils.serviceUuid and the
            // characteristic by its UUID string.
            bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection
                    , AppUtils.serviceUuid(BleCommands.characteristic)
                    , BleCommands.characteristic.getUuid().toString()
                    , bluetooth.ble.core.util.Hex.toBytes("7E8502050000040000867E")
                    , new bluetooth.ble.core.callback.WriteCallback() {
                        @Override
                        public void onWritten(int type, int status, byte[] data) {

                        }

                        @Override
                        public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                        }

                    });



        }else if (functionName.equals("FUNC2")){
            // Fan down and up are the 0x40 and 0x20 frames, the ones btn5 and btn6 send.
            BleCommands.sendFanDown();

        }else if (functionName.equals("FUNC3")){

            // The FUNC2 and FUNC3 frames are built and sent inside BleCommands, not here.
            BleCommands.sendFanUp();

        }else if (functionName.equals("FUNC4")){
            // Uses the same write path as FUNC1, with a different fixed frame.
            bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection
                    , AppUtils.serviceUuid(BleCommands.characteristic)
                    , BleCommands.characteristic.getUuid().toString()
                    , bluetooth.ble.core.util.Hex.toBytes("7e8502060000080000897e")
                    , new bluetooth.ble.core.callback.WriteCallback() {
                        @Override
                        public void onWritten(int type, int status, byte[] data) {

                        }

                        @Override
                        public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                        }

                    });

        }else if (functionName.equals("FUNC5")){
            // 选择时长后发送带校验值的命令

            final List<String> data = new ArrayList<String>();
            data.add("10分钟");
            data.add("20分钟");
            data.add("30分钟");
            data.add("40分钟");
            data.add("50分钟");
            data.add("60分钟");

            data.add("1.5小时");
            data.add("2小时");
            data.add("2.5小时");
            data.add("3小时");
            data.add("3.5小时");
            data.add("4小时");
            data.add("4.5小时");
            data.add("5小时");
            data.add("5.5小时");
            data.add("6小时");
            data.add("6.5小时");
            data.add("7小时");
            data.add("7.5小时");
            data.add("8小时");
            data.add("8.5小时");
            data.add("9小时");
            data.add("关闭定时");

            // The menu offers 23 labels: six minute steps, sixteen half-hour steps from 1.5 to 9
            // hours, and a final entry that cancels the timer. The tapped index is used as-is in
            // BleCommands.messages, so that list must hold a decimal number string at each of
            // these 23 positions.
            final String[] items =  data.toArray(new String[data.size()]);


            QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(parentAdapter.context);
            builder.addItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();


                    String selected =  BleCommands.messages.get(which);

                    // The chosen decimal value becomes lowercase hex. For example, "30" gives 30
                    // and then "1e", while "5" gives "5", which the padding below turns into "05".
                    // Only values 0 to 255 fit the two-digit slot.
                    String hex = Integer.toHexString(Integer.parseInt(selected));
                    Log.d("Tag",hex);

                    if (hex.length() == 1){
                        hex = AppUtils.concat(new StringBuilder(), "0", hex);
                    }
                    // The checksum is computed over the comma-separated form of the frame body
                    // without the leading and trailing 7E. It is then placed after that body and
                    // before the closing 7E in the frame that is actually sent.
                    String command1 = "85,02,05,00,00,10," + hex + ",00";
                    String command =  "7E850205000010"+hex+"00" + BleCommands.checksum(command1) + "7E";
                    bluetooth.ble.core.DeviceManager.getInstance().write(BleCommands.connection
                            , AppUtils.serviceUuid(BleCommands.characteristic)
                            , BleCommands.characteristic.getUuid().toString()
                            , bluetooth.ble.core.util.Hex.toBytes(command)
                            , new bluetooth.ble.core.callback.WriteCallback() {
                                @Override
                                public void onWritten(int type, int status, byte[] data) {

                                }

                                @Override
                                public void onWriteFailed(bluetooth.ble.core.exception.BleException exception) {

                                }

                            });

                }
            });

            builder.show();

        }else if (functionName.equals("FUNC6")){

        }else if (functionName.equals("FUNC7")){

        }else if (functionName.equals("FUNC8")){

        }else if (functionName.equals("FUNC9")){

        }else if (functionName.equals("FUNC10")){

        }else if (functionName.equals("FUNC11")){

        }else if (functionName.equals("FUNC12")){

        }else if (functionName.equals("FUNC13")){

        }else if (functionName.equals("FUNC14")){

        }else if (functionName.equals("FUNC15")){

        }else {

        }
    }
}
