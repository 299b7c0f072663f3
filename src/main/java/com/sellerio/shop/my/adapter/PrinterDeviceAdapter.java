/*
 * Lists Bluetooth devices for a printer picker, one PrinterDeviceViewHolder per device. addDevices
 * appends to the list, and the holder factory passes the shared click listener to every row.
 * Binding marks the row whose device is the same object as connectedDevice.
 */
package com.sellerio.shop.my.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Set;

public class PrinterDeviceAdapter extends RecyclerView.Adapter  {

    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothDevice connectedDevice;
    private PrinterDeviceViewHolder.OnDeviceClickListener listener;
    private Context context;

    public PrinterDeviceAdapter(PrinterDeviceViewHolder.OnDeviceClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is not used and every row comes from
        // createDeviceViewHolder.
        return createDeviceViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceViewHolder((PrinterDeviceViewHolder) holder, position);
    }
    @Override
    public int getItemCount() {
        return devices.size();
    }

    public PrinterDeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
        View view = ResourceUtil.inflateView(context, R.layout.item_printer_device);
        return new PrinterDeviceViewHolder(view, listener);
    }

    public void bindDeviceViewHolder(PrinterDeviceViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        holder.bind(device, device == connectedDevice);
    }


    public void addDevices(Set<BluetoothDevice> devices) {
        // Devices are appended, not merged, so adding the same set twice lists each device twice.
        // Adding an empty set to an empty list skips the refresh.
        this.devices.addAll(devices);
        if(this.devices.size()>0) {
            notifyDataSetChanged();
        }
    }
}
