/*
 * Shows a fixed about screen with a title and a back button; it has no list data and never starts
 * a download.
 */
package cn.ixtato.activity;

import android.os.Bundle;
import android.view.View;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;

/**
 * 关于页面，静态内容。
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.about);
		setNavBackButton(true);
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_about, null);
	}

	/**
	 * Left empty because the static layout needs no adapter and no service data.
	 */
	@Override
	protected void initializeAdapter() {
	}

	@Override
	protected void onserviceBinded() {
	}
}
