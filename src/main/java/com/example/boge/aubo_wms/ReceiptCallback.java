/*
 * Handles the reply to a barcode lookup for WWRKActivity: it parses the body into a StockResult,
 * checks that each scanned item has the same bill number as the first item, and adds it to the
 * activity's scanned list. The result is reported through addHandler, with 0 carrying the accepted
 * item and 1 marking a failed lookup, and through toasts on the UI thread and a success or error
 * sound. Instances keep the scanned barcode and cell so that the reply can be tied back to the
 * scan that started it.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.example.boge.aubo_wms.model.StockResult;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.example.boge.util.AppUtils;

import java.io.IOException;

/**
 * 条码查询回调
 */
class ReceiptCallback implements Callback {
    /**
     * The activity whose dialog, handler, billNo, storeNumber and scannedItems this callback reads
     * and changes.
     */
    final WWRKActivity activity;
    final String barcode;
    /**
     * The cell value that is written into the returned item's code field.
     */
    final String cell;
    ReceiptCallback(WWRKActivity activity,String barcode,String cell){
        this.activity=activity;
        this.barcode=barcode;
        this.cell=cell;
    }
    @Override
    public void onResponse(Call call, Response response) {
        // The dialog is dismissed before parsing, so it closes whatever the outcome.
        activity. loadingDialog.dismiss();
        try {
            // string转json 并解析
            StockResult apiResult = JSON.parseObject(response.body().string(),new TypeReference<StockResult>(){});
            if (!apiResult.isSuccess()) {
                Message msg = new Message();
                msg.what = 1;
                // Message 1 reports the failure to the activity before the toast is shown.
                activity.addHandler.sendMessage(msg);
                String message = apiResult.getMessage();
                // OkHttp calls back on a worker thread, so the toast is shown on the UI thread.
                activity.runOnUiThread(() -> {
                Toast toast=Toast.makeText(activity.context, "请求失败:" + message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity. CENTER,0,0);
                toast.show();
                });
                MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
                media.start();
            } else {

                // 判断是否存在 如果存在 判断收货单号是否相同
                if(!activity.billNo.equals("")) {
                    if (!apiResult.getItem().getUnit().equals(activity.billNo)) {
                        activity.runOnUiThread(() -> {
                        Toast toast=Toast.makeText(activity.context, "[" + barcode + "]收料单号不一直", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity. CENTER,0,0);
                        toast.show();
                        });
                        MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
                        media.start();
                        // A mismatched item is rejected without being added to the list or sent to
                        // the handler.
                        return;
                    }
                }else{//第一次扫描时收料单号的赋值
                    activity.billNo=apiResult.getItem().getUnit();
                }
                // The returned item's code is overwritten with the scanned cell and its barcode
                // with the activity's current store number before it is stored.
                apiResult.getItem().setCode(cell);
                apiResult.getItem().setBarcode(activity.storeNumber);
                Log.d("Tag", "StoreFNumber:" + activity.storeNumber);
                activity.scannedItems.add(apiResult.getItem());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = apiResult.getItem();
                // Message 0 carries the accepted item, which has already been added to
                // scannedItems above.
                activity.addHandler.sendMessage(msg);
                MediaPlayer media = MediaPlayer.create(activity.context, R.raw.success);
                media.start();

            }

        } catch (Exception ex) {
            // Parse or data errors only log and play the error sound, with no toast.
            Log.d("Tag", ex.getMessage());
            MediaPlayer media = MediaPlayer.create(activity.context, R.raw.error);
            media.start();

        }
    }



    @Override
    public void onFailure(Call call, IOException e) {
        activity. loadingDialog.dismiss();

        // Network failures show the IOException through AppUtils.showErrorToast with a "request
        // failed" prefix and then play the error sound.
        AppUtils.showErrorToast(e,AppUtils.startBuilder( "请求失败:"),activity.context,Toast.LENGTH_LONG,Gravity.CENTER,0,0);
        MediaPlayer media = MediaPlayer.create( activity.context, R.raw.error);
        media.start();
    }
}
