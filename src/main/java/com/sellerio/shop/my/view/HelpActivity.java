/*
 * Shows a help page of collapsible sections plus contact actions. One click listener switches on
 * the view id: header rows toggle their detail block or, for the "new" row, a tip icon; either
 * phone text opens a confirmation dialog that places a call; the email text opens a mail-app
 * chooser. Calling needs the CALL_PHONE runtime permission, which is requested from inside the
 * dialog when missing.
 */
package com.sellerio.shop.my.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.util.ResourceUtil;
import com.sellerio.shop.view.ConfirmDialog;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout deliverLayout;
    private RelativeLayout picLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout newLayout;

    private LinearLayout contactDetail;
    private LinearLayout activityDetail;
    private LinearLayout deliveryDetail;
    private LinearLayout picDetail;
    private LinearLayout incomeDetail;

    private ImageView newTipIcon;

    private TextView telText;
    private TextView telText2;
    private TextView emailText;

    /**
     * The back row gets its own listener; every other clickable view shares the activity's
     * onClick.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_help);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact);
        contactLayout.setOnClickListener(this);
        activityLayout = (RelativeLayout) findViewById(R.id.rl_activity);
        activityLayout.setOnClickListener(this);
        newLayout = (RelativeLayout) findViewById(R.id.rl_new);
        newLayout.setOnClickListener(this);
        deliverLayout = (RelativeLayout) findViewById(R.id.rl_deliver);
        deliverLayout.setOnClickListener(this);
        picLayout = (RelativeLayout) findViewById(R.id.rl_pic);
        picLayout.setOnClickListener(this);
        incomeLayout = (RelativeLayout) findViewById(R.id.rl_income);
        incomeLayout.setOnClickListener(this);

        contactDetail = (LinearLayout) findViewById(R.id.ll_contact);
        activityDetail = (LinearLayout) findViewById(R.id.ll_act);
        deliveryDetail = (LinearLayout) findViewById(R.id.ll_delivery);
        picDetail = (LinearLayout) findViewById(R.id.ll_pic);
        incomeDetail = (LinearLayout) findViewById(R.id.ll_income);
        newTipIcon = (ImageView) findViewById(R.id.iv_tip_new);

        telText = (TextView) findViewById(R.id.tv_tel);
        telText2 = (TextView) findViewById(R.id.tv_tel2);
        telText.setOnClickListener(this);
        telText2.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_email);
        emailText.setOnClickListener(this);


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_contact:
                // Each toggle turns a visible view GONE and any other state VISIBLE, so a row tap
                // alternately expands and collapses its section.
                contactDetail.setVisibility(contactDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_new:
                // This row toggles the tip icon instead of a detail block.
                newTipIcon.setVisibility(newTipIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_activity:
                activityDetail.setVisibility(activityDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_deliver:
                deliveryDetail.setVisibility(deliveryDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_pic:
                picDetail.setVisibility(picDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_income:
                incomeDetail.setVisibility(incomeDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            // Both phone texts open the same dialog, which dials the single number written in it.
            case R.id.tv_tel:
                showCallDialog();
                break;
            case R.id.tv_tel2:
                showCallDialog();
                break;
            case R.id.tv_email:
                // ACTION_SENDTO with a bare mailto: URI keeps the chooser to mail apps; the
                // recipient goes in EXTRA_EMAIL, which takes a String array.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:"));
                String[] address = {ResourceUtil.getString(R.string.email)};
                data.putExtra(Intent.EXTRA_EMAIL, address);
                startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
                break;
            default:
                break;
        }
    }

    /**
     * The listener receives the id of the clicked button; only the ok id places a call, and any
     * other id falls through to the final dismiss.
     */
    private void showCallDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, 2);
        dialog.setMessage("确定拨打电话：400 000 0000");
        dialog.setButtonText("确定", "取消");
        dialog.setOnDialogButtonListener(new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(int which) {
                switch (which) {
                    case R.id.my_dialog_ok:
                        // ACTION_CALL dials at once without the dialer screen, which is why the
                        // CALL_PHONE check below is needed.
                        Uri uri = Uri.parse("tel:" + "400 000 0000");
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        // Without the permission it is asked for, and the dialog stays open so
                        // that the user confirms again once it is granted.
                        if (ActivityCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // The permission result is reported to the activity with request code
                            // 1.
                            ActivityCompat.requestPermissions(HelpActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return;
                        }
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
                // Closes the dialog for the cancel button and any other non-ok id.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
