/*
 * Lets a shop user change the password through three masked fields: current, new and confirm. One
 * TextWatcher serves all three fields and, after any edit, recolors each field's icon and enables
 * submit only when every field passes StringUtil.hasMinSixChars. Three eye icons each flip one
 * field between masked and plain text, tracked by one boolean per field. A submit tap checks that
 * the new password differs from the current one and matches the confirm field, and only then does
 * submitPassword post it to the server.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * pwdEdit holds the current password, newPwdEdit the new one and confirmPwdEdit its repeat.
     * submitPassword sends the first as oldpassword and the second as password.
     */
    private EditText newPwdEdit, confirmPwdEdit, pwdEdit;
    private ImageView pwdIcon, newPwdIcon, confirmPwdIcon, pwdEyeIcon, newPwdEyeIcon, confirmPwdEyeIcon;
    /**
     * Each flag is true while its field shows plain text. All start false, and each eye tap flips
     * one flag together with that field's input type and eye icon, so the three always move in
     * step.
     */
    private boolean pwdVisible, newPwdVisible, confirmPwdVisible;
    private RelativeLayout backLayout;

    private TextView submitView;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_pwd);
        newPwdEdit = (EditText) findViewById(R.id.edt_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_confirm_pwd);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);
        pwdEyeIcon = (ImageView) findViewById(R.id.iv_eye);
        pwdEyeIcon.setOnClickListener(this);
        newPwdEyeIcon = (ImageView) findViewById(R.id.iv_eye2);
        newPwdEyeIcon.setOnClickListener(this);
        confirmPwdEyeIcon = (ImageView) findViewById(R.id.iv_eye3);
        confirmPwdEyeIcon.setOnClickListener(this);
        // The same watcher is attached to all three fields, so afterTextChanged cannot tell which
        // field changed and re-checks every one of them.
        confirmPwdEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);

        pwdIcon = (ImageView) findViewById(R.id.iv_pwd);
        newPwdIcon = (ImageView) findViewById(R.id.iv_new_pwd);
        confirmPwdIcon = (ImageView) findViewById(R.id.iv_confirm_pwd);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The eye ids each toggle one field. The submit id validates the form before anything is
        // sent.
        switch (view.getId()) {
            case R.id.iv_eye:
                if (pwdVisible) {
                    pwdVisible = false;
                    // TYPE_TEXT_VARIATION_PASSWORD only takes effect combined with
                    // TYPE_CLASS_TEXT, and it masks the characters. This masked state pairs with
                    // the icon_bukejian drawable.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_bukejian));
                } else {
                    pwdVisible = true;
                    // VISIBLE_PASSWORD shows the text as typed, and this state pairs with the
                    // icon_kejian drawable.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_kejian));
                }
                break;
            case R.id.iv_eye2:
                if (newPwdVisible) {
                    newPwdVisible = false;
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_bukejian));
                } else {
                    newPwdVisible = true;
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_kejian));
                }
                break;
            case R.id.iv_eye3:
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_bukejian));
                } else {
                    confirmPwdVisible = true;
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPwdEyeIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_kejian));
                }
                break;
            case R.id.tv_submit:
                // The order of checks decides which toast appears. With current abc123, new abc123
                // and confirm xyz789, only pwd_not_change shows. With new qwe456 and confirm
                // qwe457, pwd_not_equals shows. With confirm qwe456 the request is sent.
                // String.equals is exact, so case and spaces count.
                if (newPwdEdit.getText().toString().equals(pwdEdit.getText().toString())) {
                    ToastUtil.showText(ChangePwdActivity.this, ResourceUtil.getString(R.string.pwd_not_change));
                } else if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
                    ToastUtil.showText(ChangePwdActivity.this, ResourceUtil.getString(R.string.pwd_not_equals));
                } else {
                    submitPassword();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each icon switches to its _change drawable while its field passes
        // StringUtil.hasMinSixChars, and back to the plain drawable otherwise.
        if (StringUtil.hasMinSixChars(pwdEdit.getText().toString())) {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_pwd_change));
        } else {
            pwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_pwd));
        }
        if (StringUtil.hasMinSixChars(newPwdEdit.getText().toString())) {
            newPwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_pwd_change));
        } else {
            newPwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_pwd));
        }
        // The confirm icon needs both a passing new password and an exact match with it. A confirm
        // text that matches a too-short new password keeps icon_repeatpwd.
        if (StringUtil.hasMinSixChars(newPwdEdit.getText().toString()) && newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            confirmPwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_repeatpwd_change));
        } else {
            confirmPwdIcon.setBackgroundDrawable(ResourceUtil.getDrawable(ChangePwdActivity.this, R.drawable.icon_repeatpwd));
        }

        // Submit is enabled only when all three fields pass the length check. Equality is not
        // checked here; the submit click handler checks it instead.
        if (StringUtil.hasMinSixChars(pwdEdit.getText().toString()) && StringUtil.hasMinSixChars(newPwdEdit.getText().toString()) && StringUtil.hasMinSixChars(confirmPwdEdit.getText().toString())) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    /**
     * Posts the new and old password with the stored shop id as userid. On success it toasts the
     * server message and closes, and on failure it toasts the failure text. A network error
     * toasts its message and leaves the form open.
     */
    private void submitPassword() {
        // action selects the server operation on the shared UrlConfig.uploadUrl endpoint. The
        // other screens post to the same URL with their own action value.
        Map<String, String> params = new HashMap<>();
        params.put("action", "modifyshoppassword");
        // userid is filled with the shop id of the user kept in SecureStorage.
        params.put("userid", SecureStorage.getUser(ChangePwdActivity.this).getShopid());
        params.put("password", newPwdEdit.getText().toString());//新密码
        params.put("oldpassword",pwdEdit.getText().toString());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JsonUtils.handleResponse(jsonObject, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // finish runs only after the message is read. If message is absent,
                            // getString throws, both the toast and the close are skipped, and the
                            // form stays open.
                            ToastUtil.showText(ChangePwdActivity.this, data.getString("message"));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showText(ChangePwdActivity.this, msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showText(ChangePwdActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, ChangePwdActivity.this));
            }
        }, params);
    }
}
