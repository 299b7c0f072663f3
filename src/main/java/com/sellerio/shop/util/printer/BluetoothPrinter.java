package com.sellerio.shop.util.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A receipt printer reached over Bluetooth (a serial-port RFCOMM socket). Connecting and printing
 * run in turn on one background thread; state changes are reported on the main thread.
 */
public class BluetoothPrinter {

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	private final int paperWidth;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BluetoothPrinter");
			thread.setDaemon(true);
			return thread;
		}
	});
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private OnStateChangeListener listener;

	/**
	 * @param paperWidth the paper width in mm, handed to PrintDataSource.getPrintData
	 */
	public BluetoothPrinter(BluetoothDevice device, int paperWidth) {
		this.device = device;
		this.paperWidth = paperWidth;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/** Connects to the device, unless already connected to it. */
	public void connect(final BluetoothDevice device) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (socket != null && socket.isConnected() && device.equals(BluetoothPrinter.this.device)) {
					return;
				}
				close();
				BluetoothPrinter.this.device = device;
				setState(STATE_CONNECTING);
				try {
					socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					setState(STATE_CONNECTED);
				} catch (IOException e) {
					close();
					setState(STATE_DISCONNECTED);
				}
			}
		});
	}

	/** Writes each chunk of the source's data once connected; nothing without a connection. */
	public void print(final PrintDataSource source) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (socket == null || !socket.isConnected()) {
					return;
				}
				try {
					OutputStream out = socket.getOutputStream();
					for (byte[] chunk : source.getPrintData(paperWidth)) {
						out.write(chunk);
					}
					out.flush();
				} catch (IOException e) {
					close();
					setState(STATE_DISCONNECTED);
				}
			}
		});
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
		}
	}

	private void setState(final int state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStateChange(state);
				}
			}
		});
	}
}
