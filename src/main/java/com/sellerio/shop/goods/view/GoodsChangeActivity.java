/*
 * Screen for editing one goods item of the user's shop: it loads the item's details, then the
 * shop's category list, lets the user change name, prices, box count, category, picture and
 * listing state, and saves through HTTP posts to UrlConfig.uploadUrl. Requests run as a chain:
 * categories are fetched only after the detail request succeeds, because matching the saved
 * category reads goodsDetail, and on save the modify request runs first, with the picture upload
 * only after it succeeds. A new picture arrives through onActivityResult, either as a camera or
 * picked image that goes through the system crop activity into cropFile, or as a template image
 * downloaded by DownloadImageTask. Other screens learn of changes through EventBus posts of a
 * one-key map, and a tap outside a focused EditText hides the soft keyboard.
 */
package com.sellerio.shop.goods.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.model.CategoryBean;
import com.sellerio.shop.goods.model.GoodsDetailBean;
import com.sellerio.shop.goods.model.SellingGoodsBean;
import com.sellerio.shop.my.view.ChooseImgPopup;
import com.sellerio.shop.my.view.WheelPopup;
import com.sellerio.shop.net.HttpCallback;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.util.LogUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;
import com.sellerio.shop.view.ConfirmDialog;
import com.sellerio.shop.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field state is filled asynchronously: goodsDetail and the category lists stay null until their
 * requests succeed, so click handlers check for null before using them.
 */
public class GoodsChangeActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView ivGoodsLogo;
	private TextView tvGoodsType;
	private TextView tvGoodsName;
	private TextView tvChange;
	private TextView tvStatus;
	private TextView tvUpDown;
	private EditText edtName;
	private EditText edtPriceSell;
	private EditText edtPriceOrigin;
	private EditText edtPriceCost;
	private EditText edtCount;
	private EditText edtCopyName;
	private TextView tvLeft;
	private TextView tvRight;
	private RelativeLayout rlBack;
	/**
	 * File sent by uploadGoodsImage after a successful save; set by startImageCrop or
	 * DownloadImageTask, and null means the picture is left unchanged.
	 */
	private File cropFile;
	/** The cropFile from before the running crop; a cancelled crop goes back to it. */
	private File oldCropFile;
	/**
	 * Set by a ChooseImgPopup callback and read under request code 1 as the camera's output file.
	 */
	private File chosenImage;
	/**
	 * Null until loadGoodsDetail succeeds; its goodsstate "1" picks the listed branch in every
	 * method that reads it.
	 */
	private GoodsDetailBean goodsDetail;
	/**
	 * Flat list from the server; top-level entries have parent id -1, and the others point at
	 * their top category's id.
	 */
	private List<CategoryBean> allCategories;
	private List<CategoryBean> topCategories;
	/**
	 * Children of the current top category; rebuilt by loadCategories and by each top-wheel pick.
	 */
	private List<CategoryBean> subCategories;
	private CategoryBean selectedTopCategory;
	/**
	 * Saving needs both this and selectedTopCategory non-null.
	 */
	private CategoryBean selectedSubCategory;
	/**
	 * One list shared by both wheels, cleared and refilled before each wheel is shown.
	 */
	private List<String> categoryNames;
	private String goodsId;
	private LinearLayout llCount;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_goods_change);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		tvGoodsType = (TextView) findViewById(R.id.tv_goods_type);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvChange = (TextView) findViewById(R.id.tv_change);
		ivGoodsLogo = (ImageView) findViewById(R.id.iv_goods_logo);
		ivGoodsLogo.setOnClickListener(this);
		tvGoodsType.setOnClickListener(this);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvLeft.setText(ResourceUtil.getString(R.string.save));
		tvLeft.setOnClickListener(this);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setVisibility(View.GONE);
		tvGoodsName.setOnClickListener(this);
		tvChange.setOnClickListener(this);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvUpDown = (TextView) findViewById(R.id.tv_up_down);
		tvUpDown.setOnClickListener(this);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtPriceSell = (EditText) findViewById(R.id.edt_price_sell);
		edtPriceOrigin = (EditText) findViewById(R.id.edt_price_origin);
		edtPriceCost = (EditText) findViewById(R.id.edt_price_cost);
		edtCount = (EditText) findViewById(R.id.edt_count);
		edtCopyName = (EditText) findViewById(R.id.edt_copy_name);
		llCount = (LinearLayout) findViewById(R.id.ll_count);
	}

	@Override
	protected void initData()
	{
		// Industry "3" alone sees the box count row, and submitGoodsChanges sends that field only
		// for the same industry.
		if (SecureStorage.getUser(this).getIndustryid().equals("3"))
		{
			llCount.setVisibility(View.VISIBLE);
		}
		else
		{
			llCount.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		SellingGoodsBean goods = (SellingGoodsBean) intent.getSerializableExtra("data");
		goodsId = intent.getStringExtra("goodsid");
		// Created here, before any click, because both wheel handlers clear it.
		categoryNames = new ArrayList<String>();
		loadGoodsDetail();
	}

	/**
	 * Fetches the goods' properties, fills the form and the listing button from them, then starts
	 * loadCategories; the loading dialog is dismissed on both success and network error.
	 */
	private void loadGoodsDetail()
	{
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "goodsproperty");
		params.put("goodsid", goodsId);
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				loadingDialog.dismiss();
				JsonUtils.handleResponse(response, new HttpCallback()
				{

					@Override
					public void onSuccess(JSONObject data)
					{
						LogUtils.logError(data.toString());
						goodsDetail = JsonUtils.parseObject(data.toString(), GoodsDetailBean.class);
						// State "1" shows the listed text with a red take-down button; any other
						// value shows unlisted with a main-colour put-up button.
						if (goodsDetail.getGoodsstate().equals("1"))
						{
							tvStatus.setText("已上架");
							tvUpDown.setTextColor(ResourceUtil.getColor(R.color.red));
							tvUpDown.setText("下架");
							tvUpDown.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_red_wire_corner));
						}
						else
						{
							tvStatus.setText("未上架");
							tvUpDown.setTextColor(ResourceUtil.getColor(R.color.main_color));
							tvUpDown.setText("上架");
							tvUpDown.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_green_wire_corner));
						}
						edtName.setText(goodsDetail.getGoodsname());
						edtPriceSell.setText(goodsDetail.getGoodsprice());
						edtPriceOrigin.setText(goodsDetail.getOriginalprice());
						// The picture URL is goodsPictureUrl + shop id + "/" + file name, e.g.
						// shop "7" and "a.jpg" give the base followed by "7/a.jpg"; the default
						// image covers loading and failure.
						Glide.with(GoodsChangeActivity.this)
								.load(UrlConfig.goodsPictureUrl + SecureStorage.getUser(GoodsChangeActivity.this).getShopid() + "/"
										+ goodsDetail.getGoodspicture()).placeholder(R.drawable.message_image_default)
								.error(R.drawable.message_image_default).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivGoodsLogo);
						edtPriceCost.setText(goodsDetail.getCostprice());
						edtCopyName.setText(goodsDetail.getGoodsextendname());
						edtCount.setText(goodsDetail.getBoxnumber());
						// Started only here, so the category lookup always has goodsDetail to
						// match against.
						loadCategories();
					}

					@Override
					public void onFailure(String message)
					{
						ToastUtil.showText(GoodsChangeActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingDialog.dismiss();
				ToastUtil.showText(GoodsChangeActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsChangeActivity.this));
			}
		}, params);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_goods_logo:
			// The popup callback only records the file; cropping starts later in onActivityResult.
			final ChooseImgPopup logoPopup = new ChooseImgPopup(this);
			logoPopup.showAtLocation(ivGoodsLogo, Gravity.BOTTOM, 0, 0);
			logoPopup.setCallback(new ChooseImgPopup.ImageCallback()
			{

				@Override
				public void onImageSelected(File file)
				{
					chosenImage = file;
				}
			});
			break;
		case R.id.tv_change:
			ChooseImgPopup changePopup = new ChooseImgPopup(this);
			changePopup.showAtLocation(tvChange, Gravity.BOTTOM, 0, 0);
			changePopup.setCallback(new ChooseImgPopup.ImageCallback()
			{

				@Override
				public void onImageSelected(File file)
				{
					chosenImage = file;
				}
			});
			break;
		case R.id.tv_goods_type:
			// Until the categories have come there is nothing to pick from.
			if (topCategories == null)
			{
				break;
			}
			categoryNames.clear();
			for (int i = 0; i < topCategories.size(); ++i)
			{
				categoryNames.add(topCategories.get(i).getCategoryname());
			}
			WheelPopup topWheel = new WheelPopup(this, categoryNames, 1, "商品分类");
			topWheel.showAtLocation(tvGoodsType, Gravity.BOTTOM, 0, 0);
			topWheel.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener()
			{

				@Override
				public void onSelected(Map<Integer, Integer> selectedIndex)
				{
					// A new top pick rebuilds the children and drops the old subcategory, so
					// saving waits for a fresh subcategory pick.
					GoodsChangeActivity.this.subCategories.clear();
					Integer index = selectedIndex.get(1);
					selectedTopCategory = topCategories.get(index);
					selectedSubCategory = null;
					for (int i = 0; i < allCategories.size(); ++i)
					{
						// E.g. picking top id 12 collects every category whose parent id is 12.
						if (topCategories.get(index).getCategoryid() == allCategories.get(i).getParentcategoryid())
						{
							subCategories.add(allCategories.get(i));
						}
					}
					tvGoodsType.setText(topCategories.get(index).getCategoryname());
					// The subcategory label is cleared to match selectedSubCategory being null.
					tvGoodsName.setText("");
				}
			});
			break;
		case R.id.tv_goods_name:
			// This label is filled only by loadCategories or the top wheel, both after
			// subCategories exists, so non-empty text means the list can be shown.
			if (StringUtil.isEmpty(tvGoodsType.getText().toString()))
			{
				ToastUtil.showText(this, "请选择商品种类");
			}
			else
			{
				categoryNames.clear();
				for (int i = 0; i < subCategories.size(); ++i)
				{
					categoryNames.add(subCategories.get(i).getCategoryname());
				}
				WheelPopup subWheel = new WheelPopup(this, categoryNames, 1, "商品分类");
				subWheel.showAtLocation(tvGoodsType, Gravity.BOTTOM, 0, 0);
				subWheel.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener()
				{

					@Override
					public void onSelected(Map<Integer, Integer> selectedIndex)
					{
						// A top category without subcategories leaves nothing to pick.
						if (subCategories.size() == 0)
						{
							return;
						}
						// The picked position is read under key 1 and indexes subCategories in the
						// order the names were added.
						Integer index = selectedIndex.get(1);
						tvGoodsName.setText(subCategories.get(index).getCategoryname());
						selectedSubCategory = subCategories.get(index);
					}
				});
			}

			break;
		case R.id.tv_left:
			submitGoodsChanges();
			break;
		case R.id.tv_up_down:
			// The button's state comes with the goods' detail.
			if (goodsDetail == null)
			{
				break;
			}
			final ConfirmDialog dialog = new ConfirmDialog(this, 2);
			if (goodsDetail.getGoodsstate().equals("1"))
			{
				dialog.setMessage("确认下架");
			}
			else
			{
				dialog.setMessage("确认上架");
			}
			dialog.setButtonText("确认", "取消");
			dialog.show();
			dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener()
			{

				@Override
				public void onButtonClick(int which)
				{
					switch (which)
					{
					case R.id.my_dialog_ok:
						// A listed item ("1") is taken down with "goodsdownload"; any other state
						// is put up with "bulkuploadgoods".
						if (goodsDetail.getGoodsstate().equals("1"))
						{
							updateGoodsStatus("goodsdownload");
						}
						else
						{
							updateGoodsStatus("bulkuploadgoods");
						}
						break;
					}
					// Runs for every button, so cancelling also closes the dialog.
					dialog.dismiss();
				}
			});
			break;
		}
	}

	private void submitGoodsChanges()
	{
		// Both selections are needed to build categoryid and categorypath below.
		if (selectedTopCategory == null || selectedSubCategory == null)
		{
			ToastUtil.showText(this, "请选择商品分类");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "modifygoods");
		params.put("goodsid", goodsId);

		params.put("goodsname", edtName.getText().toString());
		params.put("goodsextendname", edtCopyName.getText().toString());

		params.put("goodsprice", edtPriceSell.getText().toString());
		params.put("originalprice", edtPriceOrigin.getText().toString());
		params.put("costprice", edtPriceCost.getText().toString());

		// The path has the form topId-topName/subId-subName, e.g. top 12 "A" and sub 34 "B" give
		// "12-A/34-B". Both selected categories are non-null here; loadCategories sets them
		// from the goods' saved category, and the wheels as the user picks.
		String categorypath = selectedTopCategory.getCategoryid() + "-" + selectedTopCategory.getCategoryname() + "/"
				+ selectedSubCategory.getCategoryid() + "-" + selectedSubCategory.getCategoryname();
		params.put("categoryid", selectedSubCategory.getCategoryid() + "");
		params.put("categorypath", categorypath);

		// Other industries always send "0", whatever the hidden field holds.
		if (SecureStorage.getUser(this).getIndustryid().equals("3"))
		{
			params.put("boxnumber", edtCount.getText().toString());
		}
		else
		{
			params.put("boxnumber", "0");
		}
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				JsonUtils.handleResponse(response, new HttpCallback()
				{

					@Override
					public void onSuccess(JSONObject data)
					{
						// A new picture is uploaded only after the text fields were saved;
						// uploadGoodsImage then calls finishWithResult itself.
						if (cropFile != null)
						{
							uploadGoodsImage();
						}
						else
						{
							finishWithResult();
						}

					}

					@Override
					public void onFailure(String message)
					{
						ToastUtil.showText(GoodsChangeActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtil.showText(GoodsChangeActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsChangeActivity.this));
			}
		}, params);
	}

	/**
	 * Tells subscribers which list to refresh: key 0 when goodsstate is "1", key 1 otherwise, read
	 * from the state loaded at start, then closes the screen.
	 */
	private void finishWithResult()
	{
		Map<Serializable, String> refreshMap = new HashMap<Serializable, String>();
		if (goodsDetail.getGoodsstate().equals("1"))
		{
			refreshMap.put(0, "");
		}
		else
		{
			refreshMap.put(1, "");
		}
		EventBus.getDefault().post(refreshMap);
		finish();
	}

	/**
	 * Fetches the shop's categories, splits out the top level, and preselects the goods' saved
	 * subcategory and its parent so an unchanged save still has both.
	 */
	private void loadCategories()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getcategory");
		params.put("shopid", SecureStorage.getUser(this).getShopid());
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				JsonUtils.handleResponse(response, new HttpCallback()
				{

					@Override
					public void onSuccess(JSONObject data)
					{
						try
						{
							// Stays 0 when no category matches the goods' category id, and then no
							// parent is selected and the children list only holds entries with
							// parent id 0.
							int topId = 0;
							JSONArray array = data.getJSONArray("categorylist");
							allCategories = JsonUtils.parseArray(array.toString(), CategoryBean.class);
							topCategories = new ArrayList<CategoryBean>();
							for (int i = 0; i < allCategories.size(); ++i)
							{
								// Parent id -1 marks a top-level category.
								if (-1 == allCategories.get(i).getParentcategoryid())
								{
									topCategories.add(allCategories.get(i));
								}
							}
							for (int i = 0; i < allCategories.size(); ++i)
							{
								// E.g. goods category 34 with parent 12 shows category 34's name,
								// sets topId to 12, and the next loop selects top category 12.
								if (goodsDetail.getCategoryid() == allCategories.get(i).getCategoryid())
								{
									tvGoodsName.setText(allCategories.get(i).getCategoryname());
									topId = allCategories.get(i).getParentcategoryid();
									selectedSubCategory = allCategories.get(i);
									break;
								}
							}
							for (int i = 0; i < topCategories.size(); ++i)
							{
								if (topId == topCategories.get(i).getCategoryid())
								{
									tvGoodsType.setText(topCategories.get(i).getCategoryname());
									selectedTopCategory = topCategories.get(i);
									break;
								}
							}
							// Built last, from the same topId, so the subcategory wheel offers the
							// siblings of the saved category.
							subCategories = new ArrayList<CategoryBean>();
							for (int i = 0; i < allCategories.size(); ++i)
							{
								if (topId == allCategories.get(i).getParentcategoryid())
								{
									subCategories.add(allCategories.get(i));
								}
							}
						}
						catch (JSONException e)
						{
							// A missing "categorylist" leaves the lists as far as they were set,
							// and topCategories may stay null, which the type click checks.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message)
					{
						ToastUtil.showText(GoodsChangeActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtil.showText(GoodsChangeActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsChangeActivity.this));
			}
		}, params);
	}

	@TargetApi(9)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the camera photo written to chosenImage, 2 a picked image Uri, 3 a template
		// choice, 4 the crop started by startImageCrop.
		switch (requestCode)
		{
		case 1:
			// A cancelled camera took no photo.
			if (resultCode == RESULT_OK)
			{
				Uri selectedUri = Uri.fromFile(chosenImage);
				// 150 becomes the crop's output width and height in pixels.
				startImageCrop(selectedUri, 150);
			}
			break;
		case 2:
			if (data != null)
			{
				Uri selectedUri = data.getData();
				startImageCrop(selectedUri, 150);
			}
			break;
		case 3:
			// The template screen reports success with result code 1, not RESULT_OK.
			if (1 == resultCode)
			{
				String imgName = data.getStringExtra("name");
				// The last four characters are cut as the file extension, e.g. "apple.jpg" gives
				// the name "apple".
				edtName.setText(imgName.substring(0, imgName.length() - 4));
				String imgUrl = data.getStringExtra("pic");
				// The download runs off the main thread and ends by pointing cropFile at the
				// downloaded file.
				new DownloadImageTask(this).execute(UrlConfig.goodsTempletPictureUrl + imgUrl);
			}
			break;

		case 4:
			// A cancelled crop wrote nothing: the picture shown before it stays the one saved.
			if (resultCode == RESULT_CANCELED)
			{
				cropFile = oldCropFile;
			}
			else if (data != null)
			{
				// The crop wrote to the file named in startImageCrop, so the preview is decoded
				// from cropFile, not from the result intent.
				Uri imageUri = Uri.fromFile(cropFile);
				Bitmap bitmap = decodeBitmapFromUri(imageUri);
				ivGoodsLogo.setImageBitmap(bitmap);
			}
			break;
		}
	}

	/**
	 * Compresses cropFile, uploads the compressed copy with goods and shop ids in the query
	 * string, and on success deletes both files and finishes with the refresh event.
	 */
	private void uploadGoodsImage()
	{
		if (cropFile != null)
		{
			// 1.首先压缩文件
			final File compressedFile = FileUtils.compressImage(cropFile.getAbsolutePath());

			// 2.上传文件
			Map<String, String> param = new HashMap<String, String>();
			// The id values are concatenated unencoded into the query string, e.g. goods "5" and
			// shop "7" give "?Action=goodspic&type=jpg&goodsid=5&shopid=7".
			HttpHelper.uploadFile(UrlConfig.uploadUrl + "?Action=goodspic&type=jpg&goodsid=" + goodsId + "&shopid="
					+ SecureStorage.getUser(this).getShopid(), new Response.Listener<String>()
			{

				@Override
				public void onResponse(String response)
				{
					// Both files go only after the server answered; on error they stay for another
					// save attempt.
					compressedFile.delete();
					cropFile.delete();
					finishWithResult();
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					// The modify request has already succeeded here, so only the picture change is
					// lost and the screen stays open.
					ToastUtil.showText(GoodsChangeActivity.this, NetworkErrorMessages.getErrorMessage(error,
							GoodsChangeActivity.this));
				}
			}, "", compressedFile, param);
		}
	}

	/**
	 * Launches the system crop activity for a square image of size by size pixels, written as JPEG
	 * to a new file in the image directory that becomes cropFile.
	 */
	private void startImageCrop(Uri uri, int size)
	{
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", size);
		i.putExtra("outputY", size);
		// With return-data false the result comes back only through the EXTRA_OUTPUT file, which
		// case 4 then decodes.
		i.putExtra("return-data", false);
		// If the image directory cannot be made, there is nowhere to crop to.
		oldCropFile = cropFile;
		if (FileUtils.ensureDir(FileUtils.getImageDir()))
		{
			cropFile = new File(FileUtils.getImageDir(), FileUtils.createImageFileName());
		}
		else
		{
			ToastUtil.showText(this, "无法创建图片文件夹");
			return;
		}
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		i.putExtra("noFaceDetection", true);
		// Request code 4 routes the result to the crop branch of onActivityResult.
		startActivityForResult(i, 4);
	}

	/**
	 * Posts a listing change for this goods item; on success both lists are told to refresh and
	 * the screen closes.
	 */
	private void updateGoodsStatus(String action)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		// Taking down sends the id as "goodsid"; putting up sends the same single id as
		// "goodsidlist".
		if (goodsDetail.getGoodsstate().equals("1"))
		{
			params.put("goodsid", goodsId);
		}
		else
		{
			params.put("goodsidlist", goodsId);
		}
		HttpHelper.postJson(UrlConfig.uploadUrl, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				JsonUtils.handleResponse(response, new HttpCallback()
				{

					@Override
					public void onSuccess(JSONObject data)
					{
						// The item moves from one list to the other, so both keys 0 and 1 are
						// posted.
						Map<Serializable, String> listedMap = new HashMap<Serializable, String>();
						listedMap.put(0, "");
						EventBus.getDefault().post(listedMap);
						Map<Serializable, String> unlistedMap = new HashMap<Serializable, String>();
						unlistedMap.put(1, "");
						EventBus.getDefault().post(unlistedMap);
						finish();
					}

					@Override
					public void onFailure(String message)
					{
						ToastUtil.showText(GoodsChangeActivity.this, message);
					}
				});
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtil.showText(GoodsChangeActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsChangeActivity.this));
			}
		}, params);
	}

	// 通过Uri读取图片，生成bitmap
	private Bitmap decodeBitmapFromUri(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			// A missing file yields null, and setImageBitmap(null) then clears the preview.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Whatever file cropFile names is deleted; after an upload it is already gone and
		// File.delete just returns false.
		if (cropFile != null)
		{
			cropFile.delete();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only the start of a touch is checked, so a drag or release never hides the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (shouldHideKeyboard(v, ev))
			{
				hideKeyboard(v.getWindowToken());
			}
		}
		// The event is always passed on, so the touched view still gets it after the keyboard is
		// hidden.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean shouldHideKeyboard(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop =
			{ 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, e.g. an EditText at (20,100) sized 300 by 50 keeps the keyboard
			// for a tap at (200,120) and hides it for (200,400) or the edge (20,120).
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 点击EditText的事件，忽略它。
				return false;
			}
			else
			{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideKeyboard(IBinder token)
	{
		if (token != null)
		{
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Downloads a template picture through Glide in the background and, back on the main thread,
	 * shows it and makes it the file to upload.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, File>
	{
		private final Context context;

		@Override
		protected File doInBackground(String... params)
		{
			return fetchImageFile(params);
		}

		@Override
		protected void onPostExecute(File result)
		{

			// onPostExecute runs on the main thread, so touching the ImageView and cropFile here
			// is allowed.
			showImageFile(result);
		}

		public DownloadImageTask(Context context)
		{
			this.context = context;

		}

		protected File fetchImageFile(String... params)
		{
			String url = params[0];

			File result = null;
			try
			{
				// Target.SIZE_ORIGINAL asks for the original size. get() blocks, which is why
				// this runs in doInBackground. Any failure yields null.
				result = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			}
			catch (Exception e)
			{

			}
			return result;
		}

		protected void showImageFile(File result)
		{
			if (result != null)
			{
				String path = result.getPath();
				// Pointing cropFile at the download makes submitGoodsChanges upload it; a null
				// result leaves the picture and cropFile as they were.
				cropFile = new File(path);
				Bitmap bm = BitmapFactory.decodeFile(path);

				ivGoodsLogo.setImageBitmap(bm);
			}

		}
	}
}
