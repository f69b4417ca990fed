/*
 * Lists the GATT services of the device held by the hosting OperationActivity. onCreateView
 * inflates the layout, shows the device name and MAC, looks up the device's connection through
 * DeviceManager and fills a ServiceAdapter from that connection's BluetoothGatt. The adapter is
 * package-visible so ServiceItemClickListener can read the tapped service by position. The list is
 * filled once when the view is created, so services that appear later are not shown unless the
 * view is recreated.
 */
package com.example.boge.iot;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import berg.bluetooth.boge.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ServiceListFragment extends Fragment {

    private TextView mTxtName;
    private TextView mTxtMac;
    /**
     * Package-private so ServiceItemClickListener can call getItem on it; it stays null until
     * onCreateView runs.
     */
    ServiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_list, null);
        mTxtName = view.findViewById(R.id.txt_name);
        mTxtMac = view.findViewById(R.id.txt_mac);
        adapter = new ServiceAdapter(getActivity());
        ListView listView = view.findViewById(R.id.list_service);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ServiceItemClickListener(this));
        // The host must be an OperationActivity, or this cast throws.
        bluetooth.ble.core.data.Device bleDevice = ((OperationActivity) getActivity()).getDevice();
        String name = bleDevice.getName();
        String mac = bleDevice.getMac();
        bluetooth.ble.core.DeviceConnection conn = bluetooth.ble.core.DeviceManager.getInstance().getConnection(bleDevice);
        // Stays null when DeviceManager has no connection for the device, which leaves the list
        // empty while name and MAC are still shown.
        BluetoothGatt gatt = null;
        if (conn != null) {
            gatt = conn.getGatt();
        }

        // The label resource is joined directly to the value with no separator added.
        mTxtName.setText(getActivity().getString(R.string.name) + name);
        mTxtMac.setText(getActivity().getString(R.string.mac) + mac);
        adapter.clear();
        if (gatt != null) {
            for (BluetoothGattService service : gatt.getServices()) {
                adapter.addService(service);
            }
        }
        // Refreshes the list once, after all services have been added.
        adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Holds the services in the order the BluetoothGatt returned them, and row positions map one
     * to one onto that list.
     */
    class ServiceAdapter extends BaseAdapter {
        private final List<BluetoothGattService> services;
        private Context context;

        ServiceAdapter(Context context) {
            this.context = context;
            services = new ArrayList<BluetoothGattService>();
        }

        void clear() {
            services.clear();
        }

        void addService(BluetoothGattService service) {
            services.add(service);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public BluetoothGattService getItem(int position) {
            if (position > services.size())
                return null;
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position, as
            // ServiceItemClickListener does.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a row is first inflated.
            if(convertView != null){
                mViewHolder = (ViewHolder) convertView.getTag();
            }else{
                convertView = View.inflate(context, R.layout.adapter_service,null);
                mViewHolder = new ViewHolder();
                convertView.setTag(mViewHolder);
                mViewHolder.titleView = convertView.findViewById(R.id.txt_title);
                mViewHolder.uuidView = convertView.findViewById(R.id.txt_uuid);
                mViewHolder.typeView = convertView.findViewById(R.id.txt_type);
            }
            final BluetoothGattService service = services.get(position);
            final String uuid = service.getUuid().toString();
            // The title shows the zero-based position; for example the third row reads the service
            // label followed by "(2)".
            mViewHolder.titleView.setText(getActivity().getString(R.string.service) + "(" + position + ")");
            mViewHolder.uuidView.setText(uuid);
            // Only the bare type label is shown; no type value from the service is appended.
            mViewHolder.typeView.setText(getActivity().getString(R.string.type));
            return convertView;
        }

        class ViewHolder{
            TextView titleView;
            TextView uuidView;
            TextView typeView;
        }
    }
}
