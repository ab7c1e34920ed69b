/*
 * Reuses SearchActivity's screen setup for its phrase list and adapter, then swaps in its own
 * layout. The list is handed to a PullSearch container whose header holds a search box. Tapping
 * that box opens SearchActivity instead of taking typing, and shuts the header again. The intent's
 * extras pick the rows: with a sub-category and a category, the matching phrases, and the
 * sub-category name as the title. Without extras, the rows come from findBySource. The static
 * isSwipping flag is shared with PullSearch, and the tests reset it before each run.
 */
package com.lanrevia.tie_cn_en_lite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.PullSearch;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;

/**
 * Lists the phrases of a sub-category, or all free phrases when started without extras. The rows
 * play and go to favorites as SearchActivity's do; the list sits under a pull-down search header.
 */
public class PhraseActivity extends SearchActivity {

	/**
	 * True while a phrase row is being swiped, so that PullSearch does not open its header then.
	 */
	public static boolean isSwipping = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SearchActivity's swipe list moves into this screen's pull container.
		SwipeListView swipeListView = (SwipeListView) findViewById(R.id.search_swipe_list);
		// The list has to be fetched before this call, because afterwards findViewById searches
		// the new layout.
		setContentView(R.layout.phrase_activity);

		TextView textActionbar = (TextView) findViewById(R.id.sub_cat_action_text);
		findViewById(R.id.sub_cat_action_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhraseActivity.this, MainActivity.class);
				// REORDER_TO_FRONT brings the MainActivity that already exists forward instead of
				// stacking a new one, and finish drops this screen from the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});

		final PullSearch containerSearch = (PullSearch) findViewById(R.id.phrase_container);
		View header = getLayoutInflater().inflate(R.layout.header_search, null);
		EditText searchText = (EditText) header.findViewById(R.id.header_search_text);
		// Without focus, a tap never raises the keyboard here; it only reaches the click listener.
		searchText.setFocusable(false);
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhraseActivity.this, SearchActivity.class));
				// Shut now, so that the header is closed when the user comes back from the search
				// screen.
				containerSearch.setStateHide();
			}
		});
		containerSearch.setSwipeListView(swipeListView);
		containerSearch.setStateHide();
		containerSearch.setHeader(header);

		// The adapter is the PackageAdapter that SearchActivity attached to the list; its datas
		// list is what the rows show.
		PackageAdapter adapter = (PackageAdapter) swipeListView.getAdapter();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the title keeps whatever text the layout gives it.
			textActionbar.setText(extras.getString(Constant.SUB_CAT_NAME));
			adapter.datas.addAll(PhraseData.findBySubCatAndCat(extras.getInt(Constant.SUB_CATEGORY),
					extras.getInt(Constant.CATEGORY)));
		} else {
			adapter.datas.addAll(PhraseData.findBySource(""));
		}
		// The rows were added to the list directly, so the ListView only redraws them after this
		// notification.
		adapter.notifyDataSetChanged();
	}
}
