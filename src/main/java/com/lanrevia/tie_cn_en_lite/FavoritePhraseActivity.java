/*
 * Shows the phrases saved in one favorite group, plays a phrase's sound when its row is tapped,
 * and removes a phrase from the group when its row is flung away. onCreate reads the group id and
 * name from the intent, loads the phrases into itemList, and builds a drag-sort list whose
 * controller allows fling removal but not sorting. Playback uses one MediaPlayer field that
 * initSound rebuilds for each start. lastItem and lastSoundFile remember the previous tap, so a
 * repeat tap stops a playing phrase and a tap on another phrase switches over. Each row's status
 * picks its play icon and background.
 */
package com.lanrevia.tie_cn_en_lite;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.Utils;
import com.lanrevia.tie_cn_en_lite.database.model.FavoritePhraseData;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritePhraseActivity extends FragmentActivity {
	private DragSortListView swipeListView;
	ArrayList<Object> itemList;
	private PackageAdapter adapter;
	Context context;
	MediaPlayer.OnCompletionListener onComplete;
	MediaPlayer mediaPlayer = null;
	/**
	 * lastItem and lastSoundFile are set only after a tap whose sound opened. lastItem is read
	 * only once mediaPlayer exists, which follows such a tap.
	 */
	PhraseData lastItem;
	String lastSoundFile = "";
	private DragSortController mController;
	/**
	 * Kept so a flung phrase can be unlinked from this group.
	 */
	private int currentFavoriteID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_phrase_activity);
		context = this;
		TextView textActionbar = (TextView) findViewById(R.id.fav_phrase_action_text);
		ImageView imgHome = (ImageView) findViewById(R.id.fav_phrase_action_home);
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
				// new one, and finish closes this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();

			}
		});

		itemList = new ArrayList<Object>();

		Bundle extras = getIntent().getExtras();
		// Without extras the list stays empty and currentFavoriteID stays 0.
		if (extras != null) {
			textActionbar.setText(extras.getString(Constant.FAV_NAME));
			getItemPhrase(extras.getInt(Constant.FAVORITE_GROUP));
		}

		adapter = new PackageAdapter(this, itemList);
		swipeListView = (DragSortListView) findViewById(R.id.fav_swipe_list);
		mController = buildController(swipeListView);
		swipeListView.setFloatViewManager(mController);
		swipeListView.setOnTouchListener(mController);
		swipeListView.setDragEnabled(true);
		swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// ACTIVE marks the row as playing (stop icon and active background). It is set
				// before the asset is opened, and cleared again if the sound fails to open.
				final PhraseData item = (PhraseData) itemList.get(position);
				item.setStatus(PhraseData.ACTIVE);
				adapter.notifyDataSetChanged();
				String soundFile = item.getDestination();

				// A new listener is built on every tap but only reaches a player created
				// afterwards in initSound. On completion it resets the row to NORMAL and stops the
				// player.
				onComplete = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						item.setStatus(PhraseData.NORMAL);
						adapter.notifyDataSetChanged();
						mediaPlayer.stop();
					}
				};

				try {

					// The sound's asset name is looked up from the phrase's destination text, and
					// the female sound is opened. An IOException here resets the row to NORMAL.
					AssetFileDescriptor descriptor = getAssets().openFd(
							PhraseData.findSoundByDestination(soundFile)
									.getFemale_sound());
					// Example: tap A, then B. The destinations differ, so A's row is reset, the
					// old player is stopped and a new one starts for B. Tapping B again while it
					// plays stops it and resets B. Tapping B after it has finished plays it again.
					if (mediaPlayer != null) {

						if (!lastSoundFile.equals(soundFile)) {
							lastItem.setStatus(PhraseData.NORMAL);
							mediaPlayer.stop();
							initSound(descriptor);
							item.setStatus(PhraseData.ACTIVE);
							adapter.notifyDataSetChanged();

						} else {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								item.setStatus(PhraseData.NORMAL);
								adapter.notifyDataSetChanged();
							} else {
							
								initSound(descriptor);
								item.setStatus(PhraseData.ACTIVE);
								adapter.notifyDataSetChanged();
							}

						}
					} else {
						
						initSound(descriptor);
						item.setStatus(PhraseData.ACTIVE);
						adapter.notifyDataSetChanged();
					}
					// The player has its own hold on the sound, so the descriptor closes here.
					descriptor.close();
					lastItem = item;
					lastSoundFile = soundFile;
				} catch (IOException e) {
					e.printStackTrace();
					item.setStatus(PhraseData.NORMAL);
					adapter.notifyDataSetChanged();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				}

			}
		});

		// A fling in either direction drops the row from itemList and deletes the
		// FavoritePhraseData entry keyed by this group's id and the phrase's id.
		swipeListView.setRemoveListener(new DragSortListView.RemoveListener() {

			@Override
			public void remove(int position, boolean isRight) {
				Utils.Log("Remove");
				PhraseData item = (PhraseData) itemList.get(position);
				itemList.remove(item);
				adapter.notifyDataSetChanged();
				FavoritePhraseData.delete(FavoritePhraseData.class,
						currentFavoriteID, item.getId());
			}

		});
		swipeListView.setAdapter(adapter);

	}

	/**
	 * Same as the group list's controller but with sorting off, so rows can be flung away but not
	 * reordered.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.text_slist_front);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(false);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	/**
	 * Creates a new player on every call. Callers stop the previous one, and it is released here.
	 * The completion listener is attached before start, and the offset and length limit playback
	 * to this asset's bytes.
	 */
	public void initSound(AssetFileDescriptor descriptor)
			throws IllegalArgumentException, IllegalStateException, IOException {
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onComplete);
		mediaPlayer.setLooping(false);
		mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
				descriptor.getStartOffset(), descriptor.getLength());
		mediaPlayer.prepare();
		mediaPlayer.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released when the screen is destroyed.
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	/**
	 * Runs in onCreate before the adapter is built, so the adapter is created over an already
	 * filled list.
	 */
	private void getItemPhrase(int favoriteID) {
		currentFavoriteID = favoriteID;
		itemList.clear();
		ArrayList<FavoritePhraseData> favPhraseList = FavoritePhraseData
				.findByFavoriteData(favoriteID);

		for (int i = 0; i < favPhraseList.size(); i++) {
			// itemList holds what getPhrase returns, and the adapter and click handler cast each
			// entry to PhraseData.
			itemList.add(favPhraseList.get(i).getPhrase());
		}
	}

	/**
	 * Wraps the same itemList that the click and remove handlers edit.
	 */
	private class PackageAdapter extends BaseAdapter {
		ArrayList<Object> data = new ArrayList<Object>();

		private Context context;

		public PackageAdapter(Context context, ArrayList<Object> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final PhraseData objectItem = (PhraseData) getItem(position);
			final ViewHolder viewHolder;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.phrase_item_pack, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textSource = (TextView) v
						.findViewById(R.id.pack_phrase_source);
				viewHolder.textDestination1 = (TextView) v
						.findViewById(R.id.pack_phrase_destination1);
				viewHolder.textDestination2 = (TextView) v
						.findViewById(R.id.pack_phrase_destination2);
				viewHolder.imgPlay = (ImageView) v
						.findViewById(R.id.pack_phrase_btn_sound);
				viewHolder.imgFav = (ImageView) v.findViewById(R.id.img_fav);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// The favorite icon is hidden on this screen, since every row is already a favorite.
			viewHolder.imgFav.setVisibility(View.INVISIBLE);
			View vs = v.findViewById(R.id.front);

			// Set on every bind because views are recycled. ACTIVE means playing, DELETE draws
			// the delete background, and anything else draws the plain row.
			if (objectItem.getStatus() == PhraseData.ACTIVE) {
				viewHolder.imgPlay.setImageResource(R.drawable.sound_stop_selector);
				vs.setBackgroundResource(R.drawable.lb_list_phrase_active_play_sound);
			} else if (objectItem.getStatus() == PhraseData.DELETE) {
				viewHolder.imgPlay.setImageResource(R.drawable.sound_play_selector);
				vs.setBackgroundResource(R.drawable.lb_list_phrase_delete);
			} else {
				viewHolder.imgPlay.setImageResource(R.drawable.sound_play_selector);
				vs.setBackgroundResource(R.drawable.lb_list_phrase);
			}

			viewHolder.textSource.setText(objectItem.getSource());
			viewHolder.textDestination1.setText(objectItem.getDestination());

			// The font asset is loaded on every bind and applied only to the second destination
			// line.
			Typeface tf = Typeface.createFromAsset(getAssets(),
					Constant.FONT);

			viewHolder.textDestination2.setTypeface(tf);
			viewHolder.textDestination2.setText(objectItem.getDestination2());

			return v;
		}

		class ViewHolder {
			TextView textSource, textDestination1, textDestination2;
			ImageView imgPlay, imgFav;
		}
	}

}
