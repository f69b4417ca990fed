/*
 * Handles the confirm dialog's OK button on the direct allocation screen. It copies the chosen
 * status code into the owning activity and checks the typed quantity against the scanned label's
 * weight. An accepted label gets its name from the shared Login1Activity.codeItems list and is
 * appended to the activity's labelList. The list view is then rebuilt, a success sound plays and
 * the dialog closes. With no confirm listener set, the click does nothing.
 */
package com.example.boge.aubo_wms;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import com.example.boge.Login1Activity;
import com.example.boge.aubo_wms.adapter.DirectAllocateAdapter;

class ConfirmClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (this.dialog.confirmListener != null) {
            // the confirm listener is DirectAllocateActivity's handler
            DirectAllocateActivity.LabelHandler.ConfirmAction confirmAction = (DirectAllocateActivity.LabelHandler.ConfirmAction)this.dialog.confirmListener;
            // This runs before the quantity check, so statusCode changes even when the quantity is
            // then rejected.
            confirmAction.parent.activity.statusCode = confirmAction.parent.activity.confirmDialog.getLocationCode();
            double newQty = confirmAction.parent.activity.confirmDialog.getQuantity();
            // Equal is allowed: a label weighing 5.0 accepts 5.0 but refuses 5.5, and the dialog
            // stays open for another try. Unparsable text reads as 0 and passes.
            if (newQty > confirmAction.label.getWeight()) {
                Toast.makeText(confirmAction.parent.activity.getApplicationContext(), "输入数量大于标签数量" + newQty, 0).show();
                return;
            }
            int i = 0;
            // Linear search where the first matching code wins. With no match the label keeps the
            // name it already had. The "" + prefix compares both sides as text.
            while (i < Login1Activity.codeItems.size()) {
                if (confirmAction.label.getCode().equals("" + Login1Activity.codeItems.get(i).getCode())) {
                    confirmAction.label.setName(Login1Activity.codeItems.get(i).getName());
                    break;
                }
                ++i;
            }
            confirmAction.label.setWeight(newQty);
            confirmAction.parent.activity.labelList.add(confirmAction.label);
            // A new adapter over the whole list is built on every accepted label instead of
            // updating the old one.
            DirectAllocateAdapter adapter = new DirectAllocateAdapter(confirmAction.parent.activity.context, confirmAction.parent.activity.labelList);
            confirmAction.parent.activity.listView.setAdapter(adapter);
            MediaPlayer.create(confirmAction.parent.activity.context, R.raw.success).start();
            confirmAction.parent.activity.confirmDialog.dismiss();
        }
    }
}
