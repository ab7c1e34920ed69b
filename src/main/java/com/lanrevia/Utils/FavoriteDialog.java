/*
 * A dialog fragment that lets the user tick which favorite groups a phrase belongs to, add new
 * groups, and save the choice. newInstance packs the phrase and a list position into arguments,
 * and onCreate reads them back. onCreateDialog builds the view and starts getFavoriteGroup, which
 * loads all groups and this phrase's saved links off the UI thread, then swaps in exList,
 * dialogItem and tempFavArray on the UI thread. The adapter draws one checkbox per group from
 * those lists, and ticks write back into exList and tempFavArray. OK deletes every saved link for
 * the phrase and commits one per ticked group. The host activity must implement
 * FavoriteDialogListener; both buttons and onDismiss call onDialogClosed(position).
 */
package com.lanrevia.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevia.tie_cn_en_lite.database.model.FavoriteData;
import com.lanrevia.tie_cn_en_lite.database.model.FavoritePhraseData;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;

import java.util.ArrayList;

public class FavoriteDialog extends DialogFragment {

	/**
	 * Host activity, set in onAttach; both buttons and onDismiss report through it.
	 */
	private FavoriteDialogListener mListener;

	private static final String ARG_PHRASE_DATA = "arg_phrase_data";
	private static final String ARG_POSITION = "position";
	private ListView dialogListView;
	private DialogListViewAdapter dialogAdapter;

	private PhraseData phraseData;
	private int position;

	/**
	 * Working ticks, index i matching exList.get(i). It is empty until the first load, so
	 * isSomeFavEnable is false and OK stays disabled until then.
	 */
	private boolean[] tempFavArray = new boolean[0];
	/**
	 * Every group with its saved and current tick, rebuilt by each load in the same order as
	 * dialogItem.
	 */
	private ArrayList<ExFavoriteData> exList = new ArrayList<ExFavoriteData>();
	/**
	 * This phrase's saved group links as found by the last load.
	 */
	private ArrayList<FavoritePhraseData> favPhraseList = new ArrayList<FavoritePhraseData>();
	/**
	 * All groups; the adapter's rows, in the same order as exList so a row position indexes
	 * tempFavArray too.
	 */
	private ArrayList<FavoriteData> dialogItem = new ArrayList<FavoriteData>();
	// Views
	ImageView imgNewGroup;
	EditText inputNewGroup;
	TextView textNewGroup;

	/**
	 * Values go into fragment arguments rather than fields so onCreate can read them back when the
	 * fragment is recreated.
	 */
	public static FavoriteDialog newInstance(PhraseData phraseData, int position) {
		FavoriteDialog fm = new FavoriteDialog();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PHRASE_DATA, phraseData);
		args.putSerializable(ARG_POSITION, position);
		fm.setArguments(args);
		return fm;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FavoriteDialogListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity class and the interface it lacks.
			throw new ClassCastException(activity.getClass() + " must implement "
					+ FavoriteDialogListener.class);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is non-null only when the fragment was built through newInstance.
		this.phraseData = (PhraseData)getArguments().getSerializable(ARG_PHRASE_DATA);
		this.position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.favorite_dialog, null);
		// The dialog is themed with MyTheme by wrapping the activity context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyTheme));

		dialogListView = (ListView) view.findViewById(R.id.fav_dialog_list);
		dialogAdapter = new DialogListViewAdapter();
		textNewGroup = (TextView) view.findViewById(R.id.footage_txt);
		inputNewGroup = (EditText) view.findViewById(R.id.footage_edit_txt);
		imgNewGroup = (ImageView) view.findViewById(R.id.footage_img_add);

		imgNewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewGroup();
			}
		});

		// Tapping the text swaps it for the input field and add image, and re-syncs OK with the
		// current ticks.
		textNewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enable OK btn only if some group is checked
				Button buttonOK = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
				if (isSomeFavEnable()) {
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}

				imgNewGroup.setVisibility(View.VISIBLE);
				inputNewGroup.setVisibility(View.VISIBLE);
				textNewGroup.setVisibility(View.INVISIBLE);
				// Focus on edittext
				inputNewGroup.requestFocus();
				Utils.forceOpenKeyboard(inputNewGroup, getActivity());
			}
		});

		inputNewGroup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down adds the group; returning false leaves the key to its default
				// handling too.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					createNewGroup();
				}
				return false;
			}
		});

		// The load runs asynchronously, so the adapter set next shows no rows until the results
		// are posted.
		getFavoriteGroup();
		dialogListView.setAdapter(dialogAdapter);

		builder.setView(view);
		builder.setTitle("Select Group to Add this Phrase");

		// Saving replaces the phrase's links: all old ones are deleted, then only the ticked
		// groups are written.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// Delete current FavPhrase List relate to this Phrase
				// Get list of FavPhraseData that contain PhraseData having this
				// ID
				ArrayList<FavoritePhraseData> currentPhraseList = FavoritePhraseData.findByPhraseData(phraseData
						.getId());
				for (FavoritePhraseData favoritePhraseData : currentPhraseList) {
					FavoritePhraseData.delete(FavoritePhraseData.class, favoritePhraseData.getFavorite().getId(),
							phraseData.getId());
				}

				// Add new FavPhrase List relate to this Phrase
				for (int i = 0; i < tempFavArray.length; i++) {
					FavoritePhraseData itemFavPhrase = new FavoritePhraseData();
					if (tempFavArray[i]) {
						Utils.Log("added position : " + i);
						Utils.Log("Add : " + exList.get(i).getFavData().getId() + " , " + phraseData.getId());
						itemFavPhrase.setFavorite(exList.get(i).getFavData());
						itemFavPhrase.setPhrase(phraseData);
						itemFavPhrase.commit();
					}
				}
				dialogAdapter.notifyDataSetChanged();
				// The fragment's own onDismiss calls onDialogClosed as well.
				mListener.onDialogClosed(position);
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				mListener.onDialogClosed(position);
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder.setInverseBackgroundForced(true);
		}

		final AlertDialog dialog = builder.create();
		// Touches outside the dialog do not cancel it.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The button is looked up only once the dialog is shown; it is enabled only when
				// some tick is set.
				Button buttonOK = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				buttonOK.setEnabled(isSomeFavEnable());
			}
		});
		return dialog;
	}

	protected void createNewGroup() {
		// Only an exact empty string is skipped; any other text is saved as a new group.
		if (!inputNewGroup.getText().toString().equals("")) {
			FavoriteData newFavor = new FavoriteData();
			newFavor.setName(inputNewGroup.getText().toString());
			newFavor.commit();
			// Reloads the list asynchronously; ticks the user already set survive through the
			// merge in getFavoriteGroup.
			getFavoriteGroup();
			inputNewGroup.getText().clear();
		}
		inputNewGroup.setVisibility(View.INVISIBLE);
		imgNewGroup.setVisibility(View.INVISIBLE);
		textNewGroup.setVisibility(View.VISIBLE);
		inputNewGroup.clearFocus();
		Utils.forceCloseKeyboard(inputNewGroup, getActivity());
	}

	/**
	 * Returns true on the first set tick; an empty array gives false.
	 */
	private boolean isSomeFavEnable() {
		boolean temp = false;
		for (boolean isFavCheck : tempFavArray) {
			if (isFavCheck) {
				temp = true;
				break;
			}
		}
		return temp;
	}

	/**
	 * tempFavArray must already be sized to exList; it starts as each group's current tick, which
	 * the first load takes from the saved links.
	 */
	private void initTempFavArray() {
		for (int i = 0; i < exList.size(); i++) {
			tempFavArray[i] = exList.get(i).isChecking;
		}
	}

	/**
	 * A group is marked checked when any saved link points at its id. Example: links to groups 2
	 * and 5; for group 5, link 0 mismatches and sets false, link 1 matches, sets true and breaks.
	 * With no links both flags keep their default false.
	 */
	void getFavoriteGroup() {

		/***
		 * Get FavoritePhraseData by this phrase that contain various
		 * FavoriteData which is groupName checked
		 * 
		 * Get FavoriteData array. Merge 2 arrays to exFavoriteData arrayList,
		 * with checked status from FavoritePhraseData array and unChecked
		 * status from FavoriteData array - FavoriteData favoriteData -
		 * checkedStatus Set data into dialog with arr
		 */

		// Taken here, on the UI thread, since the dialog may close before the load ends.
		final Activity activity = getActivity();
		Thread thread = new Thread() {
			@Override
			public void run() {
				/***
				 * FavPhrase = Get all FavPhrase by this phraseData
				 * FavData = Get all FavData and setChecked if this phraseData found. 
				 */
				final ArrayList<ExFavoriteData> loaded = new ArrayList<ExFavoriteData>();
				final ArrayList<FavoritePhraseData> links = FavoritePhraseData.findByPhraseData(phraseData.getId());
				final ArrayList<FavoriteData> groups = FavoriteData.findAll(FavoriteData.class);

				for (int i = 0; i < groups.size(); i++) {
					ExFavoriteData exfav = new ExFavoriteData(groups.get(i));
					for (int j = 0; j < links.size(); j++) {
						if (groups.get(i).getId().equals(links.get(j).getFavorite().getId())) {
							exfav.setChecked(true);
							exfav.setChecking(true);
							break;
						} else {
							exfav.setChecked(false);
							exfav.setChecking(false);
						}
					}

					loaded.add(exfav);
				}

				// The lists, the array and the views change only on the UI thread, where the
				// adapter reads them, and not at all once the dialog is gone.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Nothing is applied once the dialog has been closed.
						if (getDialog() == null)
							return;
						// A group that was listed keeps the tick the user gave it.
						for (ExFavoriteData exfav : loaded)
							for (ExFavoriteData shown : exList)
								if (shown.getFavData().getId().equals(exfav.getFavData().getId()))
									exfav.setChecking(shown.isChecking());
						exList = loaded;
						favPhraseList = links;
						dialogItem = groups;
						// Resized to the new list, then refilled from each entry's current tick.
						tempFavArray = new boolean[exList.size()];
						initTempFavArray();
						// Enable OK btn only if some group is checked
						Button buttonOK = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
						buttonOK.setEnabled(isSomeFavEnable());
						if (dialogAdapter != null)
							dialogAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		thread.start();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mListener.onDialogClosed(position);
	}

	/**
	 * Rows come from dialogItem; each checkbox state comes from tempFavArray at the same position.
	 */
	class DialogListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		@Override
		public int getCount() {
			return dialogItem != null ? dialogItem.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return dialogItem.get(position);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			FavoriteData objectItem = (FavoriteData) getItem(position);

			if (view == null) {
				view = inflater.inflate(R.layout.favorite_dialog_item, null);

				viewHolder = new ViewHolder();

				viewHolder.chkFavGroup = (CheckBox) view.findViewById(R.id.favor_dialog_item_chk);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// The old listener is removed before setChecked so a recycled view does not write the
			// previous row's tick back for this row.
			viewHolder.chkFavGroup.setOnCheckedChangeListener(null);
			viewHolder.chkFavGroup.setChecked(tempFavArray[position]);
			viewHolder.chkFavGroup.setText(objectItem.getName());
			viewHolder.chkFavGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Get Selected group : FavoriteData
					FavoriteData selectedGroup = (FavoriteData) getItem(position);
					// Enable OK btn only if some group is checked
					Button buttonOK = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
					// The group is matched by id, and both its current tick and tempFavArray at
					// that index follow the checkbox.
					for (int i = 0; i < exList.size(); i++) {
						if (exList.get(i).getFavData().getId().equals(selectedGroup.getId())) {
							if (isChecked) {
								exList.get(i).setChecking(true);
								tempFavArray[i] = true;
							} else {
								exList.get(i).setChecking(false);
								tempFavArray[i] = false;
							}
						}
					}
					if (isSomeFavEnable()) {
						buttonOK.setEnabled(true);
					} else {
						buttonOK.setEnabled(false);
					}
				}
			});

			return view;
		}

		class ViewHolder {
			CheckBox chkFavGroup;
		}
	}

	/**
	 * Pairs a group with two flags: isChecked is the saved link state at load time, isChecking the
	 * current tick that initTempFavArray copies.
	 */
	public class ExFavoriteData {
		private FavoriteData favData;
		private boolean isChecked;
		private boolean isChecking;

		public ExFavoriteData(FavoriteData favoriteData) {
			this.favData = favoriteData;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public boolean isChecking() {
			return isChecking;
		}

		public void setChecking(boolean isChecking) {
			this.isChecking = isChecking;
		}

		public FavoriteData getFavData() {
			return favData;
		}

		public void setFavData(FavoriteData favData) {
			this.favData = favData;
		}
	}

	/**
	 * Implemented by the host activity; receives the position given to newInstance.
	 */
	public interface FavoriteDialogListener {
		void onDialogClosed(int position);
	}
}
