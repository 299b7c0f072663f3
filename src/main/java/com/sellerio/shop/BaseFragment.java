/*
 * Wraps each tab page's content in a FrameLayout and lays a centred ProgressBar over it, visible
 * from the start. onCreateView builds the content first, and onActivityCreated then calls
 * initData. A subclass can therefore load data once its views exist and call hideLoading when it
 * is done.
 */
package com.sellerio.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A tab page: its content from createContentView, under a spinner that shows until hideLoading;
 * initData runs once the content is there.
 */
public abstract class BaseFragment extends Fragment {

	private View loadingView;

	public abstract View createContentView();

	protected abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.addView(createContentView());
		// Added after the content, so it is drawn on top of it.
		loadingView = new ProgressBar(getActivity());
		root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public void showLoading() {
		// Still null before onCreateView, so a call made that early does nothing.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
