/*
 * Shows a dialog that lists the Bluetooth devices already paired with the phone and saves the one
 * the user taps as the printer address. The constructor builds the list and its
 * PrinterDeviceAdapter before calling init, so that loadBondedDevices has an adapter to fill, and
 * init then restarts device discovery. A tap reaches onDeviceClick through the adapter, which
 * stores the address with SecureStorage and closes the dialog. dismiss then cancels any discovery
 * still running.
 */
package com.sellerio.shop.my.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellerio.shop.R;
import com.sellerio.shop.my.adapter.DividerItemDecoration;
import com.sellerio.shop.my.adapter.PrinterDeviceAdapter;
import com.sellerio.shop.my.adapter.PrinterDeviceViewHolder;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;

import java.util.Set;

public class BluetoothDialog extends Dialog implements View.OnClickListener, PrinterDeviceViewHolder.OnDeviceClickListener {

    /**
     * Null on hardware without Bluetooth, so each use below checks it first.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Context context;
    private BluetoothDevice selectedDevice;
    private PrinterDeviceAdapter deviceAdapter;

    public BluetoothDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        View view = ResourceUtil.inflateView(this.context, R.layout.dlg_printer_bluetooth);
        setContentView(view);

        RecyclerView rvBonded = (RecyclerView) findViewById(R.id.printer_rv_bonded);
        rvBonded.setLayoutManager(new LinearLayoutManager(getContext()));
        rvBonded.addItemDecoration(
                new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_printer), 1)
        );
        // Created before init runs, because loadBondedDevices adds to it; the dialog itself is
        // passed in as the device click listener.
        deviceAdapter = new PrinterDeviceAdapter(this, context);
        rvBonded.setAdapter(deviceAdapter);

        init();
    }

    private void init() {
        checkAdapterEnabled();
        loadBondedDevices();
        restartDiscovery();
    }

    private void checkAdapterEnabled() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
        }
    }

    @Override
    public void onClick(View v) {
    }

    void loadBondedDevices() {
        // Paired devices are read only when the adapter exists and is switched on; otherwise the
        // list stays empty.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            deviceAdapter.addDevices(bondedDevices);
        }
    }

    @Override
    public void onDeviceClick(BluetoothDevice device) {
        selectedDevice = device;
        // Only the address is persisted; selectedDevice keeps the device object for this dialog
        // instance alone.
        SecureStorage.saveBluetooth(context, device.getAddress());
        ToastUtil.showText(context, "选择成功" + device.getAddress());
        dismiss();
    }

    private void restartDiscovery() {
        // Devices without Bluetooth have no default adapter
        if (bluetoothAdapter == null) {
            return;
        }
        // A scan already running is cancelled, so each call ends with one new scan started.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void dismiss() {
        // Discovery is cancelled on every dismissal, including the one after a device is chosen,
        // so the scan does not outlive the dialog.
        super.dismiss();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }
}
