/*
 * Share sheet that posts one web link to WeChat Moments, WeChat friends, QQ friends or Qzone. The
 * link is the download page, with the launcher icon as thumbnail and a title and "@"-prefixed
 * description from string resources. initData builds the ShareAction and the media once, and each
 * tap sets the platform on that same ShareAction and shares. onActivityResult forwards results to
 * UMShareAPI, and every finish, cancel included, plays the pophidden exit animation.
 */
package com.sellerio.shop.my.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.config.UrlConfig;
import com.sellerio.shop.util.ResourceUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareActivity extends BaseActivity implements View.OnClickListener, UMShareListener {

    private TextView wxCircleText;
    private TextView wxFriendText;
    private TextView qqFriendText;
    private TextView qqZoneText;
    private TextView cancelText;
    private ShareAction shareAction;
    private UMWeb shareMedia;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);
        wxCircleText = (TextView) findViewById(R.id.tv_wx_circle);
        wxFriendText = (TextView) findViewById(R.id.tv_wx_friend);
        qqFriendText = (TextView) findViewById(R.id.tv_qq_friend);
        qqZoneText = (TextView) findViewById(R.id.tv_qq_zone);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        wxCircleText.setOnClickListener(this);
        wxFriendText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        qqFriendText.setOnClickListener(this);
        qqZoneText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        shareAction = new ShareAction(this);
        UMImage image = new UMImage(this, R.drawable.ic_launcher);
        // The image serves as its own thumbnail.
        image.setThumb(image);
        shareMedia = new UMWeb(UrlConfig.downloadPageUrl);
        shareMedia.setTitle(ResourceUtil.getString(R.string.share_title));//标题
        shareMedia.setThumb(image);//缩略图
        shareMedia.setDescription("@" + ResourceUtil.getString(R.string.share_content));//描述
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wx_circle://微信朋友圈
                // The same ShareAction is reused, so each tap sets the platform again before
                // sharing, with this activity receiving the callbacks.
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareMedia).setCallback(this).share();
                break;
            case R.id.tv_wx_friend://微信好友
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(shareMedia).setCallback(this).share();
                break;
            case R.id.tv_qq_friend://QQ好友
                shareAction.setPlatform(SHARE_MEDIA.QQ).withMedia(shareMedia).setCallback(this).share();
                break;
            case R.id.tv_qq_zone://QQZONE
                shareAction.setPlatform(SHARE_MEDIA.QZONE).withMedia(shareMedia).setCallback(this).share();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void finish() {
        super.finish();
        // 0 gives the screen coming back no enter animation, so only this screen's exit is
        // animated.
        overridePendingTransition(0, R.anim.pophidden_anim);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the share SDK can finish handling what a platform's app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
