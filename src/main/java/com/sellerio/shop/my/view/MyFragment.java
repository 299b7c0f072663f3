/*
 * Builds the shop owner's profile page: it shows the stored user's logo, name, masked phone number
 * and open or closed state, and sends taps on each row to another screen, popup or dialog.
 * initData reads the User from SecureStorage once, and later server replies update that same
 * object and save it back. Changing the logo runs in steps: results for request codes 1 and 2
 * reach onActivityResult, startCrop hands the image to the system crop activity with cropFile as
 * output, and the crop result under code 4 is uploaded by uploadLogo. The business switch changes
 * its label at once and is put back from the stored user if the server refuses.
 */
package com.sellerio.shop.my.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sellerio.shop.BaseFragment;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener, SwitchButton.OnCheckChangedListener {

	private RelativeLayout headLayout;
	private TextView settingView;
	private LinearLayout summaryLayout;
	private LinearLayout telLayout;
	private LinearLayout commentLayout;
	private LinearLayout feedbackLayout;
	private TextView msgView;
	private TextView shareView;
	private TextView helpView;
	private TextView aboutView;

	private SwitchButton businessSwitch;
	private TextView statusView;
	private ImageView headImage;
	private TextView nameView;
	private TextView telView;

	/**
	 * Loaded in initData. The upload and business-state callbacks change and resave this same
	 * instance, and the revert paths read the old state from it.
	 */
	private User user;
	/**
	 * Set through the head-image popup callback; request code 1 starts a crop only when it is
	 * non-null.
	 */
	private File cameraFile;

	@Override
	public View createContentView() {
		View view = ResourceUtil.inflateView(getActivity(), R.layout.fragment_my);

		settingView = (TextView) view.findViewById(R.id.tv_setting);
		settingView.setOnClickListener(this);

		headLayout = (RelativeLayout) view.findViewById(R.id.rl_head);
		headLayout.setOnClickListener(this);

		summaryLayout = (LinearLayout) view.findViewById(R.id.ll_summary);
		summaryLayout.setOnClickListener(this);

		telLayout = (LinearLayout) view.findViewById(R.id.ll_tel);
		telLayout.setOnClickListener(this);

		commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
		commentLayout.setOnClickListener(this);

		feedbackLayout = (LinearLayout) view.findViewById(R.id.ll_feedback);
		feedbackLayout.setOnClickListener(this);

		helpView = (TextView) view.findViewById(R.id.tv_help);
		helpView.setOnClickListener(this);

		aboutView = (TextView) view.findViewById(R.id.tv_about);
		aboutView.setOnClickListener(this);

		msgView = (TextView) view.findViewById(R.id.tv_msg);
		msgView.setOnClickListener(this);

		shareView = (TextView) view.findViewById(R.id.tv_share);
		shareView.setOnClickListener(this);

		headImage = (ImageView) view.findViewById(R.id.iv_head);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		telView = (TextView) view.findViewById(R.id.tv_tel);
		statusView = (TextView) view.findViewById(R.id.tv_status_seller);
		
		businessSwitch = (SwitchButton) view.findViewById(R.id.switchbutton);
		businessSwitch.setOnCheckChangedListener(this);
		
		return view;
	}

	@Override
	protected void initData() {
		// Assumes a stored user exists, since every field below is read from it.
		user = SecureStorage.getUser(getActivity());

		// The logo URL is shopLogoUrl + shop id + "/" + picture name. The image is drawn as a
		// circle with a 2 dp white border, and the default image shows while loading and on
		// failure.
		Glide.with(getActivity()).load(UrlConfig.shopLogoUrl + user.getShopid() + "/" + user.getLogopicture())
				.transform(new CircleTransformation(getActivity(), 2, ResourceUtil.getColor(R.color.white)))
				.placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(headImage);

		nameView.setText(user.getShopname());
		telView.setText(StringUtil.maskPhoneNumber(user.getUserphonenumber()));
		businessSwitch.setStatus(user.isBusinessstate());
		// The label follows the stored state, the same choice that onCheckChanged and the revert
		// paths make.
		String status = user.isBusinessstate() ? "上班" : "休息";
		statusView.setText(status);
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_head:
				// The popup is given this fragment and reports the chosen file back through the
				// callback, which is where request code 1 reads it from.
				ChooseHeadImgPopup choosePopup = new ChooseHeadImgPopup(this);
				choosePopup.showAtLocation(headLayout, Gravity.BOTTOM, 0, 0);
				choosePopup.setCallback(new ChooseHeadImgPopup.HeadImgCallback() {
					@Override
					public void onImageSelected(File image) {
						cameraFile = image;
					}
				});
				break;
			case R.id.ll_summary:
				startActivity(new Intent(getActivity(), OrderTotalActivity.class));
				break;
			case R.id.ll_comment:
				startActivity(new Intent(getActivity(), CommentActivity.class));
				break;
			case R.id.ll_tel:
				final ConfirmDialog dialog = new ConfirmDialog(getActivity(), 2);
				dialog.setMessage("确定拨打电话：400 000 0000");
				dialog.setButtonText("确定", "取消");
				dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
					@Override
					public void onButtonClick(int id) {
						switch (id) {
							case R.id.my_dialog_ok:
								Uri uri = Uri.parse("tel:400 000 0000");
								// ACTION_CALL places the call directly rather than opening the
								// dialer, so it needs the CALL_PHONE permission: without it, it is
								// asked for and the dialog stays open.
								Intent it = new Intent(Intent.ACTION_CALL, uri);
								if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
									ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
									return;
								}
								startActivity(it);
								dialog.dismiss();
								break;
							default:
								break;
						}
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.ll_feedback:
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
				break;
			case R.id.tv_msg:
				startActivity(new Intent(getActivity(), MsgActivity.class));
				break;
			case R.id.tv_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.tv_share:
				// The popup is given this fragment's getActivity() as its context.
				SharePopup sharePopup = new SharePopup(getActivity());
				sharePopup.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.tv_help:
				startActivity(new Intent(getActivity(), HelpActivity.class));
				break;
			case R.id.tv_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			default:
				break;
		}
	}

	@TargetApi(9)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 start a crop of the chosen image at 150 px square, and code 4 is
		// the crop activity's own result.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1://相机
				// The camera result is used only on RESULT_OK, since the image is read from
				// cameraFile and not from data.
				if (resultCode == Activity.RESULT_OK && cameraFile != null) {
					startCrop(Uri.fromFile(cameraFile), 150);
				}
				break;
			case 2://相册
				// The gallery result carries the picked image's Uri in data; a null data means no
				// image came back.
				if (data != null) {
					startCrop(data.getData(), 150);
				}
				break;
			case 4://裁剪完成
				if (data != null) {
					// The cropped image is read from cropFile, where startCrop asked the crop
					// activity to write it, not from the returned Intent.
					Bitmap bitmap = decodeUri(Uri.fromFile(cropFile));
					uploadLogo(bitmap);
				}
				break;
			default:
				break;
		}
	}

	private void uploadLogo(Bitmap bitmap) {
		// cropFile stays null until startCrop has named it, so without a crop there is nothing to
		// send.
		if (cropFile != null) {
			// A compressed copy is what gets uploaded. Both it and cropFile are deleted once the
			// server answers successfully.
			final File file = FileUtils.compressImage(cropFile.getAbsolutePath());
			Map<String, String> params = new HashMap<>();
			// The shop id goes in the query string, and the response body is taken as the new logo
			// file name.
			String url = UrlConfig.uploadUrl + "?action=modifyshoplogo&type=jpg&shopuserid=" + user.getShopid();
			HttpHelper.uploadFile(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The returned name replaces the stored logo picture and is saved, then the
					// circle logo is reloaded from the new URL with the same settings as initData.
					user.setLogopicture(response);
					SecureStorage.saveUser(getActivity(), user);
					Glide.with(getActivity()).load(UrlConfig.shopLogoUrl + user.getShopid() + "/" + user.getLogopicture())
							.transform(new CircleTransformation(getActivity(), 2, ResourceUtil.getColor(R.color.white)))
							.placeholder(R.drawable.message_image_default).error(R.drawable.message_image_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(headImage);
					file.delete();
					cropFile.delete();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure only a toast is shown, so the local files stay and the stored
					// logo name is unchanged.
					ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(error, getActivity()));
				}
			}, "", file, params);
		}
	}


	private File cropFile;

	private void startCrop(Uri uri, int outputSize) {
		// Uses the system crop intent with a 1:1 aspect ratio and an outputSize-square result.
		// return-data false makes the crop write to EXTRA_OUTPUT instead of returning the bitmap
		// inside the Intent.
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(uri, "image/*");
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", outputSize);
		it.putExtra("outputY", outputSize);
		it.putExtra("return-data", false); // 是否需要数据
		// cropFile gets a new name only when the image directory exists or can be created;
		// otherwise the user is told and no crop starts.
		if (FileUtils.ensureDir(FileUtils.getImageDir())) {
			// Each crop replaces cropFile with a newly named file; the earlier file is not removed
			// here.
			cropFile = new File(FileUtils.getImageDir(), FileUtils.createImageFileName());
		} else {
			ToastUtil.showText(getActivity(), "无法创建图片文件夹");
			return;
		}
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		it.putExtra("noFaceDetection", true); // no face detection
		// Request code 4 routes the result to the crop-finished case in onActivityResult.
		startActivityForResult(it, 4);
	}

	/**
	 * Returns null when the stream cannot be opened or decoded; the IOException is only printed.
	 */
	private Bitmap decodeUri(Uri uri) {

		Bitmap bitmap = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onCheckChanged(View v, boolean status) {
		// The label changes at once, before the server answers the update; a refused update puts
		// the switch and label back to the stored state.
		if (status) {
			statusView.setText("上班");
			updateBusinessState(true);
		} else {
			statusView.setText("休息");
			updateBusinessState(false);
		}
	}

	/**
	 * Sends the action, the shop id and the new state as "true" or "false" to uploadUrl. The
	 * stored user changes only on success, so both revert paths still read the previous state.
	 */
	private void updateBusinessState(final boolean status) {
		Map<String, String> params = new HashMap<>();
		params.put("action", "modifyshopbusinessstate");
		params.put("shopid", user.getShopid());
		params.put("businessstate", status + "");
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// JsonUtils.handleResponse picks onSuccess or onFailure from the reply body.
				JsonUtils.handleResponse(response, new HttpCallback() {
					@Override
					public void onSuccess(JSONObject obj) {
						try {
							String msg = obj.getString("message");
							ToastUtil.showText(getActivity(), msg);
							user.setBusinessstate(status);
							SecureStorage.saveUser(getActivity(), user);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String err) {
						ToastUtil.showText(getActivity(), err);
						// Puts the switch and the label back to the last saved state.
						businessSwitch.setStatus(user.isBusinessstate());
						statusView.setText(user.isBusinessstate() ? "上班" : "休息");
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtil.showText(getActivity(), NetworkErrorMessages.getErrorMessage(volleyError, getActivity()));
				// Same revert as onFailure, for Volley errors where no reply body was handled.
				businessSwitch.setStatus(user.isBusinessstate());
				statusView.setText(user.isBusinessstate() ? "上班" : "休息");
			}
		}, params);
	}

	/**
	 * Glide transformation that cuts a centred square from the image, paints it as a circle and
	 * strokes a ring of borderColor on its edge.
	 */
	class CircleTransformation extends BitmapTransformation {

		private Paint borderPaint;
		private float borderWidth;

		public CircleTransformation(Context context, int borderDpWidth, int borderColor) {
			super(context);
			// Border width in pixels is dp times screen density; for example, 2 dp at density 3.0
			// gives 6 px.
			this.borderWidth = borderDpWidth * Resources.getSystem().getDisplayMetrics().density;
			borderPaint = new Paint();
			borderPaint.setDither(true);
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return applyCircle(pool, toTransform);
		}

		private Bitmap applyCircle(BitmapPool pool, Bitmap source) {
			if (source == null) {
				return null;
			}
			// The square's side is the shorter side minus half the border. For example, a 200x300
			// source with a 6 px border gives 200 - 3 = 197, and then x = 1 and y = 51 centre it.
			int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
			// A pooled bitmap of that size is reused when Glide has one; otherwise a new one is
			// allocated.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			// The shader paints the square's pixels only inside this circle of radius size/2.
			canvas.drawCircle(r, r, r, paint);
			if (borderPaint != null) {
				// The ring is drawn half a stroke width inside the edge, so the whole stroke stays
				// within the bitmap.
				float borderRadius = r - borderWidth / 2;
				canvas.drawCircle(r, r, borderRadius, borderPaint);
			}
			return result;
		}

		@Override
		public String getId() {
			// Glide keys its cache on this id, so every instance counts as the same transformation
			// whatever its border settings.
			return getClass().getName();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes the last crop output, if one was named, when the fragment is destroyed.
		if (cropFile != null)
			cropFile.delete();
	}
}
