/*
 * Lets a shop user supply an identity card picture and a business licence picture, each taken with
 * the camera or picked from the album, cropped to 16:9 and then uploaded. A tap on a picture or
 * its prompt sets pickType to 0 (identity card) or 1 (licence). If no picture of that kind is
 * stored yet, the tap also opens the chooser popup, whose callback keeps the camera target file.
 * onActivityResult sends a camera or album picture to startCrop, which writes the crop into a
 * fresh file, and the crop result then shows that file. Submit uploads each cropped file, and each
 * upload's response stores the returned picture name in the saved user.
 */
package com.sellerio.shop.my.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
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
import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.my.model.User;
import com.sellerio.shop.net.HttpHelper;
import com.sellerio.shop.net.NetworkErrorMessages;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.SecureStorage;
import com.sellerio.shop.util.StringUtil;
import com.sellerio.shop.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SellerCertificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitText;
    private TextView idCardExample;
    private TextView licenseExample;

    private LinearLayout identificationLayout;
    private LinearLayout licenseLayout;

    private ImageView identificationImage;
    private ImageView licenseImage;

    /**
     * Cropped picture of each kind. startCrop sets it before the crop runs and the crop result
     * shows it; a non-null value means submit will upload that kind.
     */
    private File identificationFile;
    private File licenseFile;

    /**
     * Kind that the current pick, crop and result belong to: 0 for identity card, 1 for licence.
     * It stays -1 until a picture or prompt is tapped, and while it is -1 onActivityResult and
     * startCrop touch neither kind.
     */
    private int pickType = -1;
    private User user;

    /**
     * Files handed over by the chooser popup callback; the request code 1 result crops from the
     * one that matches pickType.
     */
    private File pendingIdentificationFile;
    private File pendingLicenseFile;

    /**
     * The cropped file of the kind being cropped as it was before startCrop replaced it (null if
     * none), given back when the crop is cancelled.
     */
    private File fileBeforeCrop;

    private RelativeLayout identificationContainer;
    private RelativeLayout licenseContainer;

    private RelativeLayout backLayout;
    /**
     * Source picture that startCrop hands to the crop activity: the pending camera file or the
     * album URI.
     */
    private Uri imageUri;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_seller_certification);
        licenseImage = (ImageView) findViewById(R.id.iv_license);
        identificationImage = (ImageView) findViewById(R.id.iv_identification);
        identificationLayout = (LinearLayout) findViewById(R.id.ll_identification);
        licenseLayout = (LinearLayout) findViewById(R.id.ll_license);
        idCardExample = (TextView) findViewById(R.id.tv_example);
        licenseExample = (TextView) findViewById(R.id.tv_example2);
        idCardExample.setOnClickListener(this);
        submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        licenseExample.setOnClickListener(this);
        identificationLayout.setOnClickListener(this);
        licenseLayout.setOnClickListener(this);
        licenseImage.setOnClickListener(this);
        identificationImage.setOnClickListener(this);
        identificationContainer = (RelativeLayout) findViewById(R.id.rl_identification);
        licenseContainer = (RelativeLayout) findViewById(R.id.rl_license);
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
        user = SecureStorage.getUser(this);
        // A stored picture name means that kind is already certified. The picture is loaded from
        // certificateUrl + shop id + "/" + name, so shop id "12" and name "a.jpg" give
        // certificateUrl followed by "12/a.jpg", and the prompt layout is hidden.
        if (!StringUtil.isEmpty(user.getIdentitycardpicture())) {
            Glide.with(this)
                    .load(UrlConfig.certificateUrl + user.getShopid() + "/" +
                            user.getIdentitycardpicture())
                    .placeholder(R.drawable.message_image_default)
                    .error(R.drawable.message_image_default)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(identificationImage);
            identificationLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(user.getBusinesslicencepicture())) {
            Glide.with(this)
                    .load(UrlConfig.certificateUrl + user.getShopid() + "/" +
                            user.getBusinesslicencepicture())
                    .placeholder(R.drawable.message_image_default)
                    .error(R.drawable.message_image_default)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(licenseImage);
            licenseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Submit does anything only while at least one kind has no stored picture; with
                // both stored the tap is ignored.
                if (StringUtil.isEmpty(user.getIdentitycardpicture()) ||
                        StringUtil.isEmpty(user.getBusinesslicencepicture())) {
                    // Only kinds with a cropped file are uploaded; with neither picked the user is
                    // told nothing changed.
                    if (identificationFile == null && licenseFile == null) {
                        ToastUtil.showText(this, ResourceUtil.getString(R.string.img_no_change));
                        return;
                    }
                    if (identificationFile != null) {
                        uploadPicture(0);
                    }
                    if (licenseFile != null) {
                        uploadPicture(1);
                    }
                    // finish runs as soon as the uploads are started, without waiting for their
                    // responses.
                    finish();
                }
                break;
            case R.id.tv_example:
                ImageDialog imageDialog = new ImageDialog(this, R.drawable.idcard);
                imageDialog.show();
                break;
            case R.id.iv_identification:
                // If this kind already has a stored picture, only pickType changes and no popup
                // opens, so a stored picture cannot be replaced from here.
                pickType = 0;
                if (StringUtil.isEmpty(user.getIdentitycardpicture())) {
                    ChooseLicensePopup chooseLicensePopup =
                            new ChooseLicensePopup(this);
                    chooseLicensePopup.showAtLocation(identificationImage,
                            Gravity.BOTTOM, 0, 0);
                    chooseLicensePopup.setCallback(new ChooseLicensePopup.LicenseCallback() {
                        @Override
                        public void onImageSelected(File file) {
                            pendingIdentificationFile = file;
                        }
                    });
                }


                break;
            case R.id.ll_identification:
                // Same handling as a tap on the identity card picture.
                pickType = 0;
                if (StringUtil.isEmpty(user.getIdentitycardpicture())) {
                    ChooseLicensePopup chooseLicensePopup =
                            new ChooseLicensePopup(this);
                    chooseLicensePopup.showAtLocation(identificationLayout,
                            Gravity.BOTTOM, 0, 0);
                    chooseLicensePopup.setCallback(new ChooseLicensePopup.LicenseCallback() {
                        @Override
                        public void onImageSelected(File file) {
                            pendingIdentificationFile = file;
                        }
                    });
                }
                break;
            case R.id.tv_example2:
                ImageDialog licenseDialog = new ImageDialog(this, R.drawable.business);
                licenseDialog.show();
                break;
            case R.id.iv_license:
                // Licence counterpart of the identity card tap, keeping the popup's file in
                // pendingLicenseFile.
                pickType = 1;
                if (StringUtil.isEmpty(user.getBusinesslicencepicture())) {
                    ChooseLicensePopup chooseLicensePopup =
                            new ChooseLicensePopup(this);
                    chooseLicensePopup.showAtLocation(licenseImage, Gravity.BOTTOM, 0, 0);
                    chooseLicensePopup.setCallback(new ChooseLicensePopup.LicenseCallback() {
                        @Override
                        public void onImageSelected(File file) {
                            pendingLicenseFile = file;
                        }
                    });
                }
                break;
            case R.id.ll_license:
                pickType = 1;
                if (StringUtil.isEmpty(user.getBusinesslicencepicture())) {
                    ChooseLicensePopup chooseLicensePopup =
                            new ChooseLicensePopup(this);
                    chooseLicensePopup.showAtLocation(identificationLayout,
                            Gravity.BOTTOM, 0, 0);
                    chooseLicensePopup.setCallback(new ChooseLicensePopup.LicenseCallback() {
                        @Override
                        public void onImageSelected(File file) {
                            pendingLicenseFile = file;
                        }
                    });
                }
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo taken with the camera
            case 1:
                // A cancelled camera wrote no picture, so nothing is cropped.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The camera wrote into the pending file of the current kind, so that file becomes
                // the crop source.
                if (pickType == 0) {
                    imageUri = Uri.fromFile(pendingIdentificationFile);
                } else if (1 == pickType) {
                    imageUri = Uri.fromFile(pendingLicenseFile);
                }
                startCrop(800);
                break;
            // picture chosen from the album
            case 2:
                // A null intent means nothing was picked, so no crop starts.
                if (data != null) {
                    imageUri = data.getData();
                    startCrop(800);
                }
                break;
            // cropped picture
            case 4:
                // A cancelled crop wrote nothing, so the kind keeps the file it had before.
                if (resultCode == RESULT_CANCELED) {
                    if (pickType == 0) {
                        identificationFile = fileBeforeCrop;
                    } else if (1 == pickType) {
                        licenseFile = fileBeforeCrop;
                    }
                } else if (data != null) {
                    // The crop was asked for no returned data, so the picture is read back from
                    // the file passed as EXTRA_OUTPUT. Hiding the prompt layout then lets the
                    // picture show.
                    if (pickType == 0) {
                        Bitmap bitmap = decodeBitmap(Uri.fromFile(identificationFile));
                        identificationImage.setImageBitmap(bitmap);
                        identificationLayout.setVisibility(View.GONE);
                    } else if (1 == pickType) {
                        Bitmap bitmap = decodeBitmap(Uri.fromFile(licenseFile));
                        licenseImage.setImageBitmap(bitmap);
                        licenseLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * code selects the kind: 0 for identity card, and any other value builds the licence URL. The
     * cropped file of that kind must be non-null, as submit checks before calling. It is
     * compressed into a separate file, and that file is the one sent.
     */
    private void uploadPicture(final int code) {
        File file = null;
        if (code == 0) {
            file = FileUtils.compressImage(identificationFile.getAbsolutePath());
        } else if (1 == code) {
            file = FileUtils.compressImage(licenseFile.getAbsolutePath());
        }
        Map<String, String> params = new HashMap<String, String>();
        String url = null;
        // The two URLs differ only in their action; shop id "12" ends either of them with
        // "&shopuserid=12".
        if (code == 0) {
            url = UrlConfig.uploadUrl
                    + "?action=modifyshopidentitycardpicture&type=jpg&shopuserid=" +
                    user.getShopid();
        } else {
            url = UrlConfig.uploadUrl
                    + "?action=modifyshopbusinesslicencepicture&type=jpg&shopuserid=" +
                    user.getShopid();
        }
        final File uploadedFile = file;
        HttpHelper.uploadFile(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The stored user is read afresh instead of using the field, so when both kinds
                // are uploaded the later response keeps the name saved by the earlier one.
                User user = SecureStorage.getUser(SellerCertificationActivity.this);
                if (code == 0) {
                    // The response body is kept as the picture name that initData later appends to
                    // the certificate URL.
                    user.setIdentitycardpicture(s);
                    // After success both the cropped file and its compressed copy are deleted. On
                    // error only a toast shows, and both files stay.
                    identificationFile.delete();
                } else if (1 == code) {
                    user.setBusinesslicencepicture(s);
                    licenseFile.delete();
                }
                SecureStorage.saveUser(SellerCertificationActivity.this, user);
                uploadedFile.delete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showText(SellerCertificationActivity.this,
                        NetworkErrorMessages.getErrorMessage(volleyError,
                                SellerCertificationActivity.this));
            }
        }, "", file, params);
    }

    private void startCrop(int width) {
        // A 16:9 aspect with an 800 x 450 output keeps the same ratio, since 800 / 16 * 9 = 450.
        // return-data false makes the crop write to EXTRA_OUTPUT instead of returning the bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 450);
        intent.putExtra("return-data", false);
        // Each crop gets a fresh file in the image directory. If the directory cannot be created,
        // the user is told and no crop starts.
        if (pickType == 0) {
            // The old file is remembered before it is replaced, so a cancelled crop can restore
            // it; the replaced file itself is not deleted here.
            fileBeforeCrop = identificationFile;
            if (FileUtils.ensureDir(FileUtils.getImageDir())) {
                identificationFile = new File(FileUtils.getImageDir(),
                        FileUtils.createImageFileName());
            } else {
                ToastUtil.showText(this, "无法创建图片文件夹");
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(identificationFile));
        } else if (1 == pickType) {
            fileBeforeCrop = licenseFile;
            if (FileUtils.ensureDir(FileUtils.getImageDir())) {
                licenseFile = new File(FileUtils.getImageDir(),
                        FileUtils.createImageFileName());
            } else {
                ToastUtil.showText(this, "无法创建图片文件夹");
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(licenseFile));
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The result comes back as request code 4 in onActivityResult.
        startActivityForResult(intent, 4);
    }

    /**
     * Returns null when the URI cannot be opened or read, or when BitmapFactory cannot decode the
     * stream. try-with-resources closes the stream either way.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any cropped files still held. After a successful upload they are already gone,
        // and delete just returns false.
        if (identificationFile != null) {
            identificationFile.delete();
        }
        if (licenseFile != null) {
            licenseFile.delete();
        }
    }
}
