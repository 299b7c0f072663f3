/*
 * Settings screen that opens the profile, certification, promotion and password screens, clears
 * the cache, logs the user out and manages Bluetooth for BluetoothDialog. Tapping Bluetooth shows
 * the dialog at once if the adapter is on; if it is off, the screen first asks permission to turn
 * it on. A receiver registered in initData and unregistered in onDestroy then opens the dialog
 * when the adapter reports that it is on. Two flags link these steps: bluetoothRequested marks
 * that this screen asked for Bluetooth, and bluetoothEnabledByApp makes the back key offer to turn
 * it off again before leaving.
 */
package com.sellerio.shop.my.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.my.model.PushBean;
import com.sellerio.shop.util.CacheUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.util.db.DatabaseManager;
import com.sellerio.shop.view.ConfirmDialog;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView basicInfoText;
    private TextView certificationText;
    private TextView promotionText;
    private TextView exitText;
    private TextView cacheText;
    private RelativeLayout cacheLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout backLayout;

    private TextView bluetoothText;

    /**
     * Null on a device without Bluetooth. checkBluetooth and onKeyDown test for that, and
     * enableBluetooth is reached only from checkBluetooth's branch where the adapter exists.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Set when this screen asks for Bluetooth to be turned on. Cleared once the state receiver
     * sees the adapter on and shows the dialog.
     */
    private boolean bluetoothRequested = false;

    /**
     * Set when Bluetooth came on at this screen's request. While it is set and the adapter is on,
     * the back key asks whether to turn Bluetooth off, and every answer to that question clears
     * it.
     */
    private boolean bluetoothEnabledByApp = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        basicInfoText = (TextView) findViewById(R.id.tv_base_info);
        certificationText = (TextView) findViewById(R.id.tv_certification);
        promotionText = (TextView) findViewById(R.id.tv_promotion);
        exitText = (TextView) findViewById(R.id.tv_exit);
        cacheText = (TextView) findViewById(R.id.tv_cache);
        bluetoothText = (TextView) findViewById(R.id.tv_bluetooth);
        cacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);
        changePwdLayout = (RelativeLayout) findViewById(R.id.rl_change_pwd);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);

        basicInfoText.setOnClickListener(this);
        certificationText.setOnClickListener(this);
        promotionText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bluetoothText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshCacheSize();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Listens for adapter state and bond changes for the whole life of the screen. The
        // matching unregister is in onDestroy, so the two calls must stay paired.
        this.registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(stateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_info://基本信息
                startActivity(new Intent(this, SellerInfoActivity.class));
                break;
            case R.id.tv_certification:
                startActivity(new Intent(this, SellerCertificationActivity.class));
                break;
            case R.id.tv_promotion:
                startActivity(new Intent(this, PromotionActivity.class));
                break;
            case R.id.rl_change_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.tv_bluetooth:
                checkBluetooth();
                break;
            case R.id.rl_cache:
                // The size is read again after clearing, so the label shows what remains.
                CacheUtils.clearCache(this);
                refreshCacheSize();
                ToastUtil.showText(this, ResourceUtil.getString(R.string.cache_success));
                break;
            case R.id.tv_exit:
                final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, 2);
                dialog.setMessage("是否确认退出，退出请点击确认");
                dialog.setButtonText("确认", "取消");
                dialog.show();
                dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(int which) {
                        switch (which) {
                            case R.id.my_dialog_ok://确认
                                ToastUtil.showText(SettingActivity.this, "用户已退出");
                                // Logout clears the stored user, posts the Integer 2 on EventBus,
                                // deletes every stored PushBean row, and then replaces this screen
                                // with LoginActivity.
                                SecureStorage.saveUser(SettingActivity.this, null);
                                EventBus.getDefault().post(2);
                                DatabaseManager.getHelper().deleteAll(PushBean.class);
                                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                finish();
                                break;
                            default:
                                break;
                        }
                        // Runs for both buttons, so cancel only closes the dialog.
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showEnableBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.printer_bluetooth_dlg_open);
        builder.setNegativeButton(R.string.printer_deny, null);
        builder.setPositiveButton(R.string.printer_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                enableBluetooth();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void checkBluetooth() {
        // Three cases: no adapter shows a toast, an adapter that is on opens the dialog directly,
        // and an adapter that is off asks the user first.
        if (bluetoothAdapter == null) {
            ToastUtil.showText(this, ResourceUtil.getString(R.string.printer_bluetooth_not_support));
        } else if (bluetoothAdapter.isEnabled()) {
            BluetoothDialog bluetoothDialog = new BluetoothDialog(this);
            bluetoothDialog.show();
        } else {
            showEnableBluetoothDialog();
        }
    }

    private void enableBluetooth() {
        boolean requestResult = true;
        // enable() is tried only when the adapter is off. A false return falls back to the system
        // request below.
        if(!bluetoothAdapter.isEnabled()) {
            requestResult = bluetoothAdapter.enable();
        }
        bluetoothRequested = true;
        if(!requestResult){
            requestDiscoverable();
        }
    }

    private void requestDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // setAction replaces ACTION_REQUEST_ENABLE, so the system is asked to make the device
        // discoverable for 120 seconds.
        discoverableIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
        startActivity(discoverableIntent);
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 由本页发起打开蓝牙后弹出蓝牙对话框
                if (bluetoothAdapter.isEnabled() && bluetoothRequested) {
                    bluetoothRequested = false;
                    BluetoothDialog bluetoothDialog = new BluetoothDialog(SettingActivity.this);
                    bluetoothDialog.show();
                    bluetoothEnabledByApp = true;
                }
            }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
            }
        }
    };

    private void refreshCacheSize() {
        try {
            // Any failure while reading the size is printed, and the label keeps its previous
            // text.
            cacheText.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;
        // Only a back key-down is handled here. If this screen turned Bluetooth on and it is still
        // on, the user is asked before leaving; otherwise the screen goes back at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (bluetoothEnabledByApp && (bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

                builder.setMessage(R.string.printer_bluetooth_dlg_close);

                builder.setNegativeButton(R.string.printer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bluetoothEnabledByApp = false;
                        SettingActivity.this.onBackPressed();
                    }
                });

                builder.setPositiveButton(R.string.printer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whether or not disable() succeeds, the flag is cleared and the screen
                        // goes back. On failure, the user is also sent to the system Bluetooth
                        // settings to turn it off there.
                        if(bluetoothAdapter.disable()){
                            bluetoothEnabledByApp = false;
                            SettingActivity.this.onBackPressed();
                        }else{
                            Toast.makeText(SettingActivity.this, R.string.printer_bluetooth_dlg_close_error, Toast.LENGTH_SHORT).show();
                            bluetoothEnabledByApp = false;
                            SettingActivity.this.onBackPressed();
                            Intent settingIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(settingIntent);
                        }
                    }

                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        bluetoothEnabledByApp = false;
                        SettingActivity.this.onBackPressed();
                    }
                });

                // show alert dialog
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                SettingActivity.this.onBackPressed();
            }
            // The back press is consumed here whichever branch ran; any other key gets the default
            // handling.
            rc = true;
        } else {
            rc = super.onKeyDown(keyCode, event);
        }
        return rc;
    }



}
