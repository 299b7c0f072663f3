/*
 * Shows the agreement text, read from the agreement.txt asset, in a single TextView, with a back
 * bar that closes the screen.
 */
package com.sellerio.shop.my.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerio.shop.BaseActivity;
import com.sellerio.shop.R;
import com.sellerio.shop.util.FileUtils;

public class AgreementActivity extends BaseActivity {
    private TextView contentView;
    private RelativeLayout backLayout;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_agreement);
        contentView = (TextView) findViewById(R.id.tv_content);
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
        // contentView must already be set by initView. The whole asset goes into the view in one
        // setText call, as FileUtils.readAssetFile returns it.
        contentView.setText(FileUtils.readAssetFile(AgreementActivity.this,"agreement.txt"));
    }
}
