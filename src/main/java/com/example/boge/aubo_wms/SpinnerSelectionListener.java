/*
 * Keeps ConfirmDialog's location in step with the status spinner by copying the code and name of
 * the selected entry from the dialog's locations list.
 */
package com.example.boge.aubo_wms;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ConfirmDialog dialog;

    SpinnerSelectionListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes locations, so that list must hold the same order as the spinner's
        // labels.
        this.dialog.location.setOrgCode(this.dialog.locations.get(position).getOrgCode());
        this.dialog.location.setOrgName(this.dialog.locations.get(position).getOrgName());
        Log.d("Tag", this.dialog.location.getOrgCode());
    }

    /**
     * With nothing selected, location keeps its last value.
     */
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
