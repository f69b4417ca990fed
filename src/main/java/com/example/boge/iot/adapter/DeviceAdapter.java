/*
 * Keeps a list of Bluetooth Device objects and renders each as a list row. addDevice first drops
 * any entry with the same key and then appends it, so a device seen again moves to the end with
 * its new data. removeConnected and removeDisconnected filter the list by asking DeviceManager for
 * each device's connection state. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag. None of these methods calls notifyDataSetChanged, so the caller must do so after
 * changing the list.
 */
package com.example.boge.iot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import berg.bluetooth.boge.R;

import bluetooth.ble.core.DeviceManager;

import bluetooth.ble.core.data.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private final List<Device> devices = new ArrayList<>();
	private final Context context;

	public DeviceAdapter(Context context) {
		this.context = context;
	}

	public void removeConnected() {
		// Stepping i back after a removal makes the loop check the element that shifted into slot
		// i; without it, the second of two adjacent matches would stay.
		for(int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			if(DeviceManager.getInstance().isConnected(device)) {
				devices.remove(i);
				i--;
			}
		}
	}

	public void removeDisconnected() {
		// Same back-step as in removeConnected, with the test inverted.
		for(int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			if(! DeviceManager.getInstance().isConnected(device)) {
				devices.remove(i);
				i--;
			}
		}
	}

	public void addDevice(Device device) {
		removeExisting(device);
		devices.add(device);
	}

	public void removeExisting(Device device) {
		for(int i = 0; i < devices.size(); i++) {
			Device existed = devices.get(i);
			// Entries match by key, not by object identity; a device whose getKey() returns null
			// throws here.
			if(device.getKey().equals(existed.getKey()))
				devices.remove(i);
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Device getItem(int i) {
		if(i > devices.size())
			return null;
		return devices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convert, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so inflation and view lookups
		// happen only for new rows.
		if(convert != null) {
			holder = (ViewHolder)convert.getTag();
		} else {
			convert = View.inflate(context, R.layout.adapter_device, null);
			holder = new ViewHolder();
			convert.setTag(holder);

			holder.icon = convert.findViewById(R.id.img_blue);
			holder.nameView = convert.findViewById(R.id.txt_name);
			holder.macView = convert.findViewById(R.id.txt_mac);
			holder.rssiView = convert.findViewById(R.id.txt_rssi);
			holder.idleLayout = convert.findViewById(R.id.layout_idle);
		}
		Device dev = getItem(i);
		if(dev != null) {
			boolean connected = DeviceManager.getInstance().isConnected(dev);
			String name = dev.getName();
			String mac = dev.getMac();
			int rssi = dev.getRssi();
			holder.nameView.setText(name);
			holder.macView.setText(mac);
			holder.rssiView.setText(String.valueOf(rssi));
			// Both branches set the icon, both text colors and idleLayout visibility, because a
			// recycled row may still show the other state.
			if(connected) {
				holder.icon.setImageResource(R.drawable.ic_blue_connected);
				holder.nameView.setTextColor(0xff1de9b6);
				holder.macView.setTextColor(0xff1de9b6);
				holder.idleLayout.setVisibility(View.GONE);
			} else {
				holder.icon.setImageResource(R.drawable.ic_blue_remote);
				holder.nameView.setTextColor(0xff000000);
				holder.macView.setTextColor(0xff000000);
				holder.idleLayout.setVisibility(View.VISIBLE);
			}
		}
		return convert;
	}

	static class ViewHolder {
		ImageView icon;
		TextView nameView;
		TextView macView;
		TextView rssiView;
		LinearLayout idleLayout;
	}
}
