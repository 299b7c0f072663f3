/*
 * Binds a list of waiting orders to cards, each with its own nested GoodsAdapter, followed by one
 * footer slot that shows loading progress or the end of the list. Accepting an order asks for
 * confirmation, then sendToPrinter stores the order and printer device, turns Bluetooth on through
 * a dialog and a broadcast receiver when needed, fetches the order detail and prints a receipt.
 * The status change to "4" is sent in the same call whether or not printing starts, and cancelling
 * sends status "8". Both status changes remove the order locally on success and rebind everything,
 * while updateDeliveryTimes refreshes the countdown on the holders kept in viewHolders.
 */
package com.sellerio.shop.home.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.home.model.OrderDetailBean;
import com.sellerio.shop.home.model.ReceiptBuilder;
import com.sellerio.shop.home.model.WaitOrderBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.util.printer.BluetoothPrinter;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.LoadingViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;

    /**
     * Read only when binding the footer: true shows the spinner with the loading tip, false hides
     * it and shows the end text.
     */
    private boolean hasMore = true;
    private boolean enabled = true;

    private List<WaitOrderBean> orders;
    private OnItemClickListener itemClickListener;
    private long lastRefreshTime;

    /**
     * Replaced and started each time a footer holder is created, so it refers to the latest
     * footer's animation.
     */
    protected AnimationDrawable loadingAnimation;

    /**
     * A holder is added on its first bind, and the list empties only through clearViewHolders.
     * updateDeliveryTimes shows each holder the order at its current adapter position.
     */
    List<OrderViewHolder> viewHolders = new ArrayList<OrderViewHolder>();
    /**
     * Assigned in sendToPrinter and read by enableBluetooth and the state receiver, which are both
     * reached only through sendToPrinter.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The device for the stored printer address, set on each accept that has one; printOrder does
     * nothing while it is null.
     */
    private BluetoothDevice printerDevice;
    /**
     * Created on the first print and then reused, with connect called again before every print.
     */
    private BluetoothPrinter printer;
    /**
     * Set by sendToPrinter and read later by loadOrderDetail, so it holds whichever order was
     * accepted last. loadOrderDetail hands printOrder the order it asked the detail for.
     */
    private WaitOrderBean order;

    public OrderAdapter(Activity activity, List<WaitOrderBean> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 1) {
            View convertView = ResourceUtil.inflateView(activity, R.layout.footerview_loading);
            // Gives the footer the full width of the list and only the height of its content.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new LoadingViewHolder(convertView);
            ImageView loadingImage = (ImageView) convertView.findViewById(R.id.waiting_image);
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
        } else if (viewType == 0) {
            View convertView = ResourceUtil.inflateView(activity, R.layout.item_home);
            vh = new OrderViewHolder(convertView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Order rows are filled from the order at position; the footer hides its content when it
        // is the only item, that is when orders is empty, and shows progress or the end text
        // depending on hasMore.
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder orderHolder = (OrderViewHolder) holder;

            // The expand row appears only for orders with more than one goods item, because a
            // collapsed GoodsAdapter already shows a single item.
            if (orders.get(position).getGoodslist().size() > 1) {
                orderHolder.expandLayout.setVisibility(View.VISIBLE);
            } else {
                orderHolder.expandLayout.setVisibility(View.GONE);
            }

            orderHolder.cancelButton.setOnClickListener(orderHolder.clickListener);
            orderHolder.addressView.setText(orders.get(position).getUseraddress());
            orderHolder.orderIndexView.setText("#" + orders.get(position).getOrderindex());
            orderHolder.goodsCountView.setText("共" + orders.get(position).getGoodscount() + "件商品");
            orderHolder.distanceView.setText(orders.get(position).getShoptouserposition() + "km");
            orderHolder.senderView.setText(SecureStorage.getUser(activity).getUsername());
            orderHolder.priceOrderView.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getGoodsmoney());
            orderHolder.discountView.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getShopdiscountmoney());
            orderHolder.priceAllView.setText(ResourceUtil.getString(R.string.RMB) + orders.get(position).getLastgetmoney());
            // Each bind builds a fresh GoodsAdapter whose starting state comes from the order's
            // isClickall flag.
            orderHolder.goodsAdapter = new GoodsAdapter(activity, orders.get(position).getGoodslist(), orders.get(position).isClickall());
            orderHolder.goodsRecycler.setAdapter(orderHolder.goodsAdapter);
            // The listener keeps the position of this bind, and cancel and accept later act on the
            // order at that index.
            orderHolder.clickListener = new OrderClickListener(position, orderHolder, orderHolder.goodsAdapter);
            orderHolder.expandLayout.setOnClickListener(orderHolder.clickListener);
            orderHolder.acceptButton.setOnClickListener(orderHolder.clickListener);
            orderHolder.cancelButton.setOnClickListener(orderHolder.clickListener);

            // Holders are recycled and bound many times, so the contains check keeps each one in
            // the list only once.
            if (!viewHolders.contains(orderHolder)) {
                viewHolders.add(orderHolder);
            }

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).contentLayout.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            ((LoadingViewHolder) holder).progressView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            ((LoadingViewHolder) holder).tipView.setText(!hasMore ? ResourceUtil.getString(R.string.loading_end) : ResourceUtil.getString(R.string.loading_tip));

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, so an empty order list still reports a count of 1.
        return orders.size() + 1;
    }

    /** Advances every order's delivery time by one second and refreshes its countdown text. */
    public void updateDeliveryTimes() {
        // The stored value counts whole seconds: "59" becomes "60" and is formatted from
        // 60000 ms. A non-numeric value makes Long.parseLong throw NumberFormatException.
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).setDeliverordertime(String.valueOf(Long.parseLong(orders.get(i).getDeliverordertime()) + 1));
        }
        // A holder can be detached or left over from before a removal, so only positions inside
        // orders are updated; getAdapterPosition gives -1 for a holder without a position.
        for (int i = 0; i < viewHolders.size(); i++) {
            int position = viewHolders.get(i).getAdapterPosition();
            if (position >= 0 && position < orders.size()) {
                viewHolders.get(i).timeCountView.setText(StringUtil.formatDuration(Long.parseLong(orders.get(position).getDeliverordertime()) * 1000));
            }
        }
    }

    /**
     * Holders come back on their next bind, so this is paired with a full notifyDataSetChanged.
     */
    public void clearViewHolders() {
        viewHolders.clear();
    }

    /**
     * A new dialog is built on each call; deny closes it with nothing printed, and allow goes on
     * to enableBluetooth.
     */
    private void showBluetoothDialog() {
        AlertDialog alertDialog = null;

        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.printer_bluetooth_dlg_open);
            builder.setNegativeButton(R.string.printer_deny, null);
            builder.setPositiveButton(R.string.printer_allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enableBluetooth();
                }
            });
            alertDialog = builder.create();
        }
        alertDialog.show();
    }

    /**
     * The receiver is registered before enable() is called, so the state-change broadcast that
     * follows switching Bluetooth on reaches it.
     */
    private void enableBluetooth() {
        boolean enable = false;
        // The receipt is printed once the adapter reports that Bluetooth is on.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        activity.registerReceiver(bluetoothStateReceiver, filter);
        if (!bluetoothAdapter.isEnabled()) {
            if (bluetoothAdapter.enable()) {
                enable = true;
            }
        } else {
            enable = true;
        }

        // When enable() returns false, the user is sent to the system discoverable request.
        if (!enable) {
            requestDiscoverable();
        }
    }

    private void requestDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // setAction replaces the action given to the constructor, so the started intent asks for
        // 120 seconds of discoverability.
        discoverableIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
        activity.startActivity(discoverableIntent);
    }

    private void printOrder(WaitOrderBean order, OrderDetailBean bean) {
        // Without a device nothing is printed; with one, the receipt built from the order and its
        // detail is sent right after connect.
        if (printerDevice != null) {
            if (this.printer == null) {
                this.printer = new BluetoothPrinter(printerDevice, 58);
                this.printer.setOnStateChangeListener(new BluetoothPrinter.OnStateChangeListener() {
                    @Override
                    public void onStateChange(int state) {
                    }
                });
            }

            this.printer.connect(this.printerDevice);
            ReceiptBuilder builder = new ReceiptBuilder(activity, order, bean, "", 300, 255);
            this.printer.print(builder);
        }
    }

    /**
     * Acts once per registration: the first state change seen with the adapter enabled unregisters
     * the receiver and starts the detail request, while bond-state broadcasts are ignored.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (bluetoothAdapter.isEnabled()) {
                    activity.unregisterReceiver(this);
                    loadOrderDetail();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            }
        }
    };

    /**
     * Needs the order field to be non-null. On success the parsed detail goes straight to
     * printOrder with the order as it was when asked. Server failures and network errors end
     * silently with nothing printed.
     */
    private void loadOrderDetail() {
        final WaitOrderBean order = this.order;
        Map<String, String> params = new HashMap<>();
        params.put("action", "userorderinfo");
        params.put("orderid", order.getOrderid());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        OrderDetailBean bean = JsonUtils.parseObject(result.toString(), OrderDetailBean.class);
                        printOrder(order, bean);
                    }

                    @Override
                    public void onFailure(String description) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);
    }

    /**
     * position is the adapter index when the request is sent. On success the order found there
     * then is removed, wherever it is now, and only status "4" also posts to EventBus.
     */
    private void changeOrderStatus(final int position, final String status) {
        // Example: the order at index 2 is accepted and the order at index 0 is removed before the
        // reply arrives; the accepted order is now at index 1, but it is still removed, because
        // changed was read before the request and removal goes by object, not by index.
        final WaitOrderBean changed = orders.get(position);
        Map<String, String> params = new HashMap<>();
        params.put("action", "changeorderstatus");
        params.put("orderstatus", status);
        params.put("orderid", changed.getOrderid());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        orders.remove(changed);
                        // Clearing before the full refresh drops holders whose positions are
                        // stale, and binding adds them back.
                        clearViewHolders();
                        notifyDataSetChanged();

                        if ("4".equals(status)) {
                            EventBus.getDefault().post(3);
                        }
                    }

                    // Server failures show the description from the reply, and network errors show
                    // the message NetworkErrorMessages builds from the VolleyError.
                    @Override
                    public void onFailure(String description) {
                        ToastUtil.showText(activity, description);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showText(activity, NetworkErrorMessages.getErrorMessage(error, activity));
            }
        }, params);
    }

    /**
     * A new listener is made on each bind, so its collapsed flag starts true on every bind.
     */
    class OrderClickListener implements View.OnClickListener {
        int position;
        boolean collapsed = true;
        private OrderViewHolder holder;
        private GoodsAdapter goodsAdapter;

        public OrderClickListener(int position, OrderViewHolder holder, GoodsAdapter goodsAdapter) {
            this.position = position;
            this.holder = holder;
            this.goodsAdapter = goodsAdapter;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // Only the OK button sends status "8"; either button closes the dialog.
                    final ConfirmDialog dialog = new ConfirmDialog(activity, 2);
                    dialog.setMessage("取消接单");
                    dialog.setButtonText("确认", "取消");
                    dialog.show();
                    dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(int buttonID) {
                            switch (buttonID) {
                                case R.id.my_dialog_ok:
                                    changeOrderStatus(position, "8");
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });

                    break;
                case R.id.rl_all:
                    // Toggles the label and the nested list between its first item and all items,
                    // then flips collapsed for the next tap.
                    if (collapsed) {
                        holder.expandView.setText(ResourceUtil.getString(R.string.home_retract));
                        holder.goodsAdapter.setExpanded(true);
                    } else {
                        holder.expandView.setText(ResourceUtil.getString(R.string.home_expand));
                        holder.goodsAdapter.setExpanded(false);
                    }
                    collapsed = !collapsed;
                    break;
                case R.id.tv_accept:
                    final ConfirmDialog acceptDialog = new ConfirmDialog(activity, 2);
                    acceptDialog.setMessage("确认接单");
                    acceptDialog.setButtonText("确认", "取消");
                    acceptDialog.show();
                    acceptDialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(int buttonID) {
                            switch (buttonID) {
                                case R.id.my_dialog_ok:
                                    sendToPrinter();
                                    break;
                                default:
                                    break;
                            }
                            acceptDialog.dismiss();
                        }
                    });

                default:
                    break;
            }
        }

        /** Prints the receipt on the chosen Bluetooth printer if possible, then accepts the order. */
        private void sendToPrinter() {
            // The adapter is stored in the field so that the dialog, enableBluetooth and the
            // receiver can use it later.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String printerAddress = SecureStorage.getBluetooth(activity);

            // An empty stored printer address only shows a toast; otherwise the receipt is printed
            // at once if Bluetooth is on, or after the dialog and receiver if it is off.
            if (StringUtil.isEmpty(printerAddress)) {
                ToastUtil.showText(activity, "没有选择蓝牙打印机，不能自动打印小票");
            } else {
                printerDevice = bluetoothAdapter.getRemoteDevice(printerAddress);

                if(printerDevice != null){
                    // order is set only when a device is found; loadOrderDetail reads it, either
                    // right away or once the receiver sees Bluetooth on.
                    order = orders.get(position);

                    if (!bluetoothAdapter.isEnabled()) {
                        showBluetoothDialog();
                    } else {
                        loadOrderDetail();
                    }
                }
            }

            // Runs on every path, so the order is accepted without waiting for the detail request
            // or the printer; both requests use the position captured at bind time.
            changeOrderStatus(position, "4");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position, index orders.size(), is the footer; with three orders, position 3 is
        // type 1 and positions 0 to 2 are type 0.
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Does not notify the adapter, so the footer shows the new value on its next bind.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView cancelButton, acceptButton, addressView, distanceView, orderIndexView, goodsCountView, senderView, priceAllView, discountView, priceOrderView, timeCountView, expandView;
        private RelativeLayout expandLayout;
        private RecyclerView goodsRecycler;
        private GoodsAdapter goodsAdapter;
        private OrderClickListener clickListener;

        public OrderViewHolder(View itemView) {
            super(itemView);
            cancelButton = (TextView) itemView.findViewById(R.id.tv_cancel);
            acceptButton = (TextView) itemView.findViewById(R.id.tv_accept);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
            orderIndexView = (TextView) itemView.findViewById(R.id.tv_order_index);
            goodsCountView = (TextView) itemView.findViewById(R.id.tv_goods_count);
            senderView = (TextView) itemView.findViewById(R.id.tv_sender);
            priceAllView = (TextView) itemView.findViewById(R.id.tv_price_all);
            discountView = (TextView) itemView.findViewById(R.id.tv_discount);
            priceOrderView = (TextView) itemView.findViewById(R.id.tv_price_order);
            timeCountView = (TextView) itemView.findViewById(R.id.time_count);
            expandView = (TextView) itemView.findViewById(R.id.tv_all);
            goodsRecycler = (RecyclerView) itemView.findViewById(R.id.rcv_home_child);
            goodsRecycler.requestDisallowInterceptTouchEvent(true);
            // setHasFixedSize tells RecyclerView that changes to the nested list's content do not
            // change the list's own size.
            goodsRecycler.setHasFixedSize(true);
            goodsRecycler.setLayoutManager(new LinearLayoutManager(activity));
            expandLayout = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            // Row taps go to itemClickListener, which must be set through setOnItemClickListener
            // first; the position sent is the holder's position at the moment of the tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
