/*
 * Drives one characteristic from three buttons and a log. showData reads the activity's current
 * characteristic and enables each button only when a matching property bit is set. onClick looks
 * up the device and characteristic again from OperationActivity and builds the service and
 * characteristic UUID strings that DeviceManager takes. It then picks the write, read or notify
 * call by which button was pressed. Each callback appends one labelled line to the output view
 * through log.
 */
package com.example.boge.iot.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import berg.bluetooth.boge.R;

import com.example.boge.iot.OperationActivity;

import bluetooth.ble.core.DeviceManager;
import bluetooth.ble.core.callback.NotifyCallback;
import bluetooth.ble.core.callback.ReadCallback;
import bluetooth.ble.core.callback.WriteCallback;
import bluetooth.ble.core.data.Device;
import bluetooth.ble.core.exception.BleException;
import bluetooth.ble.core.util.Hex;

/**
 * Page 2 of the service browser: writes hex to, reads and subscribes to the chosen characteristic,
 * and logs what comes back, each line led by the characteristic's short id.
 */
public class ConsoleFragment extends Fragment implements View.OnClickListener {
    private TextView uuidText, outputText;
    private EditText hexInput;
    private Button writeButton, readButton, notifyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_console, container, false);
        uuidText = view.findViewById(R.id.txt_uuid);
        hexInput = view.findViewById(R.id.et_hex);
        outputText = view.findViewById(R.id.txt_output);
        writeButton = view.findViewById(R.id.btn_write);
        readButton = view.findViewById(R.id.btn_read);
        notifyButton = view.findViewById(R.id.btn_notify);
        writeButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        notifyButton.setOnClickListener(this);
        return view;
    }

    /** Shows the activity's current characteristic; only the operations it supports are enabled. */
    public void showData() {
        BluetoothGattCharacteristic characteristic = ((OperationActivity) getActivity()).getCharacteristic();
        // The activity must already hold a characteristic; showData has no branch for its absence.
        int p = characteristic.getProperties();
        uuidText.setText(characteristic.getUuid() + "\n" + CharacteristicFragment.properties(characteristic));
        // The write button is enabled for either write kind, and the notify button for notify or
        // indicate.
        writeButton.setEnabled((p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0);
        readButton.setEnabled((p & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
        notifyButton.setEnabled((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0);
    }

    @Override
    public void onClick(View view) {
        Device device = ((OperationActivity) getActivity()).getDevice();
        BluetoothGattCharacteristic characteristic = ((OperationActivity) getActivity()).getCharacteristic();
        String service = characteristic.getService().getUuid().toString();
        String uuid = characteristic.getUuid().toString();
        // Labels are taken now, so callbacks arriving after the page has gone need no context.
        final String tag = uuid.substring(4, 8) + " ";
        final String wrote = tag + getString(R.string.write) + ": ", read = tag + getString(R.string.read) + ": ",
                notified = tag + getString(R.string.notify) + ": ", on = getString(R.string.on);
        // Only the three buttons register this listener, so any view other than write and read is
        // the notify button.
        if (view == writeButton) {
            byte[] data;
            try {
                // Text that Hex.toBytes rejects is reported under the write label, and nothing is
                // sent.
                data = Hex.toBytes(hexInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                log(wrote + e.getMessage());
                return;
            }
            // The service UUID comes from the characteristic's own service, so write, read and
            // notify all address the service it was listed under.
            DeviceManager.getInstance().write(device, service, uuid, data, new WriteCallback() {
                @Override
                public void onWritten(int current, int total, byte[] justWritten) {
                    // Only the bytes of this call are logged; current and total are not shown.
                    log(wrote + Hex.toHex(justWritten));
                }

                @Override
                public void onWriteFailed(BleException exception) {
                    log(wrote + exception.getDescription());
                }
            });
        } else if (view == readButton) {
            DeviceManager.getInstance().read(device, service, uuid, new ReadCallback() {
                @Override
                public void onRead(byte[] data) {
                    log(read + Hex.toHex(data));
                }

                @Override
                public void onReadFailed(BleException exception) {
                    log(read + exception.getDescription());
                }
            });
        } else {
            // The same callback first reports the subscription result and then logs every value
            // the device sends, each under the notify label.
            DeviceManager.getInstance().enableNotify(device, service, uuid, new NotifyCallback() {
                @Override
                public void onNotifyEnabled() {
                    log(notified + on);
                }

                @Override
                public void onNotifyFailed(BleException exception) {
                    log(notified + exception.getDescription());
                }

                @Override
                public void onNotified(byte[] data) {
                    log(notified + Hex.toHex(data));
                }
            });
        }
    }

    private void log(String line) {
        // append keeps earlier lines, so the view collects the whole session's log.
        outputText.append(line + "\n");
    }
}
