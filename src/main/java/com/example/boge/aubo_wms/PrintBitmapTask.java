/*
 * Prints one bitmap on the printer chosen by the activity's printerIndex, with a command set that
 * depends on that printer's type. It returns at once if that slot is empty or not connected. The
 * CPCL and ESC paths wrap the image and send it. The TSC path also sets speed, density, an 80 by
 * 60 label size and a gap, adds a QR code of the activity's codePrefix followed by -01, and then
 * posts what 1 to the activity's handler.
 */
package com.example.boge.aubo_wms;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.boge.printer.PrinterManager;
import com.example.boge.printer.PrinterType;
import com.example.boge.util.AppUtils;

import printer.sdk.CpclCommand;
import printer.sdk.EscCommand;
import printer.sdk.TscCommand;

class PrintBitmapTask implements Runnable {
    final StockInventoryDetailActivity activity;
    final Bitmap bitmap;

    @Override
    public void run() {
        // The printer is looked up again on every use, so printerIndex must be within the bounds
        // of getPrinters().
        if (PrinterManager.getPrinters()[activity.printerIndex] == null
                || !PrinterManager.getPrinters()[activity.printerIndex].isConnected()) {
            return;
        }

        if (PrinterManager.getPrinters()[activity.printerIndex].getPrinterType() == PrinterType.CPCL) {
            // 1. 创建 CPCL 指令
            CpclCommand cpcl = new CpclCommand();

            cpcl.addInitializePrinter(1500, 1);

            // 2. 添加位图
            cpcl.addCGraphics(10, 0, 560, bitmap);

            cpcl.addPrint();

            // 3. 发送到打印机
            PrinterManager.getPrinters()[activity.printerIndex].sendData(cpcl.getCommand());
            Log.d("Tag", "CPCL");
        } else if (PrinterManager.getPrinters()[activity.printerIndex].getPrinterType() == PrinterType.TSC) {
            Log.d("Tag", "TSC");
            // 1. 创建 TSC 指令
            TscCommand tsc = new TscCommand();

            // 2. 设置打印机速度和浓度
            tsc.addSpeed(TscCommand.Speed.SPEED3);
            tsc.addDensity(TscCommand.Density.DENSITY8);

            // 3. 设置标签尺寸
            tsc.addSize(80, 60);

            // 4. 清除打印机缓存区
            tsc.addStrToCommand("CLS\r\n", "GB2312");
            tsc.addGap(3);

            // 5. 添加位图
            tsc.addBitmap(30, 20, 576, bitmap);

            // 6. 添加二维码
            String content = AppUtils.concat(new StringBuilder(), activity.codePrefix, "-01");
            tsc.addQRCode(500, 50, TscCommand.EccLevel.LEVEL_L, 4, TscCommand.Rotation.ROTATION_0, content);

            // 7. 打印
            tsc.addPrint(1);

            // 8. 将打印字节数组发送到打印机
            PrinterManager.getPrinters()[activity.printerIndex].sendData(tsc.getCommand());

            // 9. 通知界面
            Message message = new Message();
            message.what = 1;
            activity.handler.sendMessage(message);

        } else if (PrinterManager.getPrinters()[activity.printerIndex].getPrinterType() == PrinterType.ESC) {

            // 1. 创建 ESC 指令
            EscCommand esc = new EscCommand();

            esc.addInitializePrinter();
            esc.addInitializePrinter();

            // 2. 添加位图
            esc.addRasterBitImage(bitmap, 560, 0);

            esc.addPrintAndLineFeed();
            esc.addPrintAndLineFeed();
            esc.addPrintAndLineFeed();

            // 3. 发送到打印机
            PrinterManager.getPrinters()[activity.printerIndex].sendData(esc.getCommand());
        }
    }

    /**
     * Keeps the activity so that printerIndex, codePrefix and handler are read when the task runs,
     * not when it is built.
     */
    PrintBitmapTask(StockInventoryDetailActivity stockInventoryDetailActivity, Bitmap bitmap) {
        this.activity = stockInventoryDetailActivity;
        this.bitmap = bitmap;
    }
}
