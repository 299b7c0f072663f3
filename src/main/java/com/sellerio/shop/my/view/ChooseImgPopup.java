/*
 * Full-screen popup that offers an Activity three image sources: the camera, the gallery, or
 * GoodsPicActivity. Each option starts an activity for result on that Activity with request code
 * 1, 2 or 3, after which the popup closes. A camera tap first makes a new file in
 * FileUtils.getImageDir and passes it to the ImageCallback, which must be set before that tap.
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
import com.sellerio.shop.goods.view.GoodsPicActivity;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.util.ToastUtil;

import java.io.File;

/**
 * 描述: 图片选择弹窗
 */

public class ChooseImgPopup extends PopupWindow implements View.OnClickListener {

    /**
     * This is the photo target of the last camera tap. It stays null if the image directory could
     * never be made, and then the camera is not started.
     */
    private File imageFile;
    private ImageCallback callback;
    private Activity activity;

    /**
     * Only this constructor inflates the content and wires the buttons. The two platform
     * constructors leave activity null and build nothing.
     */
    public ChooseImgPopup(Activity activity) {
        this.activity = activity;
        initView();
    }

    public ChooseImgPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseImgPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        View view = ResourceUtil.inflateView(activity, R.layout.popup_choose_pic);
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // Full-screen size and a translucent background make the popup cover the whole window.
        // setFocusable lets it receive input while it is shown.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);
        setOutsideTouchable(true);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.choose_img_popshow);
        view.startAnimation(animation);

        TextView photographBtn = (TextView) view.findViewById(R.id.tv_camera);
        TextView selectPictureBtn = (TextView) view.findViewById(R.id.tv_gallery);
        // Unlike the head image and license popups, this layout has a fourth button, for network
        // pictures.
        TextView netBtn = (TextView) view.findViewById(R.id.tv_net_pic);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        photographBtn.setOnClickListener(this);
        selectPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        netBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                if (FileUtils.ensureDir(FileUtils.getImageDir())) {
                    // The file is created in the image directory only when ensureDir succeeds.
                    // Otherwise there is nowhere to put the photo, and the popup stays open.
                    imageFile = new File(FileUtils.getImageDir(), FileUtils.createImageFileName());
                } else {
                    ToastUtil.showText(activity, "无法创建图片文件夹");
                    return;
                }
                // This runs before the camera starts, so the caller holds the path when request
                // code 1 returns. It runs even if the user then backs out of the camera.
                callback.onImageSelected(imageFile);
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                take.putExtra("camerasensortype", 2);//启动调用前后摄像头
                take.putExtra("autofocus", true);//自动对焦
                take.putExtra("fullScreen", false);//全屏
                take.putExtra("showActionIcons", false);
                // EXTRA_OUTPUT with a file Uri asks the camera app to save the full-size photo to
                // imageFile instead of returning a small bitmap in the result.
                take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                activity.startActivityForResult(take, 1);
                break;
            case R.id.tv_gallery:
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(pick, 2);
                break;
            case R.id.tv_net_pic:
                // GoodsPicActivity's choice comes back to the Activity as request code 3; this
                // popup does not read it.
                activity.startActivityForResult(new Intent(activity,GoodsPicActivity.class),3);
                break;
        }
        // Every tap reaches this line except a failed directory check, which returned early above.
        // That includes cancel.
        dismiss();
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public interface ImageCallback {
        void onImageSelected(File file);
    }
}
