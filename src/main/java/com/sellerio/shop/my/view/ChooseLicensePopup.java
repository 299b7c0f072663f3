/*
 * Full-screen popup for taking or picking a license image for an Activity, using the same layout
 * as the head image popup. The camera path makes a file in FileUtils.getImageDir, hands it to the
 * LicenseCallback and starts the camera with request code 1; the gallery uses request code 2. Both
 * results reach the Activity's onActivityResult, and the callback must be set before a camera tap.
 */
package com.sellerio.shop.my.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.ToastUtil;

import java.io.File;

public class ChooseLicensePopup extends PopupWindow implements View.OnClickListener {

    private File imageFile;
    private LicenseCallback callback;
    private Activity activity;

    /**
     * This constructor runs initView to inflate and wire the popup. The other constructors skip
     * that and leave activity null.
     */
    public ChooseLicensePopup(Activity activity) {
        this.activity = activity;
        initView();
    }

    public ChooseLicensePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseLicensePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        // popup_choose_pic_head provides the camera, gallery and cancel ids wired below.
        View view = ResourceUtil.inflateView(activity,R.layout.popup_choose_pic_head);
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);
        setOutsideTouchable(true);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.choose_img_popshow);
        view.startAnimation(animation);

        TextView photographBtn = (TextView) view.findViewById(R.id.tv_camera);
        TextView selectPictureBtn = (TextView) view.findViewById(R.id.tv_gallery);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        photographBtn.setOnClickListener(this);
        selectPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                // Photos go to the same image directory as ChooseImgPopup. If the directory can't
                // be made, the user is told and the camera is not started.
                if (FileUtils.ensureDir(FileUtils.getImageDir())) {
                    imageFile = new File(FileUtils.getImageDir(), FileUtils.createImageFileName());
                } else {
                    ToastUtil.showText(activity, "无法创建图片文件夹");
                    // break is used here rather than return, so after the toast control reaches
                    // dismiss and the popup closes, unlike ChooseImgPopup.
                    break;
                }
                // The callback gets the file before the camera writes to it, so it can load the
                // photo once request code 1 returns.
                callback.onImageSelected(imageFile);
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                take.putExtra("camerasensortype", 2);//启动调用前后摄像头
                take.putExtra("autofocus", true);//自动对焦
                take.putExtra("fullScreen", false);//全屏
                take.putExtra("showActionIcons", false);
                take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                activity.startActivityForResult(take, 1);
                break;
            case R.id.tv_gallery:
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(pick, 2);
                break;
        }
        // Every path reaches this line, so cancel and a failed directory check both close the
        // popup.
        dismiss();
    }

    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    public interface LicenseCallback {
        void onImageSelected(File file);
    }
}
