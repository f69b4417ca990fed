/*
 * Dialog that asks for a quantity and a stock status before a scanned label is accepted. Callers
 * set the preselected code and the button texts and listeners before showing it, because onCreate
 * reads those values only when it builds the views. The spinner shows statusOptions, while the
 * parallel locations list holds the matching codes. SpinnerSelectionListener copies the chosen
 * entry into location, and getLocationCode returns it. The two button clicks go to
 * ConfirmClickListener and CancelClickListener, which read the listener fields directly.
 */
package com.example.boge.aubo_wms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import com.example.boge.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends Dialog {
    private String selectedCode;
    private String yesText;
    private String noText;
    private Button yesButton;
    private Button noButton;
    private EditText qtyEdit;
    private Context context;
    private Spinner orgSpinner;
    /**
     * Package-visible so the click listeners can read and cast it; null makes the OK button inert.
     */
    ConfirmListener confirmListener;
    CancelListener cancelListener;
    /**
     * Current status choice, rewritten in place by SpinnerSelectionListener rather than replaced.
     */
    OrgInfo location;
    List<OrgInfo> locations;
    /**
     * Spinner labels; entry i must describe the same status as locations.get(i), since spinner
     * positions are mapped through locations.
     */
    String[] statusOptions;

    public ConfirmDialog(Context context) {
        super(context);
        this.statusOptions = new String[]{"可用", "赠品", "软件"};
        this.locations = new ArrayList<OrgInfo>();
        this.location = new OrgInfo();
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.directmove);
        this.yesButton = (Button)this.findViewById(R.id.yes);
        this.noButton = (Button)this.findViewById(R.id.no);
        TextView titleView = (TextView)this.findViewById(R.id.title);
        this.qtyEdit = (EditText)this.findViewById(R.id.txt_qty);
        this.orgSpinner = (Spinner)this.findViewById(R.id.orgSpinner);
        // Defaults to the first status, so getLocationCode has a value even if the spinner never
        // reports a selection.
        this.location.setOrgCode("KCZT01_SYS");
        this.location.setOrgName("可用");
        OrgInfo availableStatus = new OrgInfo();
        availableStatus.setOrgCode("KCZT01_SYS");
        availableStatus.setOrgName("可用");
        this.locations.add(availableStatus);
        OrgInfo giftStatus = new OrgInfo();
        giftStatus.setOrgCode("KCZT003");
        giftStatus.setOrgName("赠品");
        this.locations.add(giftStatus);
        OrgInfo softwareStatus = new OrgInfo();
        softwareStatus.setOrgCode("KCZT08_SYS");
        softwareStatus.setOrgName("软件");
        this.locations.add(softwareStatus);
        this.orgSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        List<String> statusList = new ArrayList<String>();
        for (int i = 0; i < this.statusOptions.length; ++i) {
            statusList.add(this.statusOptions[i]);
        }
        ArrayAdapter<String> orgAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, statusList);
        orgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.orgSpinner.setAdapter(orgAdapter);
        // Preselects the first entry whose code equals selectedCode. With a null or unknown code
        // no selection is made and the spinner stays on its first item.
        for (int i = 0; i < this.locations.size(); ++i) {
            if (this.locations.get(i).getOrgCode().equals(this.selectedCode)) {
                this.orgSpinner.setSelection(i);
                break;
            }
        }
        // Null keeps the layout's own button text.
        if (this.yesText != null) {
            this.yesButton.setText(this.yesText);
        }
        if (this.noText != null) {
            this.noButton.setText(this.noText);
        }
        this.yesButton.setOnClickListener(new ConfirmClickListener(this));
        this.noButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Before onCreate qtyEdit is null, and that exception is caught as well, so the result is also
     * 0.0.
     */
    public double getQuantity() {
        double qty = 0.0;
        try {
            qty = Double.parseDouble(this.qtyEdit.getText().toString());
        }
        catch (Exception exception) {
            // invalid input counts as 0
        }
        return qty;
    }

    /**
     * Needs onCreate to have run, since qtyEdit is null before it; 2 shows as "2.0".
     */
    public void setQuantity(double qty) {
        this.qtyEdit.setText("" + qty);
    }

    /**
     * Only read in onCreate, so setting it after the dialog is first shown does not move the
     * spinner.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    /**
     * A null text keeps the earlier text, but the listener is always replaced, so a null listener
     * turns the cancel button into a no-op.
     */
    public void setCancelButton(String text, CancelListener listener) {
        if (text != null) {
            this.noText = text;
        }
        this.cancelListener = listener;
    }

    /**
     * As with the cancel button, null text keeps the old label while the listener is always
     * overwritten.
     */
    public void setConfirmButton(String text, ConfirmListener listener) {
        if (text != null) {
            this.yesText = text;
        }
        this.confirmListener = listener;
    }

    public String getLocationCode() {
        return this.location.getOrgCode();
    }

    /**
     * Marker interfaces with no methods; the click listeners cast the stored instance to a
     * concrete action type to act on it.
     */
    public static interface CancelListener {
    }

    public static interface ConfirmListener {
    }
}
