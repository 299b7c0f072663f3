package com.sellerio.shop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every screen binds its views in initView or initViews (each calls setContentView itself), then
 * fills them in initData or loadData.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViews();
		initData();
		loadData();
	}

	protected void initView() {
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	protected void loadData() {
	}
}
