package com.sellerio.shop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every screen binds its views in initView (which calls setContentView itself), then fills them in
 * initData.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	protected void initView() {
	}

	protected void initData() {
	}
}
