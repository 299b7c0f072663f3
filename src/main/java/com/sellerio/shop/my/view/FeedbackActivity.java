/*
 * Sends shop feedback text to the server. A submit tap closes the screen without a request when
 * StringUtil.isEmpty reports the text empty; otherwise it posts the text with the shopfeedback
 * action and the stored shop id. A successful reply shows its message and closes the screen. A
 * failure or network error shows nothing and leaves the text in place.
 */
package com.sellerio.shop.my.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackEdit;
    private TextView submitView, tipView;
    private RelativeLayout backLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        feedbackEdit = (EditText) findViewById(R.id.edt_feedback);
        submitView = (TextView) findViewById(R.id.tv_submit);
        tipView = (TextView) findViewById(R.id.tv_tip);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text counts as nothing to send, so submit then acts like the back bar.
                if(StringUtil.isEmpty(feedbackEdit.getText().toString())){
                    finish();
                    return;
                }
                submitFeedback();
            }
        });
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
    private void submitFeedback(){
        Map<String,String> params = new HashMap<>();
        params.put("action","shopfeedback");
        params.put("userid",SecureStorage.getUser(FeedbackActivity.this).getShopid());
        // The text is sent exactly as typed; there is no trimming or length check here.
        params.put("content",feedbackEdit.getText().toString());
        HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JsonUtils.handleResponse(jsonObject, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // finish follows the toast. If message is absent, the JSONException
                            // skips both, and the screen stays open.
                            ToastUtil.showText(FeedbackActivity.this,data.getString("message"));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // This is left empty, so a server-side failure shows nothing and keeps the
                    // screen open for another try.
                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        },params);
    }
}
