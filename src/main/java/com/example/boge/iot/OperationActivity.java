/*
 * Hosts three screens for one connected device from the "key_data" extra: service list,
 * characteristic list and console. All three are fragments stacked in one container with one
 * visible at a time. showPage switches between them and the back key steps down one page before
 * leaving. The fragments share the chosen service, characteristic and position through the setters
 * and getters. The activity is a DataDispatcher listener between onCreate and onDestroy, and
 * onData closes it when a dispatched device has the same key as its own.
 */
package com.example.boge.iot;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import berg.bluetooth.boge.R;

import com.example.boge.iot.util.CharacteristicFragment;
import com.example.boge.iot.util.ConsoleFragment;
import com.example.boge.iot.util.DataDispatcher;
import com.example.boge.iot.util.DataListener;

import java.util.ArrayList;
import java.util.List;

public class OperationActivity extends AppCompatActivity implements DataListener {
    private Toolbar toolbar;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index into fragments and titles, from 0 to 2.
     */
    int currentPage = 0;
    private String[] titles = new String[3];
    private bluetooth.ble.core.data.Device device;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Stored through setPosition and read back through getPosition.
     */
    private int position;

    /**
     * Each fragment gets its own transaction, showing the one at page and hiding the rest. A page
     * past the end of fragments changes only the title.
     */
    public void showPage(int page) {
        currentPage = page;
        toolbar.setTitle(titles[page]);
        if (page <= fragments.size() - 1) {
            for (int i = 0; i < fragments.size(); i++) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment fragment = fragments.get(i);
                if (i == page) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
                ft.commit();
            }
        }
        // Fragments 1 and 2 are asked to show their data each time they become the current page.
        if (currentPage == 1) {
            ((CharacteristicFragment) fragments.get(1)).showData();
        } else if (currentPage == 2) {
            ((ConsoleFragment) fragments.get(2)).showData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation);

        device = getIntent().getParcelableExtra("key_data");
        if (device == null) {
            finish();
        }

        // The titles array is indexed the same way as fragments: service list, characteristic
        // list, console.
        titles = new String[]{getString(R.string.service_list), getString(R.string.characteristic_list), getString(R.string.console)};

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titles[0]);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        fragments.add(new ServiceListFragment());
        fragments.add(new CharacteristicFragment());
        fragments.add(new ConsoleFragment());

        // 添加fragment
        for (Fragment fragment : fragments) {
            // Every fragment is added hidden, so showPage(0) reveals only the service list.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment, fragment);
            ft.hide(fragment);
            ft.commit();
        }

        // 显示指定的fragment
        showPage(0);
        // The listener is registered here and removed in onDestroy, so onData only acts while the
        // activity exists.
        DataDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection lookup may return null, so callbacks are cleared only when DeviceManager
        // has a connection for this device.
        bluetooth.ble.core.DeviceConnection operator = bluetooth.ble.core.DeviceManager.getInstance().getConnection(device);
        if (operator != null) {
            operator.clearCallbacks();
        }
        DataDispatcher.getInstance().removeListener(this);
    }

    public void setService(BluetoothGattService service) {
        this.service = service;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /**
     * Devices are matched by their getKey() value rather than by identity. If either side is null,
     * nothing happens.
     */
    @Override
    public void onData(final bluetooth.ble.core.data.Device device) {
        if (device != null && this.device != null && device.getKey().equals(this.device.getKey())) {
            finish();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps from page 2 to 1 to 0, and only on page 0 does it close the activity.
            // Returning true stops the default back handling.
            if (currentPage != 0) {
                currentPage--;
                showPage(currentPage);
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public bluetooth.ble.core.data.Device getDevice() {
        return device;
    }

    public BluetoothGattService getService() {
        return service;
    }

    public int getPosition() {
        return position;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }
}
