/*
 * Lets the user record a shipment for one order: a carrier is chosen in SortlistActivity and a
 * tracking number is typed, and submit stays disabled until both are filled. Submitting posts the
 * carrier and number to the upload endpoint. For order types 1 and 2, a second request then
 * changes the order status before the page closes. Any other type posts a map to the EventBus and
 * closes at once. orderId, orderType and trackingCode come from the launching Intent or the
 * picker, and both requests read them.
 */
package com.sellerio.shop.home.view;

import android.content.Intent;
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
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写物流信息页
 */
public class FillTrackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private RelativeLayout backLayout;
	private TextView companyView;
	private EditText trackingEdit;
	private TextView submitView;

	/**
	 * Read from the Intent extras "orderid" and "type" (type defaults to 0). The type picks which
	 * path submitTracking takes after a successful save.
	 */
	private String orderId;
	private int orderType;
	/**
	 * The value sent as the carrier. It is set from the picker's "code" extra, or from the
	 * prefilled "trackingname" extra when the page opens, and stays null when neither is given.
	 */
	private String trackingCode;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fill_track);
		companyView = (TextView)findViewById(R.id.tv_company);
		trackingEdit = (EditText)findViewById(R.id.edt_track);
		// Edits to the number field re-run afterTextChanged, and so does a company picked from
		// the picker (onActivityResult).
		trackingEdit.addTextChangedListener(this);
		submitView = (TextView)findViewById(R.id.tv_submit);

		companyView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FillTrackActivity.this.finish();
			}
		});
	}

	@Override
	protected void initData() {
		// Relies on initView having run, since it writes into the views found there. Setting the
		// prefilled number fires the text watcher, so submit becomes enabled when a carrier name
		// was also given.
		orderId = getIntent().getStringExtra("orderid");
		orderType = getIntent().getIntExtra("type",0);
		String name = getIntent().getStringExtra("trackingname");
		if (name != null) {
			companyView.setText(name);
			trackingCode = name;
		}

		String code = getIntent().getStringExtra("trackingnumber");
		if (code != null) {
			trackingEdit.setText(code);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_company:
				Intent intent = new Intent(FillTrackActivity.this, SortlistActivity.class);
				// Request code 0 is not checked on return; onActivityResult acts on any RESULT_OK.
				startActivityForResult(intent,0);
				break;
			case R.id.tv_submit:
				submitTracking();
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
		// Enabled only when both fields have text: a chosen carrier with a blank number, or a
		// number with no carrier, leaves submit disabled.
		if (StringUtil.isEmpty(companyView.getText().toString()) || StringUtil.isEmpty(trackingEdit.getText().toString())) {
			submitView.setEnabled(false);
		} else {
			submitView.setEnabled(true);
		}
	}

	/**
	 * 保存物流
	 */
	private void submitTracking() {
		Map<String, String> params = new HashMap<>();
		params.put("action", "updateorderdeliving");
		params.put("orderid", orderId);
		// "trackingname" is sent the carrier code: the one picked on this page, else the
		// prefilled one.
		params.put("trackingname", trackingCode);
		params.put("trackingnumber", trackingEdit.getText().toString());
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				JsonUtils.handleResponse(jsonObject, new HttpCallback() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							ToastUtil.showText(FillTrackActivity.this, jsonObject.getString("message"));
							// Types 1 and 2 keep the page open until changeOrderStatus succeeds.
							// The toast from this save shows first, and a failure in the second
							// request leaves the tracking already saved.
							if (1 == orderType || 2 == orderType) {
								changeOrderStatus(orderId);
							} else {
								// This map has no "refresh" key, unlike the one changeOrderStatus
								// posts for type 2.
								HashMap<String, String> map = new HashMap<>();
								map.put("6", "");
								map.put("trackingname", trackingCode);
								map.put("trackingnumber", trackingEdit.getText().toString());
								EventBus.getDefault().post(map);
								FillTrackActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure or a network error the page stays open with the message, and the
					// user can press submit again.
					@Override
					public void onFailure(String message) {
						ToastUtil.showText(FillTrackActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtil.showText(FillTrackActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, FillTrackActivity.this));
			}
		}, params);
	}

	/**
	 * 改变订单状态
     */
	private void changeOrderStatus(String orderId) {
		// Runs only after the tracking save succeeded; it asks the server to set the order's
		// status to "5".
		Map<String, String> params = new HashMap<>();
		params.put("action", "changeorderstatus");
		params.put("orderstatus", "5");
		params.put("orderid", orderId);
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				JsonUtils.handleResponse(jsonObject, new HttpCallback() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// Type 1 gives the bus the Integer 3. Type 2 gives it a map holding the
						// carrier code, the number and a "refresh" key. Other types give it
						// nothing.
						if (1 == orderType) {
							EventBus.getDefault().post(3);
						} else if (2 == orderType) {
							HashMap<String, String> map = new HashMap<>();
							map.put("6", "");
							map.put("trackingname", trackingCode);
							map.put("trackingnumber", trackingEdit.getText().toString());
							map.put("refresh","refresh");
							EventBus.getDefault().post(map);
						}
						// The page closes only after this second request succeeds. On failure it
						// stays open, and submitting again resends the tracking save as well.
						FillTrackActivity.this.finish();
					}

					@Override
					public void onFailure(String message) {
						ToastUtil.showText(FillTrackActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtil.showText(FillTrackActivity.this, NetworkErrorMessages.getErrorMessage(volleyError, FillTrackActivity.this));
			}
		}, params);
	}


	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the picker changes the carrier. Leaving the picker with Back keeps
		// the previous name and code.
		if(resultCode==RESULT_OK){
			companyView.setText(data.getStringExtra("name"));
			trackingCode = data.getStringExtra("code");
			afterTextChanged(trackingEdit.getText());
		}
	}

}
