/*
 * Opens the camera as soon as the screen is created and again on the scan button, asking for the
 * camera permission first when it is missing. The returned picture goes through decode. A barcode
 * ends the activity with its result, while no barcode shows a toast and keeps the screen open so
 * the user can retry or type the number.
 */
package com.sellerio.shop.util.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.home.view.FillTrackActivity;
import com.sellerio.shop.util.ToastUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描快递单号: asks the camera for a picture (MediaStore.ACTION_IMAGE_CAPTURE), decodes the
 * barcode in it with zxing and returns result code 1 with "result" and the caller's "orderid".
 * The manual-entry control hands the caller's extras on to FillTrackActivity instead.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Serves as both the permission request code and the camera request code; onActivityResult
	 * does not check it, as the camera is the only thing started for a result.
	 */
	private static final int REQUEST_PICTURE = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_capture);
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_scan).setOnClickListener(this);
		findViewById(R.id.tv_manual).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		takePicture();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_scan:
				takePicture();
				break;
			case R.id.tv_manual:
				Intent intent = new Intent(this, FillTrackActivity.class);
				// Copies every extra of the starting intent, orderid included; finish then removes
				// this screen from the back stack.
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
				break;
		}
	}

	private void takePicture() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PICTURE);
			return;
		}
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied permission leaves the screen as it is, and the scan button asks again.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		// Without an output file the camera returns a small bitmap under the "data" extra, and
		// that bitmap is what gets decoded.
		String code = decode((Bitmap) data.getExtras().get("data"));
		if (code == null) {
			ToastUtil.showText(this, getString(R.string.capture_not_found));
			return;
		}
		Intent result = new Intent();
		result.putExtra("result", code);
		result.putExtra("orderid", getIntent().getStringExtra("orderid"));
		setResult(1, result);
		finish();
	}

	/** The text of the barcode in the picture, or null when none is found. */
	static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with width as the stride; RGBLuminanceSource turns
		// these into grey levels and HybridBinarizer into black and white.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// TRY_HARDER trades speed for a better chance on a blurred or small picture.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
