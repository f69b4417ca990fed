/*
 * Handles the confirm dialog's cancel button by reaching the owning DirectAllocateActivity through
 * the cancel listener and dismissing its confirm dialog.
 */
package com.example.boge.aubo_wms;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    CancelClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // With no cancel listener the click does nothing and the dialog stays open. A set listener
        // must be a LabelHandler.CancelAction, because it is cast to one.
        if (this.dialog.cancelListener != null) {
            ((DirectAllocateActivity.LabelHandler.CancelAction)this.dialog.cancelListener).parent.activity.confirmDialog.dismiss();
        }
    }
}
