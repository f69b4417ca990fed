/*
 * Builds a printable label for one stock record. onCreate shows labelValues() in a text view, and
 * print() rasterises those lines into a bitmap and queues PrintBitmapTask on PrinterService. The
 * Bluetooth flow replaces the printer in slot printerIndex, and an action_connect_state broadcast
 * switches the Bluetooth icon. PrdRetStockDetail1Activity overrides labelValues and print, sets
 * printerIndex before super.onCreate, and replaces codePrefix before calling this print.
 */
package com.example.boge.aubo_wms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import berg.bluetooth.boge.R;

import com.example.boge.printer.BluetoothDeviceList;
import com.example.boge.printer.PrinterManager;
import com.example.boge.printer.PrinterService;
import com.example.boge.printer.ToastUtil;

/**
 * The label of one stock record (the extras the real-time stock list puts): shows its values, draws them
 * as a bitmap and prints it with PrintBitmapTask on the printer of slot printerIndex, in that printer's
 * language. The Bluetooth button connects a printer to the slot.
 */
public class StockInventoryDetailActivity extends AppCompatActivity {
    /**
     * Index into PrinterManager.getPrinters() used to disconnect and configure the printer;
     * subclasses must set it before super.onCreate.
     */
    int printerIndex = 0;
    /**
     * Starts as the BARCODE extra; PrdRetStockDetail1Activity replaces it with the server's code
     * before printing.
     */
    String codePrefix;
    Context context;
    private TextView labelText;
    private ImageButton bluetoothButton;
    /**
     * Shows the printed toast for any message it receives, whatever its what.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.show(context, getString(R.string.printer_printed));
        }
    };
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra reads as -1 and matches neither value, so the icon is left as
            // it is.
            if (intent.getIntExtra("state", -1) == 1152) {
                bluetoothButton.setImageResource(R.drawable.bluttooth_inline);
            } else if (intent.getIntExtra("state", -1) == 576) {
                bluetoothButton.setImageResource(R.drawable.bluttooth);
                ToastUtil.show(context, getString(R.string.str_conn_fail));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_inventory_detail);
        context = this;
        labelText = findViewById(R.id.txt_label);
        bluetoothButton = findViewById(R.id.conBluttooth);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
            }
        });
        codePrefix = getIntent().getStringExtra("BARCODE");
        // print() reads this text view, so the printed label is whatever labelValues() returned
        // here.
        labelText.setText(labelValues());
        IntentFilter filter = new IntentFilter("action_connect_state");
        // RECEIVER_NOT_EXPORTED exists from API 33; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
    }

    String labelValues() {
        Intent intent = getIntent();
        return "物料编码: " + intent.getStringExtra("FMaterialId") + "\n物料名称: " + intent.getStringExtra("NAME")
                + "\n条码: " + intent.getStringExtra("BARCODE") + "\n批号: " + intent.getStringExtra("BATCH")
                + "\n仓库: " + intent.getStringExtra("STOCK") + "\n仓位: " + intent.getStringExtra("CELL")
                + "\n数量: " + intent.getDoubleExtra("Qty", 0);
    }

    /** Draws the shown values, black on white, and queues the print job. */
    void print() {
        // Splitting on newlines gives one bitmap row per value; the base labelValues yields 7
        // lines.
        String[] lines = labelText.getText().toString().split("\n");
        // Height is 30 px per line plus 20: 7 lines give 230 px, and the subclass's 9 lines give
        // 290 px.
        Bitmap bitmap = Bitmap.createBitmap(576, 30 * lines.length + 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 30, 60 and so on. With 7 lines the last baseline is 210, which
            // leaves the 20 px margin below it.
            canvas.drawText(lines[i], 10, 30 * (i + 1), paint);
        }
        // Only the drawing happens in this method; printing is left to the task queued on
        // PrinterService.
        PrinterService.getInstance().addTask(new PrintBitmapTask(this, bitmap));
    }

    public void btnBluetoothConn(View view) {
        // Request code 1 is the value onActivityResult checks.
        startActivityForResult(new Intent(this, BluetoothDeviceList.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Any printer already in the slot is disconnected first, so the slot holds only the
            // new connection.
            if (PrinterManager.getPrinters()[printerIndex] != null) {
                PrinterManager.getPrinters()[printerIndex].disconnect(printerIndex);
            }
            PrinterManager.PrinterConfig config = new PrinterManager.PrinterConfig();
            config.setPrinterIndex(printerIndex);
            config.setConnectionType(PrinterManager.ConnectionType.BLUETOOTH);
            // The chosen device's address comes back in the result's address extra.
            config.setAddress(data.getStringExtra("address"));
            final PrinterManager printer = config.build();
            // connect() is queued as a PrinterService task instead of being called here.
            PrinterService.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    printer.connect();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(statusReceiver);
    }
}
