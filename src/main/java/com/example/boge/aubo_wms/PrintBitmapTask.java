package com.example.boge.aubo_wms;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.boge.printer.PrinterManager;
import com.example.boge.printer.PrinterType;
import com.example.boge.util.AppUtils;

/**
 * Background job that sends one bitmap to the printer chosen by activity.printerIndex, building
 * commands in the dialect the connection reports (CPCL, TSC or ESC).
 */
class PrintBitmapTask implements Runnable {
    final StockInventoryDetailActivity activity;
    final Bitmap bitmap;

    @Override
    public void run() {
        // Returns without printing or notifying the UI when the slot is empty or disconnected;
        // printerIndex must be in range of the connections array or this throws.
        if (PrinterManager.getConnections()[activity.printerIndex] == null
                || !PrinterManager.getConnections()[activity.printerIndex].isConnected()) {
            return;
        }

        // Each branch builds its own command buffer and sends it once; an unknown printer type
        // sends nothing.
        if (PrinterManager.getConnections()[activity.printerIndex].getPrinterType() == PrinterType.CPCL) {
            // 1. 创建 CPCL 指令
            c.g.a.a_2 cpcl = new c.g.a.a_2();

            cpcl.a(1500, 1);

            // 2. 添加位图
            cpcl.a(10, 0, 560, bitmap);

            cpcl.a();

            // 3. 发送到打印机
            PrinterManager.getConnections()[activity.printerIndex].sendData(cpcl.b());
            Log.d("Tag", "CPCL");
        } else if (PrinterManager.getConnections()[activity.printerIndex].getPrinterType() == PrinterType.TSC) {
            Log.d("Tag", "TSC");
            // 1. 创建 TSC 指令
            c.g.a.d_2 tsc = new c.g.a.d_2();

            // 2. 设置打印机速度和浓度
            tsc.a(c.g.a.d_2.e_2.SPEED3);
            tsc.a(c.g.a.d_2.b_2.DNESITY8);

            // 3. 设置标签尺寸
            tsc.a(80, 60);

            // 4. 清除打印机缓存区
            tsc.a("CLS\r\n", "GB2312");
            tsc.a(3);

            // 5. 添加位图
            tsc.a(30, 20, 576, bitmap);

            // 6. 添加二维码
            String content = AppUtils.concat(new StringBuilder(), activity.codePrefix, "-01");
            // QR content is codePrefix followed by "-01", placed at 500,50 next to the bitmap
            // drawn at 30,20.
            tsc.a(500, 50, c.g.a.d_2.c_2.LEVEL_L, 4, c.g.a.d_2.d_3.ROTATION_0, content);

            // 7. 打印
            tsc.b(1);

            // 8. 将打印字节数组发送到打印机
            PrinterManager.getConnections()[activity.printerIndex].sendData(tsc.a());

            // 9. 通知界面
            Message message = new Message();
            message.what = 1;
            activity.handler.sendMessage(message);

        } else if (PrinterManager.getConnections()[activity.printerIndex].getPrinterType() == PrinterType.ESC) {

            // 1. 创建 ESC 指令
            c.g.a.b_2 esc = new c.g.a.b_2();

            esc.a();
            esc.a();

            // 2. 添加位图
            esc.a(bitmap, 560, 0);

            esc.b();
            esc.b();
            esc.b();

            // 3. 发送到打印机
            PrinterManager.getConnections()[activity.printerIndex].sendData(esc.c());
        }
    }

    PrintBitmapTask(StockInventoryDetailActivity stockInventoryDetailActivity, Bitmap bitmap) {
        this.activity = stockInventoryDetailActivity;
        this.bitmap = bitmap;
    }
}
