/*
 * Full-screen popup that lets the user take a photo or pick one from the gallery for MyFragment's
 * head image. Launches go through the fragment's startActivityForResult, with request code 1 for
 * the camera and 2 for the gallery, so results return to that fragment. For the camera, a new file
 * in FileUtils.getUserInfoDir is handed to the HeadImgCallback before the camera starts, so
 * setCallback has to be called before the first camera tap.
 */
package com.sellerio.shop.my.view;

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

/**
 * 描述: 头像选择弹窗
 */

public class ChooseHeadImgPopup extends PopupWindow implements View.OnClickListener {

    /**
     * This is the target of the last camera tap; the camera app is asked through EXTRA_OUTPUT to
     * write the photo here.
     */
    private File imageFile;
    private HeadImgCallback callback;
    private MyFragment host;

    /**
     * initView uses host.getActivity() to inflate the layout and load the show animation, so the
     * fragment must be attached when this constructor runs.
     */
    public ChooseHeadImgPopup(MyFragment host) {
        this.host = host;
        initView();
    }

    /**
     * The platform-style constructors leave host null and do not call initView, so no content or
     * listeners are set up.
     */
    public ChooseHeadImgPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseHeadImgPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        View view = ResourceUtil.inflateView(host.getActivity(),R.layout.popup_choose_pic_head);
        setContentView(view);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // The popup fills the screen over a translucent backdrop and is focusable, so it takes key
        // and touch input while shown.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setFocusable(true);
        setOutsideTouchable(true);
        Animation animation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.choose_img_popshow);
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
                // imageFile is assigned only if the directory exists or can be made. Otherwise the
                // user is told, and the popup stays open without starting the camera.
                if (FileUtils.ensureDir(FileUtils.getUserInfoDir())) {
                    imageFile = new File(FileUtils.getUserInfoDir(), FileUtils.createImageFileName());
                } else {
                    ToastUtil.showText(host.getActivity(), "无法创建图片文件夹");
                    return;
                }
                // The callback receives the file before the camera opens, so it already holds the
                // path when request code 1 comes back.
                callback.onImageSelected(imageFile);
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                take.putExtra("camerasensortype", 2);//启动调用前后摄像头
                take.putExtra("autofocus", true);//自动对焦
                take.putExtra("fullScreen", false);//全屏
                take.putExtra("showActionIcons", false);
                take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                host.startActivityForResult(take, 1);
                break;
            case R.id.tv_gallery:
                // No file is made for the gallery; the chosen image arrives as the result data for
                // request code 2.
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                host.startActivityForResult(pick, 2);
                break;
        }
        // Every click but that camera tap dismisses the popup after starting any intent, including
        // cancel and ids not handled above.
        dismiss();
    }

    public void setCallback(HeadImgCallback callback) {
        this.callback = callback;
    }

    public interface HeadImgCallback {
        void onImageSelected(File file);
    }
}
