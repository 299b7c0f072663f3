/*
 * Shows the shop's stored details and lets the user change the contact phone, the service start
 * and end hours, and, for industry id "3" only, the single box money. initData fills the views
 * from the stored user and splits the service time into serviceTimes. It also starts two requests
 * that turn the stored industry and area ids into names. onClick opens an hour wheel for either
 * time field. submitInfo compares the inputs with the stored values, posts the change and, on
 * success, saves the updated user and closes.
 */
package com.sellerio.shop.my.view;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.Area;
import com.sellerio.shop.my.model.Industry;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.LogUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitText;
    private TextView nameText;
    private TextView bankText;
    private TextView cardText;
    private TextView cardholderText;
    private TextView companyText;
    private TextView tradeText;
    private TextView districtText;
    private TextView addressText;
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText mobileEdit;
    private EditText boxMoneyEdit;
    private LinearLayout boxMoneyLayout;
    private User user;
    private RelativeLayout backLayout;
    /**
     * Start and end hours as read from the stored service time, at index 0 and 1; submitInfo
     * compares the time fields with them to detect a change.
     */
    private String[] serviceTimes;
    /**
     * The 24 whole hours offered by the wheel, rebuilt on each tap; the wheel's selected index
     * points into this list.
     */
    private List<String> hours;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_seller_info);
        nameText = (TextView) findViewById(R.id.tv_name);
        companyText = (TextView) findViewById(R.id.tv_company);
        tradeText = (TextView) findViewById(R.id.tv_trade);
        districtText = (TextView) findViewById(R.id.tv_district);
        addressText = (TextView) findViewById(R.id.tv_address);
        startTimeText = (TextView) findViewById(R.id.tv_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);
        cardText = (TextView) findViewById(R.id.tv_card);
        bankText = (TextView) findViewById(R.id.tv_bank);
        cardholderText = (TextView) findViewById(R.id.tv_master);
        submitText = (TextView) findViewById(R.id.tv_submit);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        boxMoneyEdit = (EditText) findViewById(R.id.edt_count);
        boxMoneyLayout = (LinearLayout) findViewById(R.id.ll_count);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitInfo() {
        // Nothing is sent when every editable field equals its stored value. Box money counts only
        // for industry "3", the only industry whose box money field is shown.
        if (user.getIndustryid().equals("3")) {
            if (mobileEdit.getText().toString().equals(user.getContactstel()) &&
                    startTimeText.getText().toString().equals(serviceTimes[0]) &&
                    endTimeText.getText().toString().equals(serviceTimes[1]) &&
                    boxMoneyEdit.getText().toString().equals(user.getSingleboxmoney())) {
                ToastUtil.showText(this, ResourceUtil.getString(R.string.info_no_change));
                return;
            }
        } else {
            if (mobileEdit.getText().toString().equals(user.getContactstel()) &&
                    startTimeText.getText().toString().equals(serviceTimes[0]) &&
                    endTimeText.getText().toString().equals(serviceTimes[1])) {
                ToastUtil.showText(this, ResourceUtil.getString(R.string.info_no_change));
                return;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "modifyshopmoreinfo");
        params.put("shopid", user.getShopid());
        params.put("contactstel", mobileEdit.getText().toString());
        params.put("starttime", startTimeText.getText().toString());
        params.put("endtime", endTimeText.getText().toString());
        // Other industries always send "0" for box money.
        if (user.getIndustryid().equals("3")) {
            params.put("singleboxmoney", boxMoneyEdit.getText().toString());
        } else {
            params.put("singleboxmoney", "0");
        }
        // JsonUtils.handleResponse splits success from failure inside the JSON body. Transport
        // errors reach the error listener and show as a toast.
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logError(response.toString());
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // If the body has no message, getString throws and the catch skips the
                            // save and finish, so the stored user stays unchanged.
                            ToastUtil.showText(SellerInfoActivity.this,
                                    object.getString("message"));
                            // The time is saved joined by "-", so "09:00" and "21:00" become
                            // "09:00-21:00", which initData splits again at "-".
                            user.setServicetime(startTimeText.getText().toString() + "-" +
                                    endTimeText.getText().toString());
                            user.setContactstel(mobileEdit.getText().toString());
                            if (user.getIndustryid().equals("3")) {
                                user.setSingleboxmoney(boxMoneyEdit.getText().toString());
                            }
                            SecureStorage.saveUser(SellerInfoActivity.this, user);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtil.showText(SellerInfoActivity.this, errorMessage);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showText(SellerInfoActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, SellerInfoActivity.this));
            }
        }, params);
    }

    @Override
    protected void initData() {
        user = SecureStorage.getUser(this);
        // The box money field is shown and filled only for industry "3".
        if (user.getIndustryid().equals("3")) {
            boxMoneyLayout.setVisibility(View.VISIBLE);
            boxMoneyEdit.setText(user.getSingleboxmoney());
        } else {
            boxMoneyLayout.setVisibility(View.GONE);
        }
        nameText.setText(user.getShopname());
        // The stored service time splits at "-" or "至". For example, "09:00至21:00" splits into
        // "09:00" and "21:00". With neither (no hours set yet) both times start empty.
        if (user.getServicetime().contains("-")) {
            serviceTimes = user.getServicetime().split("-");
        } else if (user.getServicetime().contains("至")) {
            serviceTimes = user.getServicetime().split("至");
        } else {
            serviceTimes = new String[]{"", ""};
        }
        startTimeText.setText(serviceTimes[0]);
        endTimeText.setText(serviceTimes[1]);
        addressText.setText(user.getShopaddress());
        companyText.setText(user.getEnterprisename());
        cardText.setText(user.getBanknumber());
        bankText.setText(user.getBankname());
        cardholderText.setText(user.getCardholder());
        mobileEdit.setText(user.getContactstel());
        // Both lookups run asynchronously, so the trade and district labels stay as laid out until
        // the responses arrive.
        loadIndustries();
        loadAreas();
        // hours is created here but filled only on a tap in onClick.
        hours = new ArrayList<String>();
    }

    private void loadIndustries() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "industrylist");
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // Searches linearly for the first industry whose id equals the stored
                            // one. Without a match, or on any failure, the trade label is left
                            // unchanged and no message shows.
                            List<Industry> industries = JsonUtils.parseArray(
                                    object.getJSONArray("industrylist").toString(), Industry.class);
                            for (int i = 0; i < industries.size(); i++) {
                                if (user.getIndustryid()
                                        .equals(industries.get(i).getIndustryid())) {
                                    tradeText.setText(industries.get(i).getIndustryname());
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, params);
    }

    private void loadAreas() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getarealist");
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            List<Area> areas = JsonUtils.parseArray(
                                    object.getJSONArray("arealist").toString(), Area.class);
                            // Same search over areas by area id; the district label changes only
                            // on a match.
                            if (areas.size() != 0) {
                                for (int i = 0; i < areas.size(); i++) {
                                    if (areas.get(i).getAreaid().equals(user.getAreaid())) {
                                        districtText.setText(areas.get(i).getAreaname());
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, params);
    }

    @Override
    public void onClick(View v) {
        // Fills hours with 24 labels, each a two-digit hour plus ":00". For example, i = 7 gives
        // "07:00" and i = 15 gives "15:00".
        hours.clear();
        String s;
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                s = "0" + i + ":00";
            } else {
                s = i + ":00";
            }

            hours.add(s);
        }
        switch (v.getId()) {
            case R.id.tv_time_start:
                // The listener's map holds the chosen index under key 1, so index 9 sets the start
                // field to "09:00".
                WheelPopup startPopup = new WheelPopup(SellerInfoActivity.this, hours, 1, "服务时间");
                startPopup.showAtLocation(startTimeText, Gravity.BOTTOM, 0, 0);
                startPopup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map selectIndexMap) {
                        startTimeText.setText(hours.get((Integer) selectIndexMap.get(1)));
                    }
                });
                break;
            case R.id.tv_time_end:
                // The end time uses the same list and key through its own popup.
                WheelPopup endPopup = new WheelPopup(SellerInfoActivity.this, hours, 1, "服务时间");
                endPopup.showAtLocation(endTimeText, Gravity.BOTTOM, 0, 0);
                endPopup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map selectIndexMap) {
                        endTimeText.setText(hours.get((Integer) selectIndexMap.get(1)));
                    }
                });
                break;
        }

    }


}
