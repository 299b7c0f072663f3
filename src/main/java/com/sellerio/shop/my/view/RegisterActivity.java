/*
 * First step of shop registration. It collects a mobile number, a verification code, a password
 * typed twice and acceptance of the agreement, then passes them on to SellerRegisterActivity.
 * Getting a code takes two posts in order. requestVerifyCode sends the number, and only on success
 * starts a 60-second countdown on the button and calls fetchVerifyCode, which stores in sentMobile
 * the number the code went to. afterTextChanged and the checkbox listener recolour the field icons
 * and enable the next button once every field passes its format check. A next click then checks
 * that the passwords match, the box is ticked and the number still equals sentMobile. The screen
 * also listens on the default EventBus for a closing event, and unregisters and cancels the
 * countdown in onDestroy.
 */
package com.sellerio.shop.my.view;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText mobileEdit;
    private EditText vcodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private ImageView mobileIcon;
    private ImageView vcodeIcon;
    private ImageView passwordIcon;
    private ImageView confirmPasswordIcon;
    private TextView getVcodeButton;
    private TextView nextButton;
    private ImageView eyeIcon;
    private ImageView eyeRepeatIcon;
    /**
     * Whether the password field shows plain text. It starts false and is toggled by the eye icon.
     */
    private boolean passwordVisible;
    private boolean confirmPasswordVisible;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private RelativeLayout backLayout;

    /**
     * Null until fetchVerifyCode succeeds. After that it holds the number the code was sent to,
     * which the field must still match when next is clicked.
     */
    private String sentMobile;

    /**
     * True from a successful code request until the countdown finishes. While it is true,
     * afterTextChanged does not re-enable the code button.
     */
    private boolean countingDown = false;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        vcodeEdit = (EditText) findViewById(R.id.edt_vc);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        confirmPasswordEdit = (EditText)findViewById(R.id.edt_confirm_pwd);
        confirmPasswordIcon = (ImageView)findViewById(R.id.iv_confirm_pwd);
        passwordIcon = (ImageView)findViewById(R.id.iv_pwd);
        vcodeIcon = (ImageView)findViewById(R.id.iv_vcode);
        mobileIcon = (ImageView)findViewById(R.id.iv_num);
        getVcodeButton = (TextView) findViewById(R.id.tv_getvcode);
        nextButton = (TextView)findViewById(R.id.tv_next);
        getVcodeButton.setOnClickListener(this);
        agreementText = (TextView)findViewById(R.id.tv_agreement);
        agreementText.setText("<<" + ResourceUtil.getString(R.string.agreement_register) + ">>");
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(this);
        agreementCheckBox = (CheckBox)findViewById(R.id.checkbox);
        // Repeats afterTextChanged's final check, adding the new checked state b, so ticking or
        // unticking the box updates the next button without any field being edited.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(StringUtil.isPhoneNumber(mobileEdit.getText().toString()) && StringUtil.isSixDigits(vcodeEdit.getText().toString())
                        && StringUtil.hasMinSixChars(passwordEdit.getText().toString()) && StringUtil.hasMinSixChars(confirmPasswordEdit.getText().toString())
                        && agreementCheckBox.isChecked()&&b) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        nextButton.setOnClickListener(this);
        eyeIcon = (ImageView)findViewById(R.id.iv_eye);
        eyeIcon.setOnClickListener(this);
        eyeRepeatIcon = (ImageView)findViewById(R.id.iv_eye_repeat);
        eyeRepeatIcon.setOnClickListener(this);

        mobileEdit.addTextChangedListener(this);
        vcodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);

        backLayout = (RelativeLayout)findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Registering only when not yet registered keeps this instance from being added to the bus
        // twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the countdown started in requestVerifyCode, which is controlled through static
        // calls rather than owned by this instance.
        CountDownHelper.cancel();
    }

    // Event code 5 closes this screen
    public void onEvent(Integer stateCode) {
        if (stateCode == 5) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement:
                startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
                break;
            case R.id.iv_eye:
                // Each eye icon flips its field between the hidden and visible password input
                // types and swaps the icon; the boolean records which type is in place.
                if(passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_bukejian));
                } else {
                    passwordVisible = true;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_kejian));
                }
                break;
            case R.id.tv_getvcode:
                // A code is asked for only when the number passes the phone check; otherwise a
                // toast is shown and no request is made.
                if(!StringUtil.isPhoneNumber(mobileEdit.getText().toString())) {
                    Toast.makeText(this, "请检查手机号", Toast.LENGTH_SHORT).show();
                } else {
                    requestVerifyCode();
                }
                break;
            case R.id.iv_eye_repeat:
                if(confirmPasswordVisible) {
                    confirmPasswordVisible = false;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeRepeatIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_bukejian));
                } else {
                    confirmPasswordVisible = true;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeRepeatIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_kejian));
                }
                break;
            case R.id.tv_next:
                // The checks run in order and only the first failure's toast appears: matching
                // passwords, then the ticked box, then a code having been sent.
                if(!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    ToastUtil.showText(RegisterActivity.this, "请再次确认密码");
                } else if(!agreementCheckBox.isChecked()) {
                    ToastUtil.showText(RegisterActivity.this, "请同意协议");
                }else if (sentMobile != null){
                    // The server checks the typed code when SellerRegisterActivity registers the shop;
                    // here a code must have been asked for.
                    // The code must belong to the number it was sent to
                    if(!sentMobile.equals(mobileEdit.getText().toString())) {
                        ToastUtil.showText(RegisterActivity.this, "请核查手机号");
                    } else {
                        // The typed code goes on as an extra along with the mobile number and
                        // password. This screen checks only that the code has six digits.
                        Intent intent = new Intent(this, SellerRegisterActivity.class);
                        intent.putExtra("mobile", mobileEdit.getText().toString());
                        intent.putExtra("pwd", passwordEdit.getText().toString());
                        intent.putExtra("vcode", vcodeEdit.getText().toString());
                        startActivity(intent);
                    }
                } else {
                    // Reached when no code has been sent successfully, whatever was typed in the
                    // code field.
                    ToastUtil.showText(RegisterActivity.this, "验证码错误");
                }
                break;

        }
    }

    private void requestVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "checkverifycode");
        params.put("userphonenumber", mobileEdit.getText().toString());
        params.put("type", "5");
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Set before the countdown starts, so that edits to the number during the
                        // countdown leave the code button disabled.
                        countingDown = true;
                        // 60000 ms in 1000 ms steps: about once a second, the button stays
                        // disabled and its label has the remaining value appended. onFinish
                        // re-enables it and clears the flag.
                        CountDownHelper.start(60000, 1000, new CountDownHelper.CountDownListener() {
                            @Override
                            public void onTick(long remaining) {
                                getVcodeButton.setEnabled(false);
                                getVcodeButton.setText(ResourceUtil.getString(RegisterActivity.this, R.string.personal_get_vcode) + remaining + "s");
                            }
                            @Override
                            public void onFinish() {
                                getVcodeButton.setEnabled(true);
                                getVcodeButton.setText("重新发送");
                                countingDown=false;
                            }
                        });
                        // The code is requested only after the first call succeeds, so a failed
                        // first call never sets sentMobile.
                        fetchVerifyCode();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed first call shows the server message, opens LoginActivity and
                        // closes this screen.
                        ToastUtil.showText(RegisterActivity.this, msg);
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
    }

    private void fetchVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "verifycode");
        // The number the code is sent to, kept for the check in onClick even if the field changes
        final String mobile = mobileEdit.getText().toString();
        params.put("userphonenumber", mobile);
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Set only on success, so a failed send keeps whatever number was recorded
                        // before.
                        sentMobile = mobile;
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(RegisterActivity.this, msg);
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
        // Runs after edits to any of the four fields and recomputes every icon and both buttons
        // each time, not only those for the edited field.
        if(StringUtil.isPhoneNumber(mobileEdit.getText().toString())) {

            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_shouji_change));
            if(!countingDown) {
                getVcodeButton.setEnabled(true);
            }
        } else {
            // Non-empty text that does not start with "1" is cleared and a toast shown. The
            // setText call re-enters this method with empty text, which takes this branch again
            // without clearing.
            if(!StringUtil.isEmpty(mobileEdit.getText().toString()) && !mobileEdit.getText().toString().startsWith("1")) {
                mobileEdit.setText("");
                ToastUtil.showText(this, "只能以1开头");
            }

            mobileIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_shouji));
            getVcodeButton.setEnabled(false);
        }

        if(StringUtil.isSixDigits(vcodeEdit.getText().toString())) {
            vcodeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_yanzm_change));
        } else {
            vcodeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_yanzm));
        }

        if(StringUtil.hasMinSixChars(passwordEdit.getText().toString())) {
            passwordIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_pwd_change));
        } else {
            passwordIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_pwd));
        }

        // The confirm icon lights only when the text is long enough and equal to the password. The
        // next button below checks length alone, and equality is checked on click.
        if(StringUtil.hasMinSixChars(confirmPasswordEdit.getText().toString()) && confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            confirmPasswordIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_repeatpwd_change));
        } else {
            confirmPasswordIcon.setBackgroundDrawable(ResourceUtil.getDrawable(RegisterActivity.this, R.drawable.icon_repeatpwd));
        }

        // Enables next once every field passes its format check and the box is ticked. This is the
        // same test the checkbox listener makes.
        if(StringUtil.isPhoneNumber(mobileEdit.getText().toString()) && StringUtil.isSixDigits(vcodeEdit.getText().toString())
                && StringUtil.hasMinSixChars(passwordEdit.getText().toString()) && StringUtil.hasMinSixChars(confirmPasswordEdit.getText().toString())
                && agreementCheckBox.isChecked()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
}
