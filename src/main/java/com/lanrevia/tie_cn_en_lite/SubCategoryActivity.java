/*
 * Lists the sub-categories of the category passed in the intent extras and, on a tap, either opens
 * the phrases or offers the full version. Only sub-categories 1 and 2 of category 1 open
 * PhraseActivity. Every other row shows a lock, and tapping it brings up a dialog that opens the
 * store page, first through a market link and then through a web link if no app handles the market
 * link. A PullSearch container wraps the list with a search header, whose field opens
 * SearchActivity when clicked instead of taking input. The home icon returns to MainActivity and
 * finishes this screen.
 */
package com.lanrevia.tie_cn_en_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.PullSearch;
import com.lanrevia.Utils.Utils;
import com.lanrevia.tie_cn_en_lite.database.model.SubCategoryData;
import com.lanrevia.tie_cn_kr_lite.R;

import java.util.ArrayList;

public class SubCategoryActivity extends Activity {
	private Context context;
	private ListView subCatListView;
	private PullSearch containerSearch;
	private EditText searchText;
	/**
	 * Read from the extras. If there are none, it stays 0 and getSubCat is skipped, so the list is
	 * empty.
	 */
	private int categoryID;
	/**
	 * Filled once by getSubCat before the adapter is attached; the adapter and the click listener
	 * both read it directly by position.
	 */
	private ArrayList<SubCategoryData> itemList = new ArrayList<SubCategoryData>();
	private ListViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_category_activity);
		context = this;
		subCatListView = (ListView) findViewById(R.id.sub_cat_list);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		subCatListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		subCatListView.setDividerHeight(4);

		TextView textActionbar = (TextView) findViewById(R.id.sub_cat_action_text);
		ImageView imgHome = (ImageView) findViewById(R.id.sub_cat_action_home);
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity forward rather than starting a
				// new one, and finish removes this screen from the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		/*
		 * header view that contains the search EditText
		 */
		View header = inflater.inflate(R.layout.header_search, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(layoutParams);

		searchText = (EditText) header.findViewById(R.id.header_search_text);
		// Because the field is not focusable, a tap reaches the click listener instead of starting
		// text entry here.
		searchText.setFocusable(false);
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
				containerSearch.setStateHide();

			}
		});
		containerSearch = (PullSearch) findViewById(R.id.sub_cat_container);
		containerSearch.setListView(subCatListView);
		containerSearch.setStateHide();
		containerSearch.setHeader(header);
		setOnPullListener();

		adapter = new ListViewAdapter();

		// Without extras, no category is loaded and the title keeps its text from the layout.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			categoryID = extras.getInt(Constant.CATEGORY);
			textActionbar.setText(extras.getString(Constant.CATEGORY_NAME));
			getSubCat(categoryID);
		}
		subCatListView.setAdapter(adapter);
		subCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// This test must match the lock rule in getView, or a row would look locked yet
				// open, or the reverse. For example, category 1 with id 2 opens the phrases, while
				// category 1 with id 3, or category 2 with id 1, shows the dialog.
				if (categoryID == 1 && (itemList.get(position).getId() == 1
						|| itemList.get(position).getId() == 2)) {
					Intent intent = new Intent(context, PhraseActivity.class);
					// The sub-category id, its name and the category are passed to PhraseActivity
					// as extras.
					intent.putExtra(Constant.SUB_CATEGORY, itemList.get(position).getId());
					intent.putExtra(Constant.SUB_CAT_NAME, itemList.get(position).getName());
					intent.putExtra(Constant.CATEGORY, categoryID);
					startActivity(intent);
				}
				else{
					// The dialog is not cancelable, so only Yes or No closes it.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
			 
						// set title
						alertDialogBuilder.setTitle("Get full version");
			 
						// set dialog message
						alertDialogBuilder
							.setMessage("Do you want to get full version?")
							.setCancelable(false)
							.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// if this button is clicked, go to play store
									// to download full version
									
									Intent marketIntent = new Intent(
												Intent.ACTION_VIEW);
										// The market link is tried first; if no app can handle it,
										// the ActivityNotFoundException switches the same intent
										// to the web page.
										try {
											marketIntent
													.setData(Uri
															.parse("market://details?id=com.example.phrasebook_full"));
											startActivity(marketIntent);
										} catch (ActivityNotFoundException e) {
											marketIntent
													.setData(Uri
															.parse("http://play.google.com/store/apps/details?id=com.example.phrasebook_full"));
											startActivity(marketIntent);
										}
									
								}
							  })
							.setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// if this button is clicked, just close
									// the dialog box and do nothing
									dialog.cancel();
								}
							});
			 
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();
			 
							// show it
							alertDialog.show();
				}
			}
		});
	}

	private void setOnPullListener() {
		containerSearch
				.setOnChangeStateListener(new PullSearch.OnChangeStateListener() {
					@Override
					public void onChangeState(PullSearch container, int state) {
						switch (state) {
						// In STATE_DRAG_DOWN nothing happens once the header height divided by 4
						// exceeds 40. For example, a height of 200 gives 50 and returns. States other
						// than STATE_DRAG_DOWN and STATE_SHOW also return. The only other effect is
						// the log.
						case PullSearch.STATE_DRAG_DOWN:
							if (container.getCurrentHeaderHeight() / 4 > 40)
								return;
							break;
						case PullSearch.STATE_SHOW:
							break;
						default:
							return;
						}
						Utils.Log("show");
					}

				});
	}

	/**
	 * Appends every sub-category found for the id without clearing itemList first; onCreate calls
	 * it once.
	 */
	private void getSubCat(int mainCategory) {
		ArrayList<SubCategoryData> subCatList = SubCategoryData
				.findByCategoryID(mainCategory);
		for (int i = 0; i < subCatList.size(); i++) {
			itemList.add(subCatList.get(i));
		}
	}

	/*
	 * plain list view adapter to display the sub-category items
	 */
	private class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ListViewAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return (itemList != null) ? itemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handling uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubCategoryData objectItem = (SubCategoryData) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Utils.Log(categoryID + "," + objectItem.getId());
			// only the first two sub-categories of category 1 are unlocked
			ImageView imgLock = (ImageView) convertView.findViewById(R.id.text_item_lock);
			if (!(categoryID == 1 && (objectItem.getId() == 1 || objectItem.getId() == 2))) {
				imgLock.setVisibility(View.VISIBLE);
			} else {
				// A recycled row may still show the lock of a locked one.
				imgLock.setVisibility(View.GONE);
			}
			holder.textName.setText(objectItem.getName());

			return convertView;
		}

		class ViewHolder {
			TextView textName;
		}

	}

}
