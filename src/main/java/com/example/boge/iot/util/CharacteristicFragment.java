/*
 * Shows the characteristics of the activity's current service in a list and hands the tapped one
 * to the activity. The adapter reads the shared characteristics list directly, so showData refills
 * that list and then notifies the adapter. showData depends on the adapter made in onCreateView
 * and must come after the view is created. A tap stores the characteristic and its position on
 * OperationActivity and asks it for page 2. ConsoleFragment also uses the static properties helper
 * for its header line.
 */
package com.example.boge.iot.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import berg.bluetooth.boge.R;

import com.example.boge.iot.OperationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1 of the service browser: the characteristics of the service chosen on page 0, each with
 * its properties. Tapping one opens the console for it.
 */
public class CharacteristicFragment extends Fragment {
    private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_characteristic_list, container, false);
        ListView listView = view.findViewById(R.id.list_characteristic);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return characteristics.size();
            }

            @Override
            public BluetoothGattCharacteristic getItem(int position) {
                return characteristics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their old view, but all three texts are rewritten below, so a
                // reused row never shows the previous characteristic.
                if (convertView == null)
                    convertView = View.inflate(getActivity(), R.layout.adapter_service, null);
                BluetoothGattCharacteristic characteristic = characteristics.get(position);
                ((TextView) convertView.findViewById(R.id.txt_title)).setText(getString(R.string.characteristic) + "(" + position + ")");
                ((TextView) convertView.findViewById(R.id.txt_uuid)).setText(characteristic.getUuid().toString());
                ((TextView) convertView.findViewById(R.id.txt_type)).setText(properties(characteristic));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                OperationActivity activity = (OperationActivity) getActivity();
                // The characteristic and position are stored on the activity before page 2 is
                // requested, because the console page reads the characteristic from there.
                activity.setCharacteristic(characteristics.get(position));
                activity.setPosition(position);
                activity.showPage(2);
            }
        });
        return view;
    }

    /** Lists the characteristics of the activity's current service. */
    public void showData() {
        // Clearing first means a null service leaves an empty list instead of the previous
        // service's entries.
        characteristics.clear();
        BluetoothGattService service = ((OperationActivity) getActivity()).getService();
        if (service != null)
            characteristics.addAll(service.getCharacteristics());
        adapter.notifyDataSetChanged();
    }

    /** The property names, e.g. "WRITE WRITE_NO_RESPONSE". */
    static String properties(BluetoothGattCharacteristic characteristic) {
        int p = characteristic.getProperties();
        StringBuilder sb = new StringBuilder();
        // Only these five flags are named, and any other property bit adds nothing. Example: READ
        // (0x02) plus WRITE (0x08) gives 0x0A and the text "READ WRITE".
        if ((p & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
            sb.append("READ ");
        if ((p & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
            sb.append("WRITE ");
        if ((p & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
            sb.append("WRITE_NO_RESPONSE ");
        if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            sb.append("NOTIFY ");
        if ((p & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
            sb.append("INDICATE ");
        // trim drops the trailing space after the last name; a characteristic with none of the
        // five flags yields an empty string.
        return sb.toString().trim();
    }
}
