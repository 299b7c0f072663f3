/*
 * Shows the shop's balance figures and lets the owner withdraw the withdrawable amount.
 * createContentView binds the views and the withdraw button, and initData registers with EventBus
 * and calls loadAccountInfo. loadAccountInfo posts a shopmoneyinfo request and, on success, stores
 * the parsed AccountBean in account and fills the views. The button opens a confirm dialog only
 * once account is loaded and allows withdrawal. A confirmed dialog calls withdraw, which posts the
 * amount and then marks account as no longer withdrawable. Refresh events of value 8 reload the
 * data while the fragment is shown.
 */
package com.sellerio.shop.money.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.money.model.AccountBean;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class MoneyFragment extends BaseFragment {

    /**
     * Starts false and changes only in onHiddenChanged, so onEvent reloads only after the fragment
     * has been hidden and then shown again.
     */
    boolean visible;
    private TextView tvTip;
    private TextView tvAccount;
    private TextView tvTodayMoney;
    private TextView tvMonth;
    private TextView tvHistory;
    private TextView tvDeposit;
    private TextView tvTotal;
    private TextView tvMoneyDetail;
    private RelativeLayout submitLayout;

    @Override
    public View createContentView() {
        View root = ResourceUtil.inflateView(getActivity(), R.layout.fragment_money);
        tvTip = (TextView) root.findViewById(R.id.tv_tip);
        tvAccount = (TextView) root.findViewById(R.id.tv_account);
        tvTodayMoney = (TextView) root.findViewById(R.id.tv_today_money);
        tvMonth = (TextView) root.findViewById(R.id.tv_month);
        tvHistory = (TextView) root.findViewById(R.id.tv_history);
        tvDeposit = (TextView) root.findViewById(R.id.tv_deposit);
        tvTotal = (TextView) root.findViewById(R.id.tv_total);
        submitLayout = (RelativeLayout) root.findViewById(R.id.rl_submit);
        tvMoneyDetail = (TextView) root.findViewById(R.id.tv_money_detail);
        // The click repeats the test used for the button background in loadAccountInfo, so a
        // greyed button does nothing. It needs a loaded account, iscancarry true and a
        // withdrawable amount other than the exact text "0.00".
        submitLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (account!=null) {
                    if (account.iscancarry() && !account.getCancarrymoney().equals("0.00")) {
                        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), 2);
                        dialog.setMessage("确认提现");
                        dialog.setButtonText("确认", "取消");
                        dialog.show();
                        // Any button closes the dialog, but only the OK id triggers withdraw.
                        // withdraw is reached only through this path, after the null check on
                        // account.
                        dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
                            @Override
                            public void onButtonClick(int id) {
                                switch (id) {
                                    case R.id.my_dialog_ok:
                                        withdraw();
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        return root;
    }

    @Override
    protected void initData() {
        // The guard keeps a second call from registering the same subscriber twice, which EventBus
        // rejects with an exception; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        hideLoading();
        loadAccountInfo();
    }
    private void loadAccountInfo() {
        // The request is keyed by the action name and by the stored user's shop id, sent as
        // userid.
        Map<String,String> params = new HashMap<String,String>();
        params.put("action","shopmoneyinfo");
        params.put("userid", SecureStorage.getUser(getActivity()).getShopid());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Each success replaces account with a fresh parse, which also undoes any
                        // iscancarry change withdraw made. Every amount is shown after the RMB
                        // string resource, while the tip and detail texts are shown as received.
                        account = JsonUtils.parseObject(json.toString(), AccountBean.class);
                        tvTip.setText(account.getCancarrydescription());
                        tvAccount.setText(ResourceUtil.getString(R.string.RMB)+account.getCancarrymoney());
                        tvTodayMoney.setText(ResourceUtil.getString(R.string.RMB)+account.getTodaymoney());
                        tvMonth.setText(ResourceUtil.getString(R.string.RMB)+account.getMonthmoney());
                        tvHistory.setText(ResourceUtil.getString(R.string.RMB)+account.getHistorycarrytotal());
                        tvDeposit.setText(ResourceUtil.getString(R.string.RMB)+account.getPlatformensurenoney());
                        tvTotal.setText(ResourceUtil.getString(R.string.RMB)+account.getTotal());
                        tvMoneyDetail.setText(account.getMsg());
                        // Same test as the click handler. For example, iscancarry true with
                        // "12.50" gives the active background, while "0.00" or iscancarry false
                        // gives the normal one.
                        if (account.iscancarry() && !account.getCancarrymoney().equals("0.00")) {
                            submitLayout.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.btn_bg_active));
                        } else{
                            submitLayout.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.btn_bg_normal));
                        }
                    }

                    // Server-side failures show the message passed to onFailure; transport errors
                    // below go through NetworkErrorMessages instead.
                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(getActivity(), msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
            }
        }, params);
    }
    /**
     * Null until the first successful load; the click handler checks it before anything reads it.
     */
    AccountBean account;
    private void withdraw() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("action","shopgetmoney");
        // The whole withdrawable amount is sent as carrymoney, as text exactly as the last load
        // returned it.
        params.put("carrymoney", account.getCancarrymoney());
        params.put("userid", SecureStorage.getUser(getActivity()).getShopid());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // If the response lacks message, getString throws and the catch only
                            // prints it, so the flag and background below stay unchanged.
                            ToastUtil.showText(getActivity(), json.getString("message"));
                            // Clearing the flag makes the click handler ignore further taps until
                            // loadAccountInfo replaces account.
                            account.setIscancarry(false);
                            submitLayout.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.btn_bg_normal));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(getActivity(), msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
            }
        }, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }
    /**
     * EventBus 收到刷新事件时，若当前可见则重新加载账户信息
     */
    public void onEvent(Integer event) {
        // Only the value 8 triggers a reload, and only while visible is true; other Integer events
        // are ignored.
        if(8==event&&visible) {
            loadAccountInfo();
        }
    }
}
