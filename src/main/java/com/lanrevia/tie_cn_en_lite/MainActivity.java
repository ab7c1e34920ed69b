/*
 * Builds the start screen. The category and favorite buttons each put a new fragment into
 * main_container, replacing the one shown, and the about button starts AboutActivity. The first
 * creation opens on the categories. FavoriteFragment calls back through the CategoryButtonManager
 * methods to turn the category button off and on again, which is why that button is kept in a
 * field while the other two are only wired once.
 */
package com.lanrevia.tie_cn_en_lite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.lanrevia.tie_cn_kr_lite.R;

/**
 * The start: the category, favorite and about buttons over the container of the shown tab.
 */
public class MainActivity extends FragmentActivity implements FavoriteFragment.CategoryButtonManager {

	/**
	 * Kept after onCreate so that disableCategoryButton and enableCategoryButton can reach it at
	 * any later time.
	 */
	private Button btnCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnCategory = (Button) findViewById(R.id.btn_category);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(new CategoryFragment());
			}
		});
		findViewById(R.id.btn_favorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(new FavoriteFragment());
			}
		});
		findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
			}
		});

		// Only on a first creation. After a recreation the fragment manager restores the fragment
		// it held, and adding another here would replace it with a fresh categories tab.
		if (savedInstanceState == null) {
			showFragment(new CategoryFragment());
		}
	}

	/**
	 * replace removes whatever fragment the container holds, and every click passes a new
	 * instance, so a reopened tab is rebuilt from its data. The commit runs later on the main
	 * thread, not before this method returns.
	 */
	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
	}

	@Override
	public void disableCategoryButton() {
		btnCategory.setEnabled(false);
	}

	@Override
	public void enableCategoryButton() {
		btnCategory.setEnabled(true);
	}
}
