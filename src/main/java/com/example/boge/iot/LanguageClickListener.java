/*
 * Handles a choice in a list dialog: indices 0 to 3 switch IotActivity's language to zh, en, pt or
 * es, and index 4 opens BLEDeviceListActivity for a result instead.
 */
package com.example.boge.iot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class LanguageClickListener implements DialogInterface.OnClickListener
{
    final IotActivity activity;
    LanguageClickListener(IotActivity iotActivity) {
        this.activity = iotActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any index above 4 only dismisses the dialog.
        if(which==0){
            this.activity.setLanguage("zh");
        }else if(which==1){
            this.activity.setLanguage("en");
        }else if(which==2){
            this.activity.setLanguage("pt");
        }else if(which==3){
            this.activity.setLanguage("es");
        }else if(which==4){
            // Request code 1 and the "IotActivity" data extra match the device-picker launch in
            // PowerClickListener; the cast requires the activity's context to be an Activity.
            Intent intent = new Intent(this.activity.context, BLEDeviceListActivity.class);
            intent.putExtra("data", "IotActivity");
            ((Activity)this.activity.context).startActivityForResult(intent, 1);
            dialog.dismiss();
        }
    }
}
