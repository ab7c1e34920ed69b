/*
 * Shows every category from CategoryData in a grid wrapped by PullSearch, whose pull-down header
 * holds a search field. Tapping the field opens SearchActivity, tapping a cell opens
 * SubCategoryActivity with that category's id and name, and a button opens PhraseActivity. A
 * footer below the grid appears only when the last cell is visible. The header is collapsed on
 * each resume and after the field and cell taps.
 */
package com.lanrevia.tie_cn_en_lite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.PullSearch;
import com.lanrevia.Utils.Utils;
import com.lanrevia.tie_cn_en_lite.database.model.CategoryData;
import com.lanrevia.tie_cn_kr_lite.R;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

	private GridView catGridView;
	private EditText searchText;
	private PullSearch containerSearch;
	private ArrayList<CategoryData> itemList = new ArrayList<CategoryData>();
	private GridViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, container,
				false);

		catGridView = (GridView) view.findViewById(R.id.cat_gridview);

		View searchView = inflater.inflate(R.layout.header_search, container,
				false);
		searchText = (EditText) searchView.findViewById(R.id.header_search_text);
		// Not focusable, so a tap fires the click listener instead of opening the keyboard; typing
		// happens in SearchActivity.
		searchText.setFocusable(false);
		searchText.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SearchActivity.class);
						startActivity(intent);
						
						containerSearch.setStateHide();
					}
				});

		// setGridView takes the grid out of its parent in this layout and adds it again under the
		// header, and then setHeader inserts the search view. setStateHide runs before the
		// listener is set, so it notifies no one.
		containerSearch = (PullSearch) view.findViewById(R.id.search_container);
		containerSearch.setGridView(catGridView);
		containerSearch.setStateHide();
		containerSearch.setHeader(searchView);
		
		final RelativeLayout layoutAllAppsWrapper = (RelativeLayout) view.findViewById(R.id.layoutAllAppsWrapper);
		float scale = getResources().getDisplayMetrics().density;
		// 50 dp rounded to pixels, e.g. density 1.5 gives 75.5, then 75.
		final int dpAsPixels = (int) (50*scale + 0.5f);
		catGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
	            // True when the last cell is visible, and also for an empty grid, where 0 + 0 ==
	            // 0; the footer is shown and the grid gets 50 dp of bottom padding.
	            if (firstVisibleItem + visibleItemCount == totalItemCount) {
	            	layoutAllAppsWrapper.setVisibility(View.VISIBLE);
	            	catGridView.setPadding(0, 0, 0, dpAsPixels);
	              	
	            } else {
	            	// Acts only while the footer is not yet gone, so the padding is not reset on
	            	// every scroll callback; the top padding of 12 is raw pixels, not dp.
	            	if(layoutAllAppsWrapper.getVisibility() != View.GONE) {
	            		layoutAllAppsWrapper.setVisibility(View.GONE);
	            		catGridView.setPadding(0, 12, 0, 0);
	            	}
	            }
	        }

	    });
		
		Button btnAllSentences = (Button) view.findViewById(R.id.btn_all_sentences);
		btnAllSentences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PhraseActivity.class);
                startActivity(intent);
            }
        });

		setOnPullListener();
		// Fills itemList before the adapter is built, so the first getCount sees every row.
		getItemCat();
		
		adapter = new GridViewAdapter();

		catGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						SubCategoryActivity.class);
				// The position indexes itemList directly; the id argument is always 0, from
				// getItemId.
				intent.putExtra(Constant.CATEGORY, itemList.get(position).getId());
				intent.putExtra(Constant.CATEGORY_NAME, itemList.get(position).getName());
				startActivity(intent);
				containerSearch.setStateHide();
			}
		});

		catGridView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onResume() {
		Utils.Log("Category Fragment onResume");
		// Collapses a header left open, e.g. when returning from another screen.
		if (containerSearch != null) {
			Utils.Log("onResume changeState HIDE");
			containerSearch.setStateHide();
		}
		super.onResume();
	}

	private void setOnPullListener() {
		containerSearch
				.setOnChangeStateListener(new PullSearch.OnChangeStateListener() {

					@Override
					public void onChangeState(PullSearch container, int state) {
						// Only STATE_SHOW is logged; other states do nothing.
						switch (state) {
						case PullSearch.STATE_SHOW:
							Utils.Log("STATE_SHOW");
							break;
						}
					}

				});
	}

	/**
	 * Clears first so a repeated call does not duplicate rows, then copies each row that findAll
	 * returns.
	 */
	private void getItemCat() {
		itemList.clear();

		ArrayList<CategoryData> catList = CategoryData
				.findAll(CategoryData.class);
		for (int i = 0; i < catList.size(); i++) {
			itemList.add(catList.get(i));
		}

	}

	private class GridViewAdapter extends BaseAdapter {
		/**
		 * Read when the adapter is built, so the fragment must already be attached to an activity.
		 */
		LayoutInflater inflater = getActivity().getLayoutInflater();

		public int getCount() {

			if (itemList != null) {
				return itemList.size();
			} else {
				return 0;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryData objectItem = (CategoryData) getItem(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.category_item, parent,
						false);

				viewHolder.textTitle = (TextView) convertView
						.findViewById(R.id.category_item_title);

				viewHolder.imageCategory = (ImageView) convertView
						.findViewById(R.id.category_item_img);

				convertView.setTag(viewHolder);
			} else {
				// A recycled row reuses the holder stored in its tag and skips findViewById.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textTitle.setText(objectItem.getName());
			
			// The drawable name is the image file name up to its last dot, e.g. "food.png" gives
			// "food"; the name must contain a dot, and an unknown name yields id 0 from
			// getIdentifier.
			viewHolder.imageCategory
				.setImageResource(getResources()
						.getIdentifier(
								objectItem.getImage().substring(0,
										objectItem.getImage().lastIndexOf(".")),
								"drawable",
								getActivity().getPackageName()));

			return convertView;
		}

		class ViewHolder {
			TextView textTitle;
			ImageView imageCategory;
		}
	}

}
