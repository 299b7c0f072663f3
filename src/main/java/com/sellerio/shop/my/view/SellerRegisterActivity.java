/*
 * Collects a new shop's registration details and posts them, with the account credentials from the
 * launching Intent, as one "shopregister" request. initData starts a one-shot location fix and the
 * industry load; a successful fix stores the coordinates and then triggers the area load, and both
 * loads fill the lists that the trade and district pickers read. Text watchers and picker
 * selections all lead to checkSubmitEnabled, which gates the submit button. A successful submit
 * posts an EventBus event, opens LoginActivity and closes this screen. The location client created
 * in initData is released in onDestroy.
 */
package com.sellerio.shop.my.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.Area;
import com.sellerio.shop.my.model.BankBinLookup;
import com.sellerio.shop.my.model.Industry;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form for a new shop. The account mobile, password and SMS code come from the
 * previous screen. The industry and area lists are fetched from UrlConfig.uploadUrl, chosen by
 * the "action" parameter. The submit button is enabled only while every required field is non-empty.
 */
public class SellerRegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AMapLocationListener {

    private EditText sellerNameEdit;
    private EditText companyNameEdit;
    private EditText contactEdit;
    private EditText telEdit;
    private EditText addressEdit;
    private EditText bankCardEdit;
    private EditText bankNameEdit;
    private EditText cardholderEdit;
    private TextView tradeText;
    private TextView districtText;
    private TextView timeText;
    private TextView submitText;
    private RelativeLayout backLayout;

    /**
     * Shared by all three pickers, so it always holds whichever list was filled last. A popup and
     * its listener keep the list they were opened with (items), which a list load does not refill:
     * the loads fill a new list.
     */
    private List<String> wheelItems;
    private String mobile;
    private String pwd;
    private String vcode;
    private List<Industry> industries;
    private List<Area> areas;
    /**
     * Set only by a picker selection; until then it is null and is sent as a null value on submit.
     */
    private String areaId;
    private String industryId;
    /**
     * Both coordinates stay 0.0 until a location fix succeeds, so a submit before that sends "0.0"
     * for each.
     */
    private double longitude;
    private double latitude;
    /**
     * Created in startLocation and released in onDestroy.
     */
    public AMapLocationClient locationClient = null;//定位发起端

    @Override
    protected void initView() {
        setContentView(R.layout.activity_seller_register);
        sellerNameEdit = (EditText) findViewById(R.id.edt_seller_name);
        companyNameEdit = (EditText) findViewById(R.id.edt_company_name);
        contactEdit = (EditText) findViewById(R.id.edt_contact);
        telEdit = (EditText) findViewById(R.id.edt_tel);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        bankCardEdit = (EditText) findViewById(R.id.edt_bank_card);
        bankNameEdit = (EditText) findViewById(R.id.edt_bank_name);
        cardholderEdit = (EditText) findViewById(R.id.edt_master);

        // All fields except the bank name share this activity's watcher; afterTextChanged tells
        // the bank card apart by comparing its Editable.
        sellerNameEdit.addTextChangedListener(this);
        companyNameEdit.addTextChangedListener(this);
        contactEdit.addTextChangedListener(this);
        telEdit.addTextChangedListener(this);
        addressEdit.addTextChangedListener(this);
        bankCardEdit.addTextChangedListener(this);
        // The bank name has its own watcher that only rechecks the submit button; it also fires
        // when the card lookup writes the name.
        bankNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSubmitEnabled();
            }
        });
        cardholderEdit.addTextChangedListener(this);

        tradeText = (TextView) findViewById(R.id.tv_trade);
        districtText = (TextView) findViewById(R.id.tv_district);
        timeText = (TextView) findViewById(R.id.tv_time);
        submitText = (TextView) findViewById(R.id.tv_submit);
        // These three are pickers rather than inputs: tapping opens a WheelPopup, and the chosen
        // text is written back into the tapped view.
        tradeText.setOnClickListener(this);
        districtText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        wheelItems = new ArrayList<>();
        // The extras are null if the caller did not put them, and are then sent as null values on
        // submit. vcode is the SMS code typed on the previous screen, which the server checks.
        mobile = getIntent().getStringExtra("mobile");
        pwd = getIntent().getStringExtra("pwd");
        vcode = getIntent().getStringExtra("vcode");
        // Both requests run asynchronously. The area list is not requested here; onLocationChanged
        // requests it after a successful fix.
        startLocation();
        loadIndustryList();
    }

    /**
     * 定位
     */
    private void startLocation(){
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);// 设置定位监听
        AMapLocationClientOption option = new AMapLocationClientOption();
        //获取一次定位结果
        option.setOnceLocation(true);
        //获取最近精度最高的一次定位结果
        option.setOnceLocationLatest(true);
        locationClient.setLocationOption(option);
        // The result arrives through onLocationChanged.
        locationClient.startLocation();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitRegister();
                break;
            case R.id.tv_trade://所属行业
                // If the list hasn't arrived, or its load failed, the tap only requests it again
                // and returns. The load opens no popup, so the user must tap again once it has
                // loaded.
                if (industries == null) {
                    loadIndustryList();
                    return;
                }
                // Refills the shared list in place, with one name per industry in the same order
                // as industries.
                wheelItems.clear();
                for (int i = 0; i < industries.size(); i++) {
                    wheelItems.add(industries.get(i).getIndustryname());
                }
                final List<String> items = wheelItems;
                final WheelPopup industryPopup = new WheelPopup(this, items, 1, "所属行业");
                industryPopup.showAtLocation(tradeText, Gravity.BOTTOM, 0, 0);
                industryPopup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map map) {
                        // The selected index taken from key 1 addresses both items and
                        // industries, because both were filled in the same order just above.
                        tradeText.setText(items.get((Integer) map.get(1)));
                        tradeText.setTextColor(ResourceUtil.getColor(R.color.black));
                        tradeText.setCompoundDrawables(null, null, null, null);
                        industryId = industries.get((Integer) map.get(1)).getIndustryid();
                        checkSubmitEnabled();
                    }
                });
                break;
            case R.id.tv_district://所属区域

                // Same lazy retry as the industry picker, for when no location fix or area load
                // has succeeded yet.
                if (areas == null) {
                    loadAreaList();
                    return;
                }
                wheelItems.clear();
                for (int i = 0; i < areas.size(); i++) {
                    wheelItems.add(areas.get(i).getAreaname());
                }
                // If the server returns an empty area list, no popup opens.
                if (wheelItems.size() == 0) return;
                final List<String> areaItems = wheelItems;
                final WheelPopup areaPopup = new WheelPopup(this, areaItems, 1, "所属区域");
                areaPopup.showAtLocation(districtText, Gravity.BOTTOM, 0, 0);
                areaPopup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map map) {
                        districtText.setText(areaItems.get((Integer) map.get(1)));
                        districtText.setTextColor(ResourceUtil.getColor(R.color.black));
                        districtText.setCompoundDrawables(null, null, null, null);
                        areaId = areas.get((Integer) map.get(1)).getAreaid();
                        checkSubmitEnabled();
                    }
                });
                break;
            case R.id.tv_time://服务时间
                // Builds 24 hour labels padded to two digits: i = 7 gives "07:00" and i = 15 gives
                // "15:00".
                wheelItems.clear();
                String str;
                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        str = "0" + i + ":00";
                    } else {
                        str = i + ":00";
                    }
                    wheelItems.add(str);
                }
                final List<String> hours = wheelItems;
                // Unlike the other pickers, this one is built with 2, and its listener reads both
                // key 1 and key 2, each an index into the same hours list.
                final WheelPopup timePopup = new WheelPopup(this, hours, 2, "服务时间");
                timePopup.showAtLocation(timeText, Gravity.BOTTOM, 0, 0);
                timePopup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map map) {
                        // Start index 8 and end index 18 give "08:00 至 18:00".
                        timeText.setText(hours.get((Integer) map.get(1)) + " 至 " + hours.get((Integer) map.get(2)));
                        timeText.setTextColor(ResourceUtil.getColor(R.color.black));
                        timeText.setCompoundDrawables(null, null, null, null);
                        checkSubmitEnabled();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void submitRegister() {
        // Every value is sent as a string. mobile, pwd, vcode, industryId and areaId may still be
        // null here if they were never set.
        Map<String, String> params = new HashMap<>();
        params.put("action", "shopregister");
        params.put("userphonenumber", mobile);//手机号
        params.put("userpassword", pwd);//密码
        params.put("verifycode", vcode);//验证码
        params.put("bankname", bankNameEdit.getText().toString());//银行名称
        params.put("banknumber", bankCardEdit.getText().toString());//银行账号
        params.put("cardholder", cardholderEdit.getText().toString());//持卡人
        params.put("contacts", contactEdit.getText().toString());//联系人
        params.put("contactstel", telEdit.getText().toString());//联系电话
        params.put("enterprisename", companyNameEdit.getText().toString());//公司名称
        // Turns the displayed "08:00 至 18:00" into "08:00 - 18:00" for the server.
        params.put("servicetime", timeText.getText().toString().replace("至", "-"));//服务时间
        params.put("shopaddress", addressEdit.getText().toString());//商铺地址
        params.put("shopname", sellerNameEdit.getText().toString());//商户名称
        params.put("ownediindustry", industryId);//所属行业
        params.put("areaid", areaId);//区域
        // Concatenation gives the decimal text of the double, e.g. "120.15"; without a fix it is
        // "0.0".
        params.put("longitude", longitude+"");//经度
        params.put("latitude", latitude+"");//纬度
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only onSuccess navigates away. onFailure just shows its message and leaves the
                // form as it was filled.
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // getString throws if "message" is absent, which skips the toast, the
                            // event and the navigation below. An empty message falls back to the
                            // stock success string.
                            String msg = result.getString("message");
                            if (StringUtil.isEmpty(msg)) {
                                msg = ResourceUtil.getString(R.string.success_register);
                            }
                            ToastUtil.showText(SellerRegisterActivity.this, msg);
                            // Posts the Integer 5 to EventBus subscribers before LoginActivity
                            // opens and this screen finishes.
                            EventBus.getDefault().post(5);
                            startActivity(new Intent(SellerRegisterActivity.this, LoginActivity.class));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(SellerRegisterActivity.this, msg);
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
     * Called from initData, and again from a trade tap while industries is still null. A parse or
     * server failure leaves industries null, so the next tap retries.
     */
    private void loadIndustryList() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "industrylist");
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONArray array = result.getJSONArray("industrylist");
                            // Replaces the industry list and fills a new wheelItems, so an open
                            // picker keeps its own items.
                            industries = JsonUtils.parseArray(array.toString(), Industry.class);
                            wheelItems = new ArrayList<>();
                            for (int i = 0; i < industries.size(); i++) {
                                wheelItems.add(industries.get(i).getIndustryname());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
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
     * Called after a successful location fix, and from a district tap while areas is null. As with
     * industries, a failure leaves areas null so that a later tap retries.
     */
    private void loadAreaList() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getarealist");
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONArray array = result.getJSONArray("arealist");
                            // Replaces the area list and fills a new wheelItems, so an open
                            // picker keeps its own items.
                            areas = JsonUtils.parseArray(array.toString(), Area.class);
                            wheelItems = new ArrayList<>();
                            for (int i = 0; i < areas.size(); i++) {
                                wheelItems.add(areas.get(i).getAreaname());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Another field's edit keeps the bank name, which the user may have corrected by hand.
        if (editable != bankCardEdit.getText()) {
            checkSubmitEnabled();
            return;
        }
        // With fewer than 2 digits, the bank name is cleared. With up to 6 digits, the whole
        // number is looked up; beyond that, only the first six are used: "6222021234" is looked up
        // as 622202.
        if (bankCardEdit.getText().toString().length() >= 2) {
            String bankName;
            if (bankCardEdit.getText().toString().length() <= 6) {
                bankName = BankBinLookup.findBankName(SellerRegisterActivity.this, Long.parseLong(bankCardEdit.getText().toString()));
            } else {
                bankName = BankBinLookup.findBankName(SellerRegisterActivity.this, Long.parseLong(bankCardEdit.getText().toString().substring(0, 6)));
            }
            // Setting the name fires the bank name watcher, so the button check runs once there
            // and once more below.
            bankNameEdit.setText(bankName);
        } else {
            bankNameEdit.setText("");
        }
        checkSubmitEnabled();
    }

    /**
     * Enables submit only when all eleven texts, the three picker labels included, are non-empty
     * by StringUtil.isEmpty. The selected ids are not checked here.
     */
    private void checkSubmitEnabled() {
        if (StringUtil.isEmpty(sellerNameEdit.getText().toString()) ||
                StringUtil.isEmpty(contactEdit.getText().toString()) ||
                StringUtil.isEmpty(telEdit.getText().toString()) ||
                StringUtil.isEmpty(addressEdit.getText().toString()) ||
                StringUtil.isEmpty(bankCardEdit.getText().toString()) ||
                StringUtil.isEmpty(districtText.getText().toString()) ||
                StringUtil.isEmpty(tradeText.getText().toString()) ||
                StringUtil.isEmpty(timeText.getText().toString()) ||
                StringUtil.isEmpty(companyNameEdit.getText().toString()) ||
                StringUtil.isEmpty( bankNameEdit.getText().toString()) ||
                StringUtil.isEmpty( cardholderEdit.getText().toString())) {
            submitText.setEnabled(false);
        } else {
            submitText.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in startLocation.
        locationClient.onDestroy();//销毁定位客户端。
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code of 0 is AMap's success. Any other code is only logged, so no area list is
        // loaded from here and the coordinates stay 0.0.
        if (location != null) {
            // 定位回调监听
            if (location.getErrorCode() == 0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // 定位成功后加载区域列表
                loadAreaList();
            } else {
                Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode()
                        + ", errInfo:" + location.getErrorInfo());
            }
        }
    }
}
