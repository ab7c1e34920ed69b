/*
 * Shows the saved favorite groups in a drag-sort list. The user can reorder groups with a
 * long-press drag, fling a row right to rename it or left to delete it, and pull the list down to
 * add a group. The list contents live in itemList, which the adapter shares by reference, and
 * changes to it are followed by notifyDataSetChanged. Releasing a pulled header sets isNewGroup;
 * while it is set, row 0 is a name field and clicks, drops and fling actions do nothing but
 * redraw. onResume reloads the groups from the store, so what persists is whatever each row
 * committed.
 */
package com.lanrevia.tie_cn_en_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.PullCreateContainerView;
import com.lanrevia.Utils.Utils;
import com.lanrevia.tie_cn_en_lite.database.model.FavoriteData;
import com.lanrevia.tie_cn_en_lite.view.EditTextBackEvent;
import com.lanrevia.tie_cn_kr_lite.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

	/**
	 * The adapter holds this same list object, so edits here change what the list shows once
	 * notifyDataSetChanged runs. While isNewGroup is true, row 0 is a FavoriteData that has not
	 * been committed yet.
	 */
	private ArrayList<Object> itemList = new ArrayList<Object>();
	private ListViewAdapter adapter;
	private PullCreateContainerView mContainerView;
	private DragSortListView favorListView;
	private DragSortController mController;
	private TextView textHeader;
	/**
	 * Set when a pulled header is released. Cleared when Enter is pressed in row 0's name field or
	 * when getFavoriteGroup reloads the list.
	 */
	private boolean isNewGroup;
	private CategoryButtonManager mCategoryButtonManager;
	private View emptyView;
	
	/**
	 * Disable and enable bracket the time the keyboard is open for naming a new group.
	 */
	public interface CategoryButtonManager {
		public void disableCategoryButton();

		public void enableCategoryButton();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CategoryButtonManager; otherwise this cast throws
		// ClassCastException.
		mCategoryButtonManager = (CategoryButtonManager) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_fragment, container,
				false);
		emptyView = rootView.findViewById(R.id.fav_empty_view);
		View header = inflater.inflate(R.layout.header_new_group, container,
				false);
		textHeader = (TextView) header.findViewById(R.id.header_new);
		favorListView = (DragSortListView) rootView
				.findViewById(R.id.favor_listview);
		mContainerView = (PullCreateContainerView) rootView.findViewById(R.id.container);
		// The controller must be both the float view manager and the touch listener, since it
		// turns touches on the row front into drags and flings.
		mController = buildController(favorListView);
		favorListView.setFloatViewManager(mController);
		favorListView.setOnTouchListener(mController);
		favorListView.setDragEnabled(true);
		favorListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		favorListView.setDividerHeight(20);
		// The container wraps the list and the inflated header, and reports pull progress to the
		// listener installed by setOnPullListener.
		mContainerView.setListView(favorListView);
		mContainerView.setHeader(header);
		adapter = new ListViewAdapter(getActivity(), itemList);
		setOnPullListener();
		favorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While a new group is being named, clicks are ignored, because row 0 has not been
				// committed.
				if (!isNewGroup) {
					FavoriteData item = (FavoriteData) itemList.get(position);
					Intent intent = new Intent(getActivity(),
							FavoritePhraseActivity.class);
					// FavoritePhraseActivity reads these two extras to load the group's phrases
					// and to title its screen.
					intent.putExtra(Constant.FAVORITE_GROUP, item.getId());
					intent.putExtra(Constant.FAV_NAME, item.getName());
					startActivity(intent);
				}
			}

		});

		favorListView.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				if (!isNewGroup && from != to) {
					
					// The item is moved first, then every row is renumbered and committed. For
					// example, dropping from 3 to 0 with rows A, B, C, D gives D, A, B, C with
					// orders 0 to 3. Rows that did not move are rewritten too, so the stored order
					// matches the list.
					FavoriteData item = (FavoriteData) itemList.get(from);
					itemList.remove(item);
					itemList.add(to, item);
					// Keeps the list's checked state in step with the moved item.
					favorListView.moveCheckState(from, to);
					Utils.Log("Selected item is " + from);

					for (int i = 0; i < itemList.size(); i++) {
						((FavoriteData) itemList.get(i)).setOrder(i);
						((FavoriteData) itemList.get(i)).commit();
					}
					adapter.notifyDataSetChanged();

				}
			}
		});

		// A fling right opens the rename dialog and a fling left opens the delete confirmation.
		// During naming, the row is only redrawn from itemList, which still holds it.
		favorListView.setRemoveListener(new DragSortListView.RemoveListener() {

			@Override
			public void remove(int which, boolean isRight) {
				if (!isNewGroup) {
					Utils.Log(isRight);
					if (isRight) {
						buildRenameDialog(which);
					} else {
						buidRemoveDialog(which);
					}
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		});

		favorListView.setAdapter(adapter);

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mContainerView.setStateHide();
		getFavoriteGroup();
	}

	/**
	 * Long press on the row front starts a drag and a fling removes. The phrase list builds the
	 * same controller but with sorting off.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.text_slist_front);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	/**
	 * OK with non-empty text renames and commits the group. Empty text shows a message and keeps
	 * the old name. Every button calls notifyDataSetChanged so the flung row is redrawn. The
	 * dialog is not cancelable, so the user must pick a button.
	 */
	private void buildRenameDialog(final int position) {
		final FavoriteData item = (FavoriteData) itemList.get(position);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View promptsView = layoutInflater.inflate(R.layout.rename_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(promptsView);

		alertDialogBuilder.setTitle("Rename favorite group");
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.rename_text);

		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only the empty string is refused, so a name of spaces is accepted and
						// committed.
						if (!userInput.getText().toString().equals("")) {
							item.setName(userInput.getText().toString());
							item.commit();
							adapter.notifyDataSetChanged();
						} else {
							adapter.notifyDataSetChanged();
							Utils.makeText(getActivity(),"Group name cannot be null");
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								adapter.notifyDataSetChanged();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Yes removes the row from itemList before deleting it from the store by id. No resets the
	 * row's status and redraws it.
	 */
	private void buidRemoveDialog(final int position) {
		final FavoriteData item = (FavoriteData) itemList.get(position);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle("Confirm Delete...");
		alertDialogBuilder.setMessage("Are you sure you want delete this file?");
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						itemList.remove(item);
						Utils.Log("Delete : " + item.getId());
						adapter.notifyDataSetChanged();
						FavoriteData.delete(FavoriteData.class, item.getId());
					}
				});

		alertDialogBuilder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// getView draws status 1 with the delete background, so setting 0 restores
						// the normal one. No commit follows.
						item.setStatus(0);
						adapter.notifyDataSetChanged();
					}
				});

		alertDialogBuilder.show();
	}

	private void setOnPullListener() {
		mContainerView
				.setOnChangeStateListener(new PullCreateContainerView.OnChangeStateListener() {

					@Override
					public void onChangeState(
							PullCreateContainerView pullCreateContainerView,
							int state) {
						// Pulls are ignored while a group is being named, so a second pull cannot
						// add another unnamed row.
						if (!isNewGroup) {
							switch (state) {

							// header is being pulled down
							case PullCreateContainerView.STATE_DRAG_DOWN:

								// The release label appears once the header height divided by 4,
								// rounded down, exceeds 40. For example, a height of 164 gives 41,
								// while 160 gives exactly 40 and shows the pull label again.
								final int margin = pullCreateContainerView
										.getCurrentHeaderHeight() / 4;
								if (margin > 40) {
									textHeader
											.setText("Release to create group ...");
								} else {
									textHeader.setText("Pull to create group ...");
								}
								break;

							// header released: add a new group at the top
							case PullCreateContainerView.STATE_SHOW:
								// The flag is set before the redraw, so getView turns row 0 into
								// the name field. The new FavoriteData reaches the store only when
								// Enter commits a non-empty name.
								isNewGroup = true;
								FavoriteData fav = new FavoriteData();
								fav.setName("Swipe Right to rename");
								mContainerView.setStateHide();
								itemList.add(0, fav);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				});
	}

	/**
	 * getCount also toggles the empty view, so that view tracks the list on every
	 * notifyDataSetChanged.
	 */
	private class ListViewAdapter extends BaseAdapter {

		private Context context;
		ArrayList<Object> data = new ArrayList<Object>();

		ListViewAdapter(Context context, ArrayList<Object> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// Reads itemList while the count comes from data. Both are the same list, because the
			// constructor receives itemList.
			if(itemList.size() > 0) {
				emptyView.setVisibility(View.GONE);
			}else {
				emptyView.setVisibility(View.VISIBLE);
			}
			return data != null ? data.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final FavoriteData objectItem = (FavoriteData) getItem(position);
			final ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.text_item_pack, null);
				viewHolder = new ViewHolder();
				viewHolder.textGroupName = (TextView) view
						.findViewById(R.id.text_item_title);
				viewHolder.inputText = (EditTextBackEvent) view
						.findViewById(R.id.text_item_input);
				viewHolder.imgRight = (ImageView) view
						.findViewById(R.id.text_pack_arrow);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			View v = view.findViewById(R.id.text_slist_front);
			// Set on every bind because rows are recycled: status 1 draws the delete background
			// and any other status draws the plain one.
			if (objectItem.getStatus() == 1) {
				v.setBackgroundResource(R.drawable.lb_list_category_delete);
			} else {
				v.setBackgroundResource(R.drawable.bg_far);
			}

			viewHolder.textGroupName.setText(objectItem.getName());
			// While naming, row 0 becomes an edit field: the keyboard opens, the category button
			// is disabled and the arrow is cleared. Its listeners are attached again on each bind
			// of row 0.
			if (isNewGroup && position == 0) {

				viewHolder.textGroupName.setVisibility(View.GONE);
				viewHolder.inputText.setVisibility(View.VISIBLE);
				viewHolder.inputText.requestFocus();
				Utils.forceOpenKeyboard(viewHolder.inputText, getActivity());
				mCategoryButtonManager.disableCategoryButton();

				viewHolder.imgRight.setImageBitmap(null);
				
				viewHolder.inputText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCategoryButtonManager.disableCategoryButton();
					}
				});

				viewHolder.inputText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
							// Enter with empty text drops the unnamed row. Otherwise the name is
							// set and committed, which stores the group. Either way naming ends:
							// the keyboard closes, the flag clears, the label returns and the
							// category button is enabled again.
							if (viewHolder.inputText.getText().toString()
									.equals("")) {
								itemList.remove(position);
								adapter.notifyDataSetChanged();
							} else {
								objectItem.setName(viewHolder.inputText
										.getText().toString());
								objectItem.commit();
								viewHolder.inputText.setText("");
							}

							Utils.forceCloseKeyboard(viewHolder.inputText,
									getActivity());

							isNewGroup = false;
							viewHolder.inputText.setVisibility(View.GONE);
							viewHolder.textGroupName.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							mCategoryButtonManager.enableCategoryButton();

						}
						// Returning false lets the field go on handling the key itself.
						return false;
					}
				});
				
				// The back key re-enables the category button but leaves isNewGroup set, so row 0
				// stays in naming mode.
				viewHolder.inputText
				.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {

					@Override
					public void onImeBack(EditTextBackEvent ctrl, String text) {
						mCategoryButtonManager.enableCategoryButton();
					}
				});

			} else {
				// A recycled row that held the name field shows the name again.
				viewHolder.inputText.setVisibility(View.GONE);
				viewHolder.textGroupName.setVisibility(View.VISIBLE);
				// Restores the arrow image that the naming row clears.
				viewHolder.imgRight.setImageResource(R.drawable.ic_add);
			}

			return view;
		}

		class ViewHolder {

			TextView textGroupName;
			EditTextBackEvent inputText;
			ImageView imgRight;

		}
	}

	/**
	 * Rebuilt from the store on every resume, in the order findAll returns, and any row still in
	 * itemList is dropped. A group still being named goes with it, and so does its lock on the
	 * rows and the category button.
	 */
	private void getFavoriteGroup() {
		itemList.clear();
		isNewGroup = false;
		mCategoryButtonManager.enableCategoryButton();
		ArrayList<FavoriteData> favList = FavoriteData.findAll(FavoriteData.class);

		for (int i = 0; i < favList.size(); i++) {
			itemList.add(favList.get(i));
		}
		adapter.notifyDataSetChanged();
	}
}
