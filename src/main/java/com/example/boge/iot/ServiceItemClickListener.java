/*
 * When a row of the service list is tapped, passes that GATT service to the hosting
 * OperationActivity and switches it to page 1.
 */
package com.example.boge.iot;

import android.bluetooth.BluetoothGattService;
import android.view.View;
import android.widget.AdapterView;

class ServiceItemClickListener implements AdapterView.OnItemClickListener{
    final ServiceListFragment fragment;

    ServiceItemClickListener(ServiceListFragment serviceListFragment) {
        this.fragment = serviceListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's list directly; the casts below fail if the fragment
        // is not hosted by an OperationActivity.
        BluetoothGattService service = this.fragment.adapter.getItem(position);
        ((OperationActivity) this.fragment.getActivity()).setService(service);
        ((OperationActivity) this.fragment.getActivity()).showPage(1);
    }
}
