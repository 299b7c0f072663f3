/*
 * Screen that creates a new goods item: the user fills in a name, prices, an optional box count
 * and a two-level category, may attach a square picture, and submits with one of two buttons that
 * set the state code sent. Categories come from one getcategory request and are split into
 * top-level entries and the subcategories of the chosen parent; the last choices are restored from
 * SecureStorage. Submitting posts addgoods first. If a picture is waiting in cropfile, it is then
 * uploaded under the returned goodsid before resetForm clears the form and broadcasts the result
 * over EventBus. Pictures arrive through onActivityResult request codes: camera and gallery
 * results go to the crop screen, whose result (code 4) becomes cropfile, while code 3 fills in the
 * name and downloads a template picture instead.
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
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.goods.model.CategoryBean;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAddActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_goods_type, tv_goods_name, tv_change;
    private EditText edt_name, edt_price_sell, edt_price_origin, edt_price_cost, edt_count, edt_copy_name;
    private ImageView iv_goods_logo;
    /**
     * Camera target set by the image popup's callback; request code 1 crops this file once the
     * camera returns OK.
     */
    private File file;
    /**
     * Picture waiting for upload, either the crop output or a downloaded template picture; it is
     * cleared after a successful upload and deleted in onDestroy.
     */
    private File cropfile;
    /** The cropfile from before the running crop; a cancelled crop goes back to it. */
    private File oldcropfile;
    /**
     * Server message from addgoods, kept so that resetForm can show it after any picture upload
     * that comes in between.
     */
    private String backMsg;
    private TextView tv_left, tv_right;
    private LinearLayout ll_count;
    /**
     * All categories from the last getcategory reply; mlistParent holds those whose parent id is
     * -1, and mlistSub holds those whose parent is categoryBeanParent.
     */
    private List<CategoryBean> mlist;
    /**
     * Current top category; addgoods reads it together with categoryBeanSub to build categoryid
     * and categorypath.
     */
    private CategoryBean categoryBeanParent;
    private CategoryBean categoryBeanSub;
    private List<CategoryBean> mlistParent;
    private List<CategoryBean> mlistSub;
    /**
     * Shared scratch list of names handed to each WheelPopup; it is cleared and refilled before
     * every popup.
     */
    private List<String> categoryNamelist;
    private LinearLayout ll_parent;
    /**
     * State code sent with addgoods: -1 from tv_left and 1 from tv_right. resetForm also uses it
     * to choose the EventBus key.
     */
    private int goodstate = 0;

    /**
     * Binds the layout's views and routes every clickable one except ll_parent to onClick;
     * ll_parent gets its own empty listener instead.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_add);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_goods_type = (TextView) findViewById(R.id.tv_goods_type);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_change = (TextView) findViewById(R.id.tv_change);
        iv_goods_logo = (ImageView) findViewById(R.id.iv_goods_logo);
        iv_goods_logo.setOnClickListener(this);
        tv_goods_type.setOnClickListener(this);
        tv_goods_name.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_price_sell = (EditText) findViewById(R.id.edt_price_sell);
        edt_price_origin = (EditText) findViewById(R.id.edt_price_origin);
        edt_price_cost = (EditText) findViewById(R.id.edt_price_cost);
        edt_count = (EditText) findViewById(R.id.edt_count);
        edt_copy_name = (EditText) findViewById(R.id.edt_copy_name);
        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the background
            }
        });
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

    }

    /**
     * Shows the box count row only for industry id "3", the same test that addgoods and resetForm
     * repeat. It then starts the category request with empty lists so that getCategory can fill
     * them.
     */
    @Override
    protected void initData() {
        if (SecureStorage.getUser(GoodsAddActivity.this).getIndustryid().equals("3")) {
            ll_count.setVisibility(View.VISIBLE);
        } else {
            ll_count.setVisibility(View.GONE);
        }
        SellingGoodsBean sellingGoodsBean = (SellingGoodsBean) getIntent().getSerializableExtra("data");
        mlistParent = new ArrayList<>();
        categoryNamelist = new ArrayList<>();
        getCategory();
    }

    /**
     * Dispatches on view id. The two picture views open the same popup, and the two submit buttons
     * differ only in the goodstate they set before calling addgoods.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_goods_logo:
                final ChooseImgPopup logoPopup = new ChooseImgPopup(GoodsAddActivity.this);
                logoPopup.showAtLocation(iv_goods_logo, Gravity.BOTTOM, 0, 0);
                // The popup hands back a file, which is only stored here; request code 1 in
                // onActivityResult later crops it.
                logoPopup.setCallback(new ChooseImgPopup.ImageCallback() {
                    @Override
                    public void onImageSelected(File imageFile) {
                        file = imageFile;

                    }
                });
                break;
            case R.id.tv_change:
                ChooseImgPopup changePopup = new ChooseImgPopup(GoodsAddActivity.this);
                changePopup.showAtLocation(tv_change, Gravity.BOTTOM, 0, 0);
                changePopup.setCallback(new ChooseImgPopup.ImageCallback() {
                    @Override
                    public void onImageSelected(File imageFile) {
                        file = imageFile;
                    }
                });
                break;
            case R.id.tv_goods_type:
                // An empty parent list means getCategory has not succeeded yet, so this click
                // retries the request instead of opening the wheel.
                if (mlistParent.size() <= 0) {
                    getCategory();
                } else {
                    categoryNamelist.clear();
                    for (int i = 0; i < mlistParent.size(); i++) {
                        categoryNamelist.add(mlistParent.get(i).getCategoryname());
                    }
                    WheelPopup popup = new WheelPopup(GoodsAddActivity.this, categoryNamelist, 1, "商品分类");
                    popup.showAtLocation(tv_goods_type, Gravity.BOTTOM, 0, 0);
                    popup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                        @Override
                        public void onSelected(Map<Integer, Integer> selected) {
                            // mlistSub exists at this point: mlistParent gains entries only in
                            // getCategory's success path, which also creates mlistSub, and this
                            // branch runs only when mlistParent is non-empty.
                            mlistSub.clear();
                            // The chosen row index is read from key 1 of the selection map, so
                            // choosing the third parent gives index 2.
                            Integer positionParent = selected.get(1);
                            categoryBeanParent = mlistParent.get(positionParent);
                            // Saved so that getCategory starts the next visit to this screen with
                            // this parent preselected.
                            SecureStorage.saveGoodsCategory(GoodsAddActivity.this, categoryBeanParent);

                            for (int i = 0; i < mlist.size(); i++) {
                                if (mlistParent.get(positionParent).getCategoryid() == mlist.get(i).getParentcategoryid()) {
                                    mlistSub.add(mlist.get(i));
                                }
                            }
                            tv_goods_type.setText(mlistParent.get(positionParent).getCategoryname());
                            // The old subcategory belongs to the previous parent, so its name is
                            // cleared, and addgoods refuses to submit until a new one is picked.
                            tv_goods_name.setText("");
                        }
                    });
                }
                break;
            case R.id.tv_goods_name:
                // The type field stays empty until a parent is picked or restored from storage, so
                // subcategories are offered only after that.
                if (StringUtil.isEmpty(tv_goods_type.getText().toString())) {
                    ToastUtil.showText(GoodsAddActivity.this, "请选择商品种类");
                    break;
                }
                categoryNamelist.clear();
                for (int i = 0; i < mlistSub.size(); i++) {
                    categoryNamelist.add(mlistSub.get(i).getCategoryname());
                }
                WheelPopup popup = new WheelPopup(GoodsAddActivity.this, categoryNamelist, 1, "商品分类");
                popup.showAtLocation(tv_goods_type, Gravity.BOTTOM, 0, 0);
                popup.setOnWheelSelectListener(new WheelPopup.OnWheelSelectListener() {
                    @Override
                    public void onSelected(Map<Integer, Integer> selected) {
                        // A top category without subcategories leaves nothing to pick.
                        if (mlistSub.size() == 0) {
                            return;
                        }
                        Integer positionSub = selected.get(1);
                        tv_goods_name.setText(mlistSub.get(positionSub).getCategoryname());
                        categoryBeanSub = mlistSub.get(positionSub);
                        // Remembered for the next visit; getCategory restores it only if its
                        // parent id still matches the restored parent.
                        SecureStorage.saveGoodsName(GoodsAddActivity.this, categoryBeanSub);
                    }
                });
                break;
            case R.id.tv_left:
                goodstate = -1;
                addgoods();
                break;
            case R.id.tv_right:
                goodstate = 1;
                addgoods();
                break;
        }
    }

    /**
     * Requests the shop's category list. On success it rebuilds mlist, appends the top-level
     * entries to mlistParent, and chooses a default parent and subcategory. It runs from initData
     * and later only while mlistParent is empty, so the appending never duplicates entries.
     */
    private void getCategory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getcategory");
        params.put("shopid", SecureStorage.getUser(GoodsAddActivity.this).getShopid());
        HttpHelper.postJson(UrlConfig.uploadUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonUtils.handleResponse(response, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                JSONArray category = null;
                                try {
                                    // A missing categorylist key throws JSONException, which is
                                    // only printed, and the lists stay as they were.
                                    category = data.getJSONArray("categorylist");
                                    mlist = JsonUtils.parseArray(category.toString(), CategoryBean.class);

                                    for (int i = 0; i < mlist.size(); i++) {
                                        // -1 marks a top-level category; any other value is the id
                                        // of its parent.
                                        if (-1 == mlist.get(i).getParentcategoryid()) {
                                            mlistParent.add(mlist.get(i));
                                        }
                                    }
                                    //默认分类
                                    CategoryBean goodsCategory = SecureStorage.getGoodsCategory(GoodsAddActivity.this);
                                    // A saved parent is also shown in tv_goods_type. The fallback
                                    // to the first parent sets the bean but leaves the field
                                    // empty, so the user must still pick a type before choosing a
                                    // subcategory.
                                    if (goodsCategory != null) {
                                        categoryBeanParent = goodsCategory;
                                        tv_goods_type.setText(categoryBeanParent.getCategoryname());
                                    } else if (mlistParent.size() > 0) {
                                        categoryBeanParent = mlistParent.get(0);
                                    }

                                    mlistSub = new ArrayList<CategoryBean>();
                                    for (int j = 0; j < mlist.size(); j++) {
                                        if (categoryBeanParent.getCategoryid() == mlist.get(j).getParentcategoryid()) {
                                            mlistSub.add(mlist.get(j));
                                        }
                                    }
                                    //默认商品名
                                    CategoryBean goodsName = SecureStorage.getGoodsName(GoodsAddActivity.this);
                                    // Same rule as the parent: a saved subcategory of that parent
                                    // is shown, otherwise the first entry is selected and the field
                                    // is left empty.
                                    if (goodsName != null && goodsName.getParentcategoryid() == categoryBeanParent.getCategoryid()) {
                                        categoryBeanSub = goodsName;
                                        tv_goods_name.setText(categoryBeanSub.getCategoryname());
                                    } else if (mlistSub.size() > 0) {
                                        categoryBeanSub = mlistSub.get(0);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.showText(GoodsAddActivity.this, msg);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network-level errors are turned into a message by NetworkErrorMessages,
                        // and nothing is retried automatically.
                        ToastUtil.showText(GoodsAddActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsAddActivity.this));
                    }
                }, params);
    }

    /**
     * Routes picture results by request code: 1 crops the camera file, 2 crops the gallery pick, 3
     * applies a chosen template and 4 shows the finished crop. Both crop calls ask for a 150 by
     * 150 square.
     */
    @Override
    @TargetApi(9)
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // A cancelled camera took no photo.
                if (resultCode == RESULT_OK) {
                    Uri imageuri = Uri.fromFile(file);
                    cropImage(imageuri, 150);
                }
                break;
            case 2:
                if (intent != null) {
                    Uri uri = intent.getData();
                    cropImage(uri, 150);
                }
                break;
            case 3:
                // Code 3 counts as success only with result code 1, not RESULT_OK.
                if (1 == resultCode) {
                    String name = intent.getStringExtra("name");
                    // Drops the last four characters, so a name of Tea.jpg gives Tea; the name
                    // must have at least four characters or substring throws.
                    name = name.substring(0, name.length() - 4);
                    edt_name.setText(name);
                    String pic = intent.getStringExtra("pic");
                    // The template picture is fetched off the UI thread and, once loaded, becomes
                    // cropfile without going through the crop screen.
                    new PicDownloadTask(this).execute(UrlConfig.goodsTempletPictureUrl + pic);
                }

                break;
            case 4:
                // A cancelled crop wrote nothing: the picture shown before it stays the one saved.
                if (resultCode == RESULT_CANCELED) {
                    cropfile = oldcropfile;
                } else if (intent != null) {
                    // The crop screen writes to cropfile through EXTRA_OUTPUT instead of returning
                    // data, so the preview is decoded from that file.
                    Uri uri = Uri.fromFile(cropfile);
                    Bitmap bitmap = decodeUri(uri);
                    iv_goods_logo.setImageBitmap(bitmap);
                }
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadGoodsPic(String goodsid) {
        // Uploads a compressed copy of cropfile under the goodsid from addgoods. Without cropfile
        // it does nothing, and then the form is not reset either.
        if (cropfile != null) {
            final File compressImage = FileUtils.compressImage(cropfile.getAbsolutePath());
            String url = UrlConfig.uploadUrl  + "?Action=goodspic&type=jpg&goodsid=" + goodsid + "&shopid=" + SecureStorage.getUser(GoodsAddActivity.this).getShopid();
            HashMap<String, String> params = new HashMap<String, String>();
            HttpHelper.uploadFile(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Both files are removed and cropfile is cleared only after a successful
                    // upload, so onDestroy does not touch it again; cropfile may be the file that
                    // PicDownloadTask obtained.
                    compressImage.delete();
                    cropfile.delete();
                    cropfile = null;
                    resetForm();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the item already exists without its picture; cropfile is kept and
                    // the form is not reset.
                    ToastUtil.showText(GoodsAddActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsAddActivity.this));
                }
            }, "", compressImage, params);
        }
    }

    /**
     * Starts the system crop activity for a 1:1 crop scaled to width by width pixels. It writes a
     * JPEG to a new file in the image directory and expects the result under request code 4.
     */
    private void cropImage(Uri uri, int width) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", width);
        intent.putExtra("return-data", false);
        // If the image directory cannot be created, there is nowhere to crop to.
        oldcropfile = cropfile;
        if (FileUtils.ensureDir(FileUtils.getImageDir())) {
            cropfile = new File(FileUtils.getImageDir(), FileUtils.createImageFileName());
        } else {
            ToastUtil.showText(this, "无法创建图片文件夹");
            return;
        }
        uri = Uri.fromFile(cropfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Code 4 must match the case in onActivityResult that restores oldcropfile when the crop
        // is cancelled.
        startActivityForResult(intent, 4);
    }

    /**
     * 商品添加
     */
    private void addgoods() {
        // Name, selling price, original price and both category fields are required; cost price
        // and the extended name may be empty.
        if (StringUtil.isEmpty(edt_name.getText().toString())
                || StringUtil.isEmpty(edt_price_sell.getText().toString())
                || StringUtil.isEmpty(edt_price_origin.getText().toString())
                || StringUtil.isEmpty(tv_goods_type.getText().toString())
                || StringUtil.isEmpty(tv_goods_name.getText().toString())) {
            ToastUtil.showText(this, ResourceUtil.getString(R.string.goods_detail_tip));
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "addgoods");
            params.put("goodsname", edt_name.getText().toString());
            params.put("goodsextendname", edt_copy_name.getText().toString());
            params.put("goodsprice", edt_price_sell.getText().toString());
            params.put("originalprice", edt_price_origin.getText().toString());
            params.put("costprice", edt_price_cost.getText().toString());
            // tv_goods_name only ever gets text together with categoryBeanSub, so after the check
            // above categoryBeanSub matches the subcategory shown.
            params.put("categoryid", categoryBeanSub.getCategoryid() + "");
            // For example, parent 12 named Food and subcategory 34 named Tea give 12-Food/34-Tea.
            params.put("categorypath", categoryBeanParent.getCategoryid() + "-" + categoryBeanParent.getCategoryname() + "/" + categoryBeanSub.getCategoryid() + "-" + categoryBeanSub.getCategoryname());
            if (SecureStorage.getUser(GoodsAddActivity.this).getIndustryid().equals("3")) {
                params.put("boxnumber", edt_count.getText().toString());
            } else {
                // Industries other than "3" have no box count field, so a fixed 0 is sent.
                params.put("boxnumber", "0");
            }
            params.put("goodsstate", goodstate + "");
            params.put("shopid", SecureStorage.getUser(GoodsAddActivity.this).getShopid());
            HttpHelper.postJson(UrlConfig.uploadUrl,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.logError(response.toString());
                            JsonUtils.handleResponse(response, new HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    try {
                                        // A reply without goodsid or message throws JSONException,
                                        // which is only printed: no upload and no reset follow.
                                        String goodsid = data.getString("goodsid");

                                        backMsg = data.getString("message");

                                        // With a pending picture, the reset waits until the upload
                                        // finishes; otherwise it happens now.
                                        if (cropfile != null) {
                                            uploadGoodsPic(goodsid);
                                        } else {
                                            resetForm();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ToastUtil.showText(GoodsAddActivity.this, msg);
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showText(GoodsAddActivity.this, NetworkErrorMessages.getErrorMessage(error, GoodsAddActivity.this));
                        }
                    }, params);
        }
    }

    /**
     * Announces the added item over EventBus and clears the input fields and the picture preview,
     * keeping the category choices for the next item.
     */
    private void resetForm() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        // The map carries only its key: 0 after tv_right (state 1) and 1 after tv_left (state -1).
        if (1 == goodstate) {
            map.put(0, "");
        } else {
            map.put(1, "");
        }
        de.greenrobot.event.EventBus.getDefault().post(map);
        ToastUtil.showText(GoodsAddActivity.this, backMsg);
        edt_name.setText("");
        edt_price_sell.setText("");
        edt_price_origin.setText("");
        edt_price_cost.setText("");
        edt_copy_name.setText("");
        iv_goods_logo.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_add_goodspic));

        if (SecureStorage.getUser(GoodsAddActivity.this).getIndustryid().equals("3")) {
            edt_count.setText("");
        }
    }

    /**
     * Returns null when the file cannot be opened, which leaves the preview empty instead of
     * failing.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Deletes a picture that was cropped or downloaded but never uploaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != cropfile)
            cropfile.delete();
    }

    /**
     * On each touch-down outside the focused EditText, hides the soft keyboard, then always passes
     * the event on so the touch still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideInput(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in window coordinates. A field
     * at left 40, top 300, 200 wide and 50 high keeps the keyboard for a touch at (100, 320) and
     * hides it for (100, 400). Edges count as outside, and a null or non-EditText focus never
     * hides it.
     */
    private boolean shouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a window token; HIDE_NOT_ALWAYS leaves a keyboard open that the user
     * opened explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Downloads one template picture at original size through Glide on a background thread. Back
     * on the UI thread, it makes that picture the pending cropfile and shows it.
     */
    private class PicDownloadTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public PicDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            return downloadPicture(params);
        }

        @Override
        protected void onPostExecute(File result) {
            showPicture(result);
        }

        /**
         * Only the first URL is used. future.get blocks, which is allowed here because
         * doInBackground runs off the UI thread, and any failure yields null.
         */
        protected File downloadPicture(String... urls) {
            String firstUrl = urls[0];
            File file = null;
            try {
                FutureTarget<File> future = Glide.with(context).load(firstUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                file = future.get();
            } catch (Exception e) {
            }
            return file;
        }

        /**
         * A null result, from any download error, changes nothing. Otherwise the downloaded file
         * itself, not a copy, becomes cropfile, and oldcropfile is left as it was.
         */
        protected void showPicture(File file) {
            if (file != null) {
                final String filePath = file.getPath();
                cropfile = new File(filePath);
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                iv_goods_logo.setImageBitmap(myBitmap);
            }
        }

    }
}
