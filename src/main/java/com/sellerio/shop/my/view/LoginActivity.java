/*
 * Merchant login screen. Every edit runs afterTextChanged, which enables submit only for a valid
 * phone number and a password of at least six characters. Submit posts shoplogin with the
 * credentials and device details; on success the reply is stored as the User, MainActivity opens,
 * the shop profile is fetched and merged into that stored User, the push alias is set to the shop
 * id, and the login screen finishes. Order matters in that success path: fetchShopInfo and the
 * alias call both read the shop id back from SecureStorage, so saveUser must run first. Links open
 * registration and password recovery.
 */
package com.sellerio.shop.my.view;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.MainActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.DeviceInfo;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    //商家登录

    private EditText mobileInput;
    private EditText pwdInput;

    private TextView submitText;
    private TextView registerText;
    private TextView forgetText;

    private ImageView eyeIcon;

    /**
     * False means the next eye tap reveals the password.
     */
    private boolean passwordVisible;
    private ImageView pwdIcon;
    private ImageView mobileIcon;

    @Override
    protected void initData() {

    }

    /**
     * The activity is the TextWatcher for both fields, so either edit re-evaluates both.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.edt_mobile);
        pwdInput = (EditText) findViewById(R.id.edt_pwd);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        eyeIcon.setOnClickListener(this);

        mobileInput.addTextChangedListener(this);
        pwdInput.addTextChangedListener(this);
        pwdIcon = (ImageView) findViewById(R.id.iv_pwd);
        mobileIcon = (ImageView) findViewById(R.id.iv_num);

        submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.tv_register);
        registerText.setOnClickListener(this);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        forgetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
                // Flips passwordVisible, the input type and the eye icon together on each tap.
                if (passwordVisible) {
                    passwordVisible = false;
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_bukejian));
                } else {
                    passwordVisible = true;
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_kejian));
                }
                break;
            case R.id.tv_submit:
                // The number is checked again on tap; an invalid one goes to onInvalidMobile and
                // no request is sent.
                if (!StringUtil.isPhoneNumber(mobileInput.getText().toString())) {
                    onInvalidMobile();
                } else {
                    login();
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            default:
                break;
        }
    }

    private void onInvalidMobile() {

    }

    /**
     * Posts credentials with device model, OS version and IMEI from DeviceInfo, plus the fixed
     * system type "Android".
     */
    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "shoplogin");
        params.put("userphonenumber", mobileInput.getText().toString());
        params.put("userpassword", pwdInput.getText().toString());
        params.put("phonetype", DeviceInfo.getModel());
        params.put("systemtype", "Android");
        params.put("systemver", DeviceInfo.getOsVersion());
        params.put("deviceid", DeviceInfo.getImei());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The whole success object is mapped onto User by JsonUtils.parseObject.
                        User user = JsonUtils.parseObject(result.toString(), User.class);
                        // Must come before fetchShopInfo and setAlias, which both take the shop id
                        // from the stored user.
                        SecureStorage.saveUser(LoginActivity.this, user);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        fetchShopInfo();

                        // Registers the shop id as the push alias; the callback ignores the
                        // outcome.
                        JPushInterface.setAlias(LoginActivity.this, SecureStorage.getUser(LoginActivity.this).getShopid(), new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {

                            }
                        });

                        // Finishing removes the login screen, so back from MainActivity does not
                        // return here.
                        finish();
                    }

                    @Override
                    public void onFailure(String statusText) {
                        // Server rejections, such as a wrong password, show the returned status
                        // text.
                        ToastUtil.showText(LoginActivity.this, statusText);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are turned into a readable message by NetworkErrorMessages.
                ToastUtil.showText(LoginActivity.this, NetworkErrorMessages.getErrorMessage(error, LoginActivity.this));
            }
        }, params);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Icons turn to their "_change" drawables when the matching check passes.
        if (StringUtil.isPhoneNumber(mobileInput.getText().toString())) {
            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_shouji_change));
        } else {
            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_shouji));
        }
        if (StringUtil.hasMinSixChars(pwdInput.getText().toString())) {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_pwd_change));
        } else {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_pwd));
        }

        boolean numberTrue = StringUtil.isPhoneNumber(mobileInput.getText().toString());
        boolean pwdTrue = StringUtil.hasMinSixChars(pwdInput.getText().toString());
        // For example a valid number with password "abc12" (five characters) keeps submit
        // disabled.
        if (numberTrue && pwdTrue) {
            submitText.setEnabled(true);
        } else {
            submitText.setEnabled(false);
        }
    }

    /**
     * Reads the stored user, overwrites its profile fields from the getshopinfo reply, and saves
     * it back.
     */
    private void fetchShopInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getshopinfo");
        params.put("shopid", SecureStorage.getUser(this).getShopid());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // If any key is missing, its getter throws before saveUser runs, so the
                        // stored user keeps all its earlier values.
                        try {
                            User user = SecureStorage.getUser(LoginActivity.this);
                            user.setEnterprisename(result.getString("enterprisename"));
                            user.setBanknumber(result.getString("banknumber"));
                            user.setBankname(result.getString("bankname"));
                            user.setCardholder(result.getString("cardholder"));
                            user.setIdentitycardpicture(result.getString("identitycardpicture"));
                            user.setBusinesslicencepicture(result.getString("businesslicencepicture"));
                            user.setUserphonenumber(result.getString("userphonenumber"));
                            user.setContactstel(result.getString("contactstel"));
                            user.setServicetime(result.getString("servicetime"));
                            // These four flags are read as booleans; every other field is read as
                            // a string.
                            user.setBusinessstate(result.getBoolean("businessstate"));
                            user.setOnewords(result.getString("onewords"));
                            user.setFirstorder(result.getString("firstorder"));
                            user.setSatisfyreduce1(result.getString("satisfyreduce1"));
                            user.setSatisfyreduce2(result.getString("satisfyreduce2"));
                            user.setNeeddeliver(result.getBoolean("needdeliver"));
                            user.setSelfshop(result.getBoolean("selfshop"));
                            user.setCitydelivery(result.getBoolean("citydelivery"));
                            user.setCountrydelivery(result.getBoolean("countrydelivery"));
                            user.setAreaid(result.getString("areaid"));
                            user.setLongitude(result.getString("longitude"));
                            user.setLatitude(result.getString("latitude"));
                            user.setSingleboxmoney(result.getString("singleboxmoney"));
                            SecureStorage.saveUser(LoginActivity.this, user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String statusText) {
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
    }
}
