/*
 * Edits a shop's promotions (a first-order pair, two spend-and-reduce pairs and a slogan) and
 * saves them both to the server and to the locally stored user. initData fills the fields from the
 * stored User by splitting each "full-minus" value, and keeps the split parts so onClick can tell
 * whether anything changed. afterTextChanged enables submit only while each pair is either
 * complete or blank. onClick then rejects, in order: no change, a reduction that is not below its
 * threshold, and a second threshold that is not above the first. After that, submitPromotion posts
 * the values. On success the same joined strings are written into the User and saved, and the
 * screen closes.
 */
package com.sellerio.shop.my.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView submitButton;
    private EditText fullPriceEdit1;
    private EditText fullPriceEdit2;
    private EditText fullPriceEdit3;
    private EditText minusPriceEdit1;
    private EditText minusPriceEdit2;
    private EditText minusPriceEdit3;
    private EditText sloganEdit;

    /**
     * Read once in initData and changed in place after a successful save, so it holds the values
     * last stored.
     */
    private User user;
    /**
     * The two sides of the stored first-order value, or ["", ""] when unset. onClick compares them
     * with the fields to detect a change.
     */
    private String[] firstOrderParts;
    /**
     * Same split as firstOrderParts, for the first spend-and-reduce value.
     */
    private String[] satisfyReduce1Parts;
    /**
     * Same split as firstOrderParts, for the second spend-and-reduce value.
     */
    private String[] satisfyReduce2Parts;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_promotion);

        backLayout = (RelativeLayout)findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        fullPriceEdit1 = (EditText)findViewById(R.id.edt_full1);
        fullPriceEdit2 = (EditText)findViewById(R.id.edt_full2);
        fullPriceEdit3 = (EditText)findViewById(R.id.edt_full3);
        minusPriceEdit1 = (EditText)findViewById(R.id.edt_minus1);
        minusPriceEdit2 = (EditText)findViewById(R.id.edt_minus2);
        minusPriceEdit3 = (EditText)findViewById(R.id.edt_minus3);
        sloganEdit = (EditText)findViewById(R.id.edt_slogan);

        fullPriceEdit1.addTextChangedListener(this);
        fullPriceEdit2.addTextChangedListener(this);
        fullPriceEdit3.addTextChangedListener(this);
        minusPriceEdit1.addTextChangedListener(this);
        minusPriceEdit2.addTextChangedListener(this);
        minusPriceEdit3.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        user = SecureStorage.getUser(this);
        sloganEdit.setText(user.getOnewords());
        // Each promotion is stored as "full-minus"; a value with an empty side is left unset
        if(!user.getFirstorder().startsWith("-") && !user.getFirstorder().endsWith("-")) {
            firstOrderParts = user.getFirstorder().split("-");
            fullPriceEdit1.setText(firstOrderParts[0]);
            minusPriceEdit1.setText(firstOrderParts[1]);
        } else {
            firstOrderParts = new String[]{"", ""};
        }

        if(!user.getSatisfyreduce1().startsWith("-") && !user.getSatisfyreduce1().endsWith("-")) {
            satisfyReduce1Parts = user.getSatisfyreduce1().split("-");
            fullPriceEdit2.setText(satisfyReduce1Parts[0]);
            minusPriceEdit2.setText(satisfyReduce1Parts[1]);
        } else {
            satisfyReduce1Parts = new String[]{"", ""};
        }

        if(!user.getSatisfyreduce2().startsWith("-") && !user.getSatisfyreduce2().endsWith("-")) {
            satisfyReduce2Parts = user.getSatisfyreduce2().split("-");
            fullPriceEdit3.setText(satisfyReduce2Parts[0]);
            minusPriceEdit3.setText(satisfyReduce2Parts[1]);
        } else {
            satisfyReduce2Parts = new String[]{"", ""};
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Nothing is sent when all seven fields equal their loaded values. An unset pair
                // counts as unchanged while both of its fields stay empty, because its parts are
                // ["", ""].
                if(fullPriceEdit1.getText().toString().equals(firstOrderParts[0]) && minusPriceEdit1.getText().toString().equals(firstOrderParts[1])
                        && fullPriceEdit2.getText().toString().equals(satisfyReduce1Parts[0]) && minusPriceEdit2.getText().toString().equals(satisfyReduce1Parts[1])
                        && fullPriceEdit3.getText().toString().equals(satisfyReduce2Parts[0]) && minusPriceEdit3.getText().toString().equals(satisfyReduce2Parts[1])
                        && sloganEdit.getText().toString().equals(user.getOnewords())) {
                    ToastUtil.showText(PromotionActivity.this, ResourceUtil.getString(R.string.info_no_change));
                }else if((!StringUtil.isEmpty(fullPriceEdit1.getText().toString()) && Integer.parseInt(fullPriceEdit1.getText().toString()) <= Integer.parseInt(minusPriceEdit1.getText().toString()))
                        || (!StringUtil.isEmpty(fullPriceEdit2.getText().toString()) && Integer.parseInt(fullPriceEdit2.getText().toString()) <= Integer.parseInt(minusPriceEdit2.getText().toString()))
                        || (!StringUtil.isEmpty(fullPriceEdit3.getText().toString()) && Integer.parseInt(fullPriceEdit3.getText().toString()) <= Integer.parseInt(minusPriceEdit3.getText().toString()))) {
                    // Reached when a filled threshold is not above its reduction, for example full
                    // 20 with minus 20 or 30. The minus side is filled here, because
                    // afterTextChanged disables submit while a pair is half filled.
                    ToastUtil.showText(PromotionActivity.this, ResourceUtil.getString(R.string.promote_tip_big));
                }else if(!StringUtil.isEmpty(fullPriceEdit3.getText().toString()) && !StringUtil.isEmpty(fullPriceEdit2.getText().toString())
                        && Integer.parseInt(fullPriceEdit2.getText().toString()) >= Integer.parseInt(fullPriceEdit3.getText().toString())){
                    // Reached when both spend thresholds are filled and the second is not above
                    // the first, for example 100 then 80. If either pair is blank, this check is
                    // skipped.
                    ToastUtil.showText(PromotionActivity.this, ResourceUtil.getString(R.string.promote_tip_big_full1));
                } else {
                    // Only reached once the no-change check and both ordering checks have passed.
                    submitPromotion();
                }
                break;
        }
    }

    /**
     * Each pair is sent joined as "full-minus", so a blank pair goes as "-", the same form
     * initData treats as unset.
     */
    private void submitPromotion() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "shopsatisfyreduceset");
        params.put("shopid", SecureStorage.getUser(PromotionActivity.this).getShopid());
        params.put("firstorder", fullPriceEdit1.getText().toString()+"-"+minusPriceEdit1.getText().toString());
        params.put("satisfyreduce1", fullPriceEdit2.getText().toString()+"-"+minusPriceEdit2.getText().toString());
        params.put("satisfyreduce2", fullPriceEdit3.getText().toString()+"-"+minusPriceEdit3.getText().toString());
        params.put("onewords", sloganEdit.getText().toString());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JsonUtils.handleResponse(response, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            ToastUtil.showText(PromotionActivity.this, data.getString("message"));
                            // The stored user changes only after the server reports success, using
                            // the same strings that were sent, so reopening the screen shows what
                            // was saved.
                            user.setOnewords(sloganEdit.getText().toString());
                            user.setFirstorder(fullPriceEdit1.getText().toString()+"-"+minusPriceEdit1.getText().toString());
                            user.setSatisfyreduce1(fullPriceEdit2.getText().toString()+"-"+minusPriceEdit2.getText().toString());
                            user.setSatisfyreduce2(fullPriceEdit3.getText().toString()+"-"+minusPriceEdit3.getText().toString());
                            SecureStorage.saveUser(PromotionActivity.this, user);
                            // The screen stays open on failure or on a network error, keeping the
                            // typed values.
                            finish();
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
        // Submitting is only allowed when every pair is either fully filled or fully empty
        if((!StringUtil.isEmpty(fullPriceEdit1.getText().toString()) && StringUtil.isEmpty(minusPriceEdit1.getText().toString()))
                || (StringUtil.isEmpty(fullPriceEdit1.getText().toString()) && !StringUtil.isEmpty(minusPriceEdit1.getText().toString()))
                || (!StringUtil.isEmpty(fullPriceEdit2.getText().toString()) && StringUtil.isEmpty(minusPriceEdit2.getText().toString()))
                || (StringUtil.isEmpty(fullPriceEdit2.getText().toString()) && !StringUtil.isEmpty(minusPriceEdit2.getText().toString()))
                || (!StringUtil.isEmpty(fullPriceEdit3.getText().toString()) && StringUtil.isEmpty(minusPriceEdit3.getText().toString()))
                || (StringUtil.isEmpty(fullPriceEdit3.getText().toString()) && !StringUtil.isEmpty(minusPriceEdit3.getText().toString()))) {
            // Only the six price fields are watched, so editing the slogan never changes this
            // state.
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }
}
