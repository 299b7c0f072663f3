/*
 * Shows an about screen with the app version, a link that opens AgreementActivity, and a back bar
 * that closes the screen. initView finds and wires the views, and initData then fills in the
 * version text.
 */
package com.sellerio.shop.my.view;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.util.DeviceInfo;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView agreementView, versionView;
    private RelativeLayout backLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        versionView = (TextView) findViewById(R.id.tv_version);
        agreementView.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // This relies on versionView having been found in initView. The text is the word version,
        // a space, then whatever DeviceInfo.getAppVersion returns for the argument 1.
        versionView.setText("version "+DeviceInfo.getAppVersion(1));
    }

    @Override
    public void onClick(View view) {
        // Only the agreement link routes through this listener, because the back bar has its own
        // anonymous listener.
        switch (view.getId()){
            case R.id.tv_agreement:
                startActivity(new Intent(AboutActivity.this,AgreementActivity.class));
                break;
        }
    }
}
