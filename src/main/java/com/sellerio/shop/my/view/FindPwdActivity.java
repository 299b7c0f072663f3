/*
 * Lets a user set a new password after proving control of a phone number with a verification code.
 * Every edit in the number, code or password field runs afterTextChanged, which re-checks all
 * three, swaps their icons and enables the get-code and submit buttons. Tapping get-code starts a
 * 60-second countdown and posts a verifycode request; only a successful reply records the number
 * in sentMobile. Submit proceeds only while the number field still equals sentMobile, then posts
 * shopforgetpassword and closes on success. The countingDown flag is shared between the countdown
 * callbacks and afterTextChanged, so typing cannot re-enable the get-code button mid-countdown.
 */
package com.sellerio.shop.my.view;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.CountDownHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private RelativeLayout backLayout;

    private EditText mobileInput;
    private EditText vcodeInput;
    private EditText passwordInput;
    private TextView getVcodeText;
    private TextView submitText;

    private ImageView eyeIcon;

    /**
     * False means the next eye tap reveals the password; each tap flips it together with the input
     * type and icon.
     */
    private boolean passwordVisible;

    private ImageView mobileIcon;
    private ImageView vcodeIcon;
    private ImageView pwdIcon;
    private ImageView confirmPwdIcon;

    /**
     * 倒计时标志，标志为true时，说明正在倒计时
     */
    private boolean countingDown = false;

    /**
     * Stays null until the server accepts a code request, and is set only in requestVerifyCode's
     * success callback.
     */
    private String sentMobile;

    /**
     * The activity itself is the TextWatcher for all three fields, so any edit re-evaluates every
     * field, not just the one that changed.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd);

        mobileInput = (EditText) findViewById(R.id.edt_mobile);
        vcodeInput = (EditText) findViewById(R.id.edt_vc);
        passwordInput = (EditText) findViewById(R.id.edt_pwd);
        confirmPwdIcon = (ImageView) findViewById(R.id.iv_confirm_pwd);
        pwdIcon = (ImageView) findViewById(R.id.iv_pwd);
        vcodeIcon = (ImageView) findViewById(R.id.iv_vcode);
        mobileIcon = (ImageView) findViewById(R.id.iv_num);

        getVcodeText = (TextView) findViewById(R.id.tv_getvcode);
        submitText = (TextView) findViewById(R.id.tv_submit);
        getVcodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);

        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        eyeIcon.setOnClickListener(this);

        mobileInput.addTextChangedListener(this);
        vcodeInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getvcode:
                // Checking here, before the countdown starts, means an invalid number never locks
                // the button for 60 seconds.
                if (!StringUtil.isPhoneNumber(mobileInput.getText().toString())) {
                    Toast.makeText(this, "请检查手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the countdown so that afterTextChanged leaves the button disabled
                // while ticks run.
                countingDown = true;
                // Runs for 60,000 ms with 1,000 ms steps; each tick disables the button and
                // appends the given seconds and "s" to the label.
                CountDownHelper.start(60 * 1000, 1000, new CountDownHelper.CountDownListener() {
                    @Override
                    public void onTick(long seconds) {
                        getVcodeText.setEnabled(false);
                        getVcodeText.setText(ResourceUtil.getString(FindPwdActivity.this, R.string.personal_get_vcode) + seconds + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Re-enabling and clearing the flag hands control of the button back to
                        // afterTextChanged.
                        getVcodeText.setEnabled(true);
                        getVcodeText.setText("重新发送");
                        countingDown = false;
                    }
                });
                requestVerifyCode();
                break;
            case R.id.iv_eye:
                // Both branches keep TYPE_CLASS_TEXT and swap only the password variation, with
                // the icon changed to match.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_bukejian));
                } else {
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_kejian));
                }
                break;
            case R.id.tv_submit:
                // The server checks the typed code, which requestResetPassword sends; here a code
                // must have been asked for.
                if (sentMobile != null) {
                    // Exact string match; a code sent to one number and a field then edited to
                    // another gives the toast and no request.
                    if (!sentMobile.equals(mobileInput.getText().toString())) {
                        ToastUtil.showText(this, "请核查手机号");
                    } else {
                        requestResetPassword();
                    }
                } else {
                    // Reached while no code request has succeeded on this screen.
                    ToastUtil.showText(this, "验证码错误");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started in onClick when the screen closes.
        CountDownHelper.cancel();
    }


    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // The reply goes through JsonUtils.handleResponse, which splits it into the onSuccess and
        // onFailure callbacks below.
        Map<String, String> params = new HashMap<>();
        params.put("action", "verifycode");
        // The number the code is sent to, kept for the check in onClick even if the field changes
        final String mobile = mobileInput.getText().toString();
        params.put("userphonenumber", mobile);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Recording only on success keeps submit blocked in onClick when the code
                        // request fails.
                        sentMobile = mobile;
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A valid number enables get-code only when no countdown runs, while an invalid one
        // disables it even during a countdown.
        if (StringUtil.isPhoneNumber(mobileInput.getText().toString())) {
            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_shouji_change));
            if (!countingDown) {
                getVcodeText.setEnabled(true);
            }
        } else {
            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_shouji));
            getVcodeText.setEnabled(false);
        }
        // The code icon lights up only for six digits, and the password icon for at least six
        // characters.
        if (StringUtil.isSixDigits(vcodeInput.getText().toString())) {
            vcodeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_yanzm_change));
        } else {
            vcodeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_yanzm));
        }
        if (StringUtil.hasMinSixChars(passwordInput.getText().toString())) {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_pwd_change));
        } else {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(this, R.drawable.icon_pwd));
        }

        boolean numberTrue = StringUtil.isPhoneNumber(mobileInput.getText().toString());
        boolean vcodeTrue = StringUtil.isSixDigits(vcodeInput.getText().toString());
        boolean pwdTrue = StringUtil.hasMinSixChars(passwordInput.getText().toString());
        // Submit needs all three checks; for example a valid number, code "12345" and password
        // "secret1" leave it disabled because the code has five digits.
        if (numberTrue && vcodeTrue && pwdTrue) {
            submitText.setEnabled(true);
        } else {
            submitText.setEnabled(false);
        }
    }

    /**
     * Sends the current field values; onClick has already checked that the number equals
     * sentMobile.
     */
    private void requestResetPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "shopforgetpassword");
        params.put("userphonenumber", mobileInput.getText().toString());
        params.put("password", passwordInput.getText().toString());
        params.put("verifycode", vcodeInput.getText().toString());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        try {
                            // The server's "message" is shown and the screen closed; if that key
                            // is absent, getString throws and the screen stays open.
                            ToastUtil.showText(FindPwdActivity.this, result.getString("message"));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String statusText) {
                        // Server-side rejections, such as a wrong code, are shown as the returned
                        // status text.
                        ToastUtil.showText(FindPwdActivity.this, statusText);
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
