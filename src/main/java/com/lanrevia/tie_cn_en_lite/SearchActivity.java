/*
 * Searches phrases by their source text when Enter is pressed and shows the matches in a swipe
 * list, or one text row when nothing matches. Each PhraseData carries a status of NORMAL, ACTIVE
 * or FAVORITE. The swipe callbacks set that status and paint it at once through the view holder
 * that holderMap keeps for the position, and the adapter paints the same look again whenever a row
 * is rebuilt. Tapping a row's front plays the phrase's female sound from the assets through one
 * shared MediaPlayer, which remembers the last item and sound so that a second tap on the same
 * phrase stops it. Opening a row to the right shows a FavoriteDialog, and the dialog's close
 * callback shuts the open row.
 */
package com.lanrevia.tie_cn_en_lite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanrevia.Utils.Constant;
import com.lanrevia.Utils.FavoriteDialog;
import com.lanrevia.Utils.SettingsManager;
import com.lanrevia.Utils.Utils;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends FragmentActivity implements
		FavoriteDialog.FavoriteDialogListener {

	private SwipeListView swipeListView;
	/**
	 * The adapter holds this same list object, so clearing or adding here and then calling
	 * notifyDataSetChanged updates the screen. It holds PhraseData results, or a single String
	 * when nothing matched.
	 */
	private ArrayList<Object> itemList = new ArrayList<Object>();
	private PackageAdapter pAdapter;
	/**
	 * One player serves the whole screen: initSound releases it and replaces it, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Holds the destination text of the phrase last started, and is compared with the tapped
	 * phrase to choose between switching, stopping or replaying. It starts empty, so the first tap
	 * with no player goes straight to playing.
	 */
	private String lastSoundFile = "";
	private MediaPlayer.OnCompletionListener onComplete;
	/**
	 * Holds the item whose sound was last started; when a different phrase is tapped, this row is
	 * reset to NORMAL.
	 */
	private PhraseData lastItem;
	private EditText inputSearch;

	// active item view holder with position
	private SparseArray<WeakReference<ViewHolder>> holderMap = new SparseArray<WeakReference<ViewHolder>>();

	/**
	 * Wires the views, the Enter-key search and the swipe callbacks, then attaches the adapter and
	 * applies the swipe settings through reload.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		swipeListView = (SwipeListView) findViewById(R.id.search_swipe_list);
		inputSearch = (EditText) findViewById(R.id.search_activity_text);
		swipeListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		swipeListView.setDividerHeight(0);

		pAdapter = new PackageAdapter(SearchActivity.this, itemList);

		inputSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if enter is pressed start searching
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Trimmed first, so text of only spaces searches nothing.
					if (!inputSearch.getText().toString().trim().equals("")) {
						// The old results are removed first, so each search replaces the list
						// rather than adding to it.
						itemList.clear();
						// show search result
						ArrayList<PhraseData> searchList = PhraseData
								.findBySource(inputSearch.getText().toString().trim());
						// With matches, only right swipes are allowed. With no matches, swiping is
						// turned off, because the single row is a String and every swipe callback
						// casts its row to PhraseData.
						if (searchList.size() != 0) {
							swipeListView
									.setSwipeMode(SwipeListView.SWIPE_MODE_RIGHT);
							for (int i = 0; i < searchList.size(); i++) {
								// Reset each result to NORMAL so no playing or favorite
								// highlight carries over into a fresh list.
								searchList.get(i).setStatus(PhraseData.NORMAL);
								itemList.add(searchList.get(i));
							}
						} else {
							swipeListView
									.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
							itemList.add("No Search Results");
						}
						pAdapter.notifyDataSetChanged();
					}

					// Returning false lets the key event go on to the field's own handling.
					return false;
				} else
					return false;
			}
		});

		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onTouchEnd(final int position, boolean isSwap) {
				// Clears the flag that onMove set, now that the finger has lifted.
				PhraseActivity.isSwipping = false;

				// ACTIVE marks a playing row, and FAVORITE the highlight shown while swiping
				// right.
				final PhraseData item = (PhraseData) itemList.get(position);
				// When isSwap is false the row loses its highlight; otherwise it keeps the
				// favorite look until onClosed resets it.
				if (!isSwap) {
					item.setStatus(PhraseData.NORMAL);
					setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position).get());
				} else {
					item.setStatus(PhraseData.FAVORITE);
					setPhraseBackGround(PhraseData.FAVORITE, holderMap.get(position).get());
				}

			}

			@Override
			public void onOpened(int position, boolean toRight) {

				// Only an opening to the right shows the dialog, and it is given the position so
				// that it can report back through onDialogClosed.
				if (toRight) {
					final PhraseData selectedPhrase = (PhraseData) itemList
							.get(position);
					FavoriteDialog favDialog = FavoriteDialog.newInstance(
							selectedPhrase, position);
					favDialog
							.show(getSupportFragmentManager(), null);
				}
				else{
					//dont open an item
					swipeListView.closeOpenedItems();
				}
				Utils.Log("onOpened");
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				PhraseData item = (PhraseData) itemList.get(position);
				// Whatever highlight the swipe left behind is cleared when the row closes.
				if (item.getStatus() != PhraseData.NORMAL) {
					item.setStatus(PhraseData.NORMAL);
					setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position).get());
				}
				Utils.Log("onClosed");

				if (!fromRight) {
					Utils.Log("onClosed !fromRight");
					swipeListView.closeOpenedItems();
				}
			}

			@Override
			public void onListChanged() {
				Utils.Log("onListChanged");
			}

			@Override
			public void onMove(int position, float x) {
				// Keeps PhraseActivity's pull-down search shut while the row is swiped.
				PhraseActivity.isSwipping = true;
				final PhraseData item = (PhraseData) itemList.get(position);
				// Past a drag of 20 dp, converted by Utils.dipToPixels, the row takes the favorite
				// look; below that, a row that is not NORMAL is reset, so dragging back removes
				// the highlight. For example, if the threshold comes to 40 pixels, an x of 50
				// highlights the row and an x of 30 resets it.
				if (x > Utils.dipToPixels(getApplicationContext(), 20)) {
					item.setStatus(PhraseData.FAVORITE);
					setPhraseBackGround(PhraseData.FAVORITE, holderMap.get(position).get());
				} else if (item.getStatus() != PhraseData.NORMAL) {
					item.setStatus(PhraseData.NORMAL);
					setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position).get());
				}
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Utils.Log("onStartOpen " + position + "- action " + action);
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Utils.Log("onStartClose " + position);
			}

			@Override
			public void onClickFrontView(final int position) {
				final PhraseData item = (PhraseData) itemList.get(position);
				// The row is marked as playing right away, before the sound is opened; the
				// branches below may undo this.
				if (item.getStatus() != PhraseData.ACTIVE) {
					item.setStatus(PhraseData.ACTIVE);
					setPhraseBackGround(PhraseData.ACTIVE, holderMap.get(position).get());
				}
				String soundFile = item.getDestination();

				// A new listener is made on every tap so that it captures this item and position;
				// initSound attaches whichever listener is current.
				onComplete = new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						item.setStatus(PhraseData.NORMAL);
						setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position).get());
						pAdapter.notifyDataSetChanged();
						Utils.Log("stop onComplete");
					}
				};

				try {
					// The sound record is found by the destination text, and its female sound name
					// is opened from the assets; if opening fails, control goes to the IOException
					// branch.
					AssetFileDescriptor soundFileDescriptor = getAssets()
							.openFd(PhraseData.findSoundByDestination(soundFile)
									.getFemale_sound());

					// With an existing player there are three cases: a different phrase stops the
					// old sound and resets lastItem's row; the same phrase, still playing, is
					// stopped; the same phrase, finished, plays again. With no player yet, the
					// sound simply plays.
					if (mediaPlayer != null) {
						if (!lastSoundFile.equals(soundFile)) {
							try {
								// The row of lastItem is found by its index in itemList, and any
								// exception raised while repainting it is dropped, so playback
								// still switches.
								lastItem.setStatus(PhraseData.NORMAL);
								setPhraseBackGround(
										PhraseData.NORMAL,
										holderMap.get(
												itemList.indexOf(lastItem))
												.get());
							} catch (Exception e) {
							}
							Utils.Log("Error last sound Item");

							mediaPlayer.stop();
							Utils.Log("stop last sound file");
							initSound(soundFileDescriptor);
							if (item.getStatus() != PhraseData.ACTIVE) {
								item.setStatus(PhraseData.ACTIVE);
								setPhraseBackGround(PhraseData.ACTIVE,
										holderMap.get(position).get());
							}

						} else if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							Utils.Log("stop current phrase");
							item.setStatus(PhraseData.NORMAL);
							setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position)
									.get());
						} else {
							Utils.Log("play again");
							initSound(soundFileDescriptor);
							if (item.getStatus() != PhraseData.ACTIVE) {
								item.setStatus(PhraseData.ACTIVE);
								setPhraseBackGround(PhraseData.ACTIVE,
										holderMap.get(position).get());
							}

						}
					} else {
						initSound(soundFileDescriptor);
						if (item.getStatus() != PhraseData.ACTIVE) {
							item.setStatus(PhraseData.ACTIVE);
							setPhraseBackGround(PhraseData.ACTIVE, holderMap.get(position)
									.get());
						}
					}

					// The player has its own hold on the sound, so the descriptor closes here.
					soundFileDescriptor.close();
					// Both values are recorded even after a stop, so a third tap on the same
					// phrase reaches the play-again branch.
					lastItem = item;
					lastSoundFile = soundFile;
					pAdapter.notifyDataSetChanged();

				} catch (IOException e) {
					e.printStackTrace();
					// Nothing plays, so the row is not drawn as playing.
					item.setStatus(PhraseData.NORMAL);
					setPhraseBackGround(PhraseData.NORMAL, holderMap.get(position).get());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				Utils.Log("onClickFrontView " + position);
			}

			@Override
			public void onClickBackView(int position) {
				Utils.Log("onClickBackView " + position);
			}
		});

		swipeListView.setAdapter(pAdapter);
		reload();
	}

	/**
	 * This releases the last player, builds a new one, attaches the current completion listener,
	 * and plays the asset range given by the descriptor. prepare is synchronous, so start runs
	 * only once the data is ready.
	 */
	public void initSound(AssetFileDescriptor soundFileDescriptor)
			throws IllegalArgumentException, IllegalStateException, IOException {
		Utils.Log("init sound");
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// The caller must set onComplete first; onClickFrontView assigns it before any path that
		// calls this method.
		mediaPlayer.setOnCompletionListener(onComplete);

		mediaPlayer.setLooping(false);
		mediaPlayer.setDataSource(soundFileDescriptor.getFileDescriptor(),
				soundFileDescriptor.getStartOffset(),
				soundFileDescriptor.getLength());
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	/**
	 * Reads the swipe actions, offsets, animation time and long-press option from SettingsManager,
	 * and allows right swipes until a search changes the mode.
	 */
	private void reload() {
		final SettingsManager settings = SettingsManager.getInstance();

		swipeListView
				.setSwipeMode(SwipeListView.SWIPE_MODE_RIGHT);
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		swipeListView.setOffsetLeft(settings.getSwipeOffsetLeft()); // left side
		// offset
		swipeListView.setOffsetRight(settings.getSwipeOffsetRight()); // right
		// side
		// offset
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime()); // Animation
		// time
		swipeListView.setSwipeOpenOnLongPress(settings
				.isSwipeOpenOnLongPress()); // enable or disable
		// SwipeOpenOnLongPress
	}

	/**
	 * This maps a status to row colours, the play or stop icon and the background. Any value other
	 * than ACTIVE or FAVORITE gets the normal look.
	 */
	public void setPhraseBackGround(int status, ViewHolder holder) {

		if (status == PhraseData.ACTIVE) {
			holder.textDestination.setTextColor(Color.BLACK);
			holder.textDestination2.setTextColor(Color.BLACK);
			holder.textSource.setTextColor(Color.BLACK);
			holder.imgPlay.setImageResource(R.drawable.sound_stop_selector);
			holder.frontViewBG
					.setBackgroundResource(R.drawable.lb_list_phrase_active_play_sound);
		} else if (status == PhraseData.FAVORITE) {
			holder.textDestination.setTextColor(Color.WHITE);
			holder.textDestination2.setTextColor(Color.WHITE);
			holder.textSource.setTextColor(Color.WHITE);
			holder.imgPlay.setImageResource(R.drawable.sound_play_selector);
			holder.frontViewBG.setBackgroundResource(R.drawable.lb_list_phrase_add_favorite);
		} else {
			holder.textDestination.setTextColor(Color.BLACK);
			holder.textDestination2.setTextColor(Color.BLACK);
			holder.textSource.setTextColor(Color.BLACK);
			holder.imgPlay.setImageResource(R.drawable.sound_play_selector);
			holder.frontViewBG.setBackgroundResource(R.drawable.lb_list_phrase);
		}
	}

	/**
	 * Called when the favorite dialog closes, so that the row opened by the right swipe slides
	 * shut again.
	 */
	@Override
	public void onDialogClosed(int position) {

		swipeListView.closeOpenedItems();
	}

	/**
	 * Presents itemList and pads a list of phrases to at least three rows with invisible copies of
	 * the first phrase; a single String row is shown alone.
	 */
	public class PackageAdapter extends BaseAdapter {

		private Context context;
		ArrayList<Object> datas = new ArrayList<Object>();

		public PackageAdapter(Context context, ArrayList<Object> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// For example, one String row gives 1, one phrase gives 3 with rows 1 and 2 fake, five
			// phrases give 5, and an empty list gives 0.
			if (datas.size() > 0) {
				return (datas.size() == 1 && getItemViewType(0) != 0) ? 1
						: Math.max(3, datas.size()); // at least
				// 3 items for a
				// page
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Positions past the data are padding and take the type of item 0, so they are built as
		 * phrase rows.
		 */
		@Override
		public int getItemViewType(int position) {
			boolean isFake = (position >= datas.size());
			Object objectItem = getItem(isFake ? 0 : position);
			return (objectItem instanceof PhraseData) ? 0 : 1;
		}

		/**
		 * Within this adapter, fake positions are mapped to 0 before this method is called.
		 */
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (getItemViewType(position) == 0) ? getViewPhrase(position,
					convertView, parent) : getViewNoResult(position,
					convertView, parent);
		}

		/**
		 * Draws the String row, the no-results message, with its arrow hidden.
		 */
		private View getViewNoResult(int position, View convertView,
				ViewGroup parent) {

			Object objectItem = getItem(position);
			View resultView = convertView;
			if (resultView == null) {
				resultView = getLayoutInflater().inflate(
						R.layout.text_item_pack, parent, false);
			}

			TextView textSource = (TextView) resultView
					.findViewById(R.id.text_item_title);
			ImageView imgArrow = (ImageView) resultView
					.findViewById(R.id.text_pack_arrow);

			imgArrow.setVisibility(View.INVISIBLE);
			textSource.setText(objectItem.toString());
			return resultView;
		}

		/**
		 * Fake padding rows cannot be clicked or selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			return position < datas.size();
		}

		public View getViewPhrase(int position, View convertView,
				ViewGroup parent) {
			// A fake row reuses item 0's data and is hidden further down.
			boolean isFake = (position >= datas.size());
			final PhraseData objectItem = (PhraseData) getItem(isFake ? 0
					: position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.phrase_item_pack, parent, false);
				holder = new ViewHolder();
				holder.textSource = (TextView) convertView
						.findViewById(R.id.pack_phrase_source);
				holder.textDestination = (TextView) convertView
						.findViewById(R.id.pack_phrase_destination1);
				holder.textDestination2 = (TextView) convertView
						.findViewById(R.id.pack_phrase_destination2);
				holder.imgPlay = (ImageView) convertView
						.findViewById(R.id.pack_phrase_btn_sound);
				holder.imgFav = (ImageView) convertView
						.findViewById(R.id.img_fav);
				holder.imgDelete = (ImageView) convertView
						.findViewById(R.id.img_del);

				holder.frontViewBG = convertView.findViewById(R.id.front);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every position that is drawn, fake ones included, is registered here so the swipe
			// callbacks can repaint the row. The reference is weak, so the map does not keep the
			// holders alive.
			holderMap.put(position, new WeakReference<ViewHolder>(holder));

			holder.imgDelete.setVisibility(View.INVISIBLE);
			// Uses the same colours and icons as setPhraseBackGround, so a rebuilt row matches its
			// item's status.
			if (objectItem.getStatus() == PhraseData.ACTIVE) {
				holder.textSource.setTextColor(Color.BLACK);
				holder.textDestination.setTextColor(Color.BLACK);
				holder.textDestination2.setTextColor(Color.BLACK);
				holder.imgPlay
						.setImageResource(R.drawable.sound_stop_selector);
				holder.frontViewBG
						.setBackgroundResource(R.drawable.lb_list_phrase_active_play_sound);
			} else if (objectItem.getStatus() == PhraseData.FAVORITE) {
				holder.textSource.setTextColor(Color.WHITE);
				holder.textDestination.setTextColor(Color.WHITE);
				holder.textDestination2.setTextColor(Color.WHITE);
				holder.imgPlay
						.setImageResource(R.drawable.sound_play_selector);
				holder.frontViewBG
						.setBackgroundResource(R.drawable.lb_list_phrase_add_favorite);
			} else {
				holder.textSource.setTextColor(Color.BLACK);
				holder.textDestination.setTextColor(Color.BLACK);
				holder.textDestination2.setTextColor(Color.BLACK);
				holder.imgPlay
						.setImageResource(R.drawable.sound_play_selector);
				holder.frontViewBG
						.setBackgroundResource(R.drawable.lb_list_phrase);
			}

			holder.textSource.setText(objectItem.getSource());

			holder.textDestination.setText(objectItem.getDestination());
			// The second destination line uses the asset font named by Constant.FONT, which is
			// loaded on every bind.
			final Typeface font = Typeface.createFromAsset(getAssets(),
					Constant.FONT);
			holder.textDestination2.setTypeface(font);
			holder.textDestination2.setText(objectItem.getDestination2());

			// Visibility is set in both directions, because a recycled view may have been a fake
			// row before.
			if (isFake) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Holds the views of one phrase row; they are found once per inflated view and kept in that
	 * view's tag.
	 */
	class ViewHolder {
		TextView textSource;
		TextView textDestination;
		TextView textDestination2;
		View frontViewBG;
		ImageView imgPlay;
		ImageView imgDelete;
		ImageView imgFav;
	}

}
