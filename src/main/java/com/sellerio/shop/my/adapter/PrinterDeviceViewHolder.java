/*
 * Shows one Bluetooth device's name and reports a tap on the row, passing the device from the last
 * bind call.
 */
package com.sellerio.shop.my.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.R;

public class PrinterDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BluetoothDevice device;
    private OnDeviceClickListener listener;
    private TextView tvDevice;

    public PrinterDeviceViewHolder(View v, OnDeviceClickListener listener) {
        super(v);
        this.listener = listener;
        tvDevice = (TextView) v.findViewById(R.id.tv_device);
        // The whole row is clickable; before the first bind, the device passed on is null.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onDeviceClick(device);
        }
    }

    public void bind(BluetoothDevice device, boolean connected) {
        // Stored so that onClick reports the device this recycled row currently shows.
        this.device = device;
        tvDevice.setText(device.getName());
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(BluetoothDevice device);
    }
}
