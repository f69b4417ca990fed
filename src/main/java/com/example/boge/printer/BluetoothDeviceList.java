/*
 * Activity that lists Bluetooth devices and returns the one the user taps to its caller as an
 * "address" extra with RESULT_OK. onCreate registers discoveryReceiver. If the adapter is enabled
 * it calls loadDeviceList, which fills deviceAdapter with a paired-devices header and the bonded
 * devices; otherwise it asks the user to enable Bluetooth and loads the list in onActivityResult.
 * The scan button appends a new-devices header and starts discovery. The receiver appends each
 * unbonded device it finds, and a placeholder row if discovery ends with nothing new. Headers and
 * placeholders share the list with device rows, so the click listener filters them out by their
 * text.
 */
package com.example.boge.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import berg.bluetooth.boge.R;

import java.util.Set;

public class BluetoothDeviceList extends Activity {
	private ListView deviceListView = null;

	private Button scanButton = null;

	private ArrayAdapter<String> deviceAdapter;

	private BluetoothAdapter bluetoothAdapter;

	// scannerBluetooth
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Device found
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// if it's already paired with other device, skip
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					return;
				}

				// Uses the same "name, newline, address" format as the paired rows, which the
				// click listener depends on.
				deviceAdapter.add(device.getName() + "\n" + device.getAddress());
			}
			// Device scan finished
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				BluetoothDeviceList.this
						.setTitle(R.string.select_bluetooth_device);

				int deviceCount = deviceAdapter.getCount() - 2;
				Log.i("tag","finish discovery"+ deviceCount );

				// Nothing was found when the last row is still the "new devices" header.
				if (getString(R.string.str_title_newdev).equals(deviceAdapter.getItem(deviceAdapter.getCount() - 1))) {
					String noDevices = getResources().getText(
							R.string.none_bluetooth_device_found).toString();
					deviceAdapter.add(noDevices);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Device rows end in the address: six two-digit pairs plus five colons make the 17
			// characters taken below.
			String info = ((TextView) v).getText().toString();
			String noDevices = getResources().getText(R.string.none_paired)
					.toString();
			String scanDevices = getResources().getText(
					R.string.none_bluetooth_device_found).toString();
			Log.i("tag", info);
			// Header and placeholder rows are matched by their exact text and ignored, so they
			// never return a result.
			if (info.equals(noDevices) || info.equals(scanDevices) || info.equals(getString(R.string.str_title_newdev))
					|| info.equals(getString(R.string.str_title_pairedev))) {
				return;
			}

			// Cancel discovery because it's costly and we're about to connect

			bluetoothAdapter.cancelDiscovery();

			// the MAC address is the last 17 characters of the item text
			String address = info.substring(info.length() - 17);

			Log.d("Tag","address:" + address);

			// The caller reads the chosen device from the "address" extra.
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dialog_bluetooth_list);

		Log.e("DeviceListActivity", "On Create");

		deviceListView = findViewById(R.id.lvPairedDevices);

		scanButton = findViewById(R.id.btBluetoothScan);

		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without Bluetooth (absent, or not enabled when asked) the list was never loaded.
				if (deviceAdapter == null) {
					Toast.makeText(BluetoothDeviceList.this,
							R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Hiding the button means a scan can be started only once per visit to the screen.
				v.setVisibility(View.GONE);

				setProgressBarIndeterminateVisibility(true);
				setTitle(R.string.scaning);

				// The header goes in before discovery starts, so found devices appear below it,
				// and the discovery-finished handler can tell that nothing was added when the
				// header is still the last row.
				deviceAdapter.add(getString(R.string.str_title_newdev));
				if (bluetoothAdapter.isDiscovering())
					bluetoothAdapter.cancelDiscovery();
				bluetoothAdapter.startDiscovery();
			}
		});

		// One receiver is registered twice, once per action, and onDestroy unregisters it once.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);
		try{
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null) {
				ToastUtil.show(this, "Bluetooth is not supported by the device");
			} else if (!bluetoothAdapter.isEnabled()) {
				// Request code 2 is the one onActivityResult checks before loading the list.
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
			} else {
				loadDeviceList();
			}

		}catch(Exception ex)
		{

		}
	}

	/**
	 * Creates the adapter and click listener. The scan button checks the adapter for null to know
	 * whether this has run.
	 */
	protected void loadDeviceList() {
		deviceAdapter = new ArrayAdapter<String>(this,
				R.layout.bluetooth_device_name_item);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(deviceClickListener);

		Set<BluetoothDevice> bluetoothPairedDevices = bluetoothAdapter
				.getBondedDevices();

		deviceAdapter.add(getString(R.string.str_title_pairedev));

		// With no bonded devices, a none-paired placeholder row is added; the click listener
		// ignores it.
		if (bluetoothPairedDevices.size() > 0) {
			for (BluetoothDevice dev : bluetoothPairedDevices) {
				deviceAdapter.add(dev.getName() + "\n" + dev.getAddress());
			}
		} else {
			String nonePaired = getResources().getText(R.string.none_paired)
					.toString();
			deviceAdapter.add(nonePaired);
		}

	}


	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (2 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				loadDeviceList();
			} else {
				Toast.makeText(BluetoothDeviceList.this,
						R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Discovery runs at adapter level, so it is stopped here; otherwise it would continue
		// after the screen closes.
		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();

		// to unregister broadcast listeners
		if (discoveryReceiver != null)
			unregisterReceiver(discoveryReceiver);
	}
	
}
