/*
 * Lets the user arrange two channel grids: channels they follow, which can be reordered by
 * dragging and removed in edit mode, and the remaining channels, which a tap moves into the
 * followed grid. Both lists start from ChannelCache. They are edited in memory through myChannels
 * and otherChannels, which back the two adapters. They are written to ObjectStorage only when
 * isChanged is set, either on back press or when a followed channel is tapped outside edit mode. A
 * tap there also returns that channel's cid to the caller.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.xb.tin.R;
import com.xb.topnews.ChannelCache;
import com.xb.topnews.adapter.ChannelGridAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.widget.DragGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelActivity extends BaseActivity {
	private DragGridView myGridView;
	private GridView otherGridView;
	ChannelGridAdapter myAdapter, otherAdapter;
	List<Channel> myChannels, otherChannels;
	private int pinnedCount = 0;
	/**
	 * Set by any reorder, removal or addition. It gates both saving and the RESULT_OK reply, so an
	 * unchanged screen writes nothing and leaves the default result.
	 */
	boolean isChanged = false;
	Button editButton;

	/**
	 * The cid passed here is handed to the adapter to mark the current channel, under the same
	 * extra key that the result intent later carries back.
	 */
	public static final Intent createIntent(Context context, String selectedCid) {
		Intent intent = new Intent(context, ChannelActivity.class);
		intent.putExtra("extra.selected_cid", selectedCid);
		return intent;
	}

	/**
	 * Writes both lists as arrays under separate storage keys; toArray fills the presized arrays
	 * in list order, so the saved order is the on-screen order.
	 */
	final void saveChannels() {
		Channel[] myArray = new Channel[myChannels.size()];
		myChannels.toArray(myArray);
		ObjectStorage.writeObject(getApplicationContext(), "object.my_channels", myArray);
		Channel[] otherArray = new Channel[otherChannels.size()];
		otherChannels.toArray(otherArray);
		ObjectStorage.writeObject(getApplicationContext(), "object.other_channels", otherArray);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-out replaces the default exit animation.
		overridePendingTransition(R.anim.activity_exit_no_anim, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		if (isChanged) {
			// Saved before super.onBackPressed finishes the activity; RESULT_OK carries no data
			// here, so the caller learns only that channels changed.
			saveChannels();
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is chosen before setContentView so the inflated layout uses it.
		if (AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
			setTheme(R.style.AppTheme_Dark_Channel);
		}else {
			setTheme(R.style.AppTheme_Channel);
		}
		setContentView(R.layout.activity_channel);
		String selectedCid = getIntent().getStringExtra("extra.selected_cid");
		editButton = (Button) findViewById(R.id.btn_edit);
		myGridView = (DragGridView) findViewById(R.id.gv_my);
		otherGridView = (GridView) findViewById(R.id.gv_other);
		myChannels = new ArrayList<Channel>();
		Channel[] array = ChannelCache.getMyChannels(getApplicationContext());
		// A null cache result leaves the list empty rather than failing.
		if (array != null)
			myChannels.addAll(Arrays.asList(array));

		myAdapter = new ChannelGridAdapter(myChannels);
		myAdapter.selectedPosition = pinnedCount;
		myAdapter.selectedCid = selectedCid;
		myGridView.setPinned(pinnedCount);
		myGridView.setAdapter(myAdapter);

		otherChannels = new ArrayList<Channel>();
		array = ChannelCache.getOtherChannels(getApplicationContext());
		if (array != null)
			otherChannels.addAll(Arrays.asList(array));
		otherAdapter = new ChannelGridAdapter(otherChannels);
		otherGridView.setAdapter(otherAdapter);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onBackPressed();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				boolean editMode = !myAdapter.editMode;
				if (editMode) {
					editButton.setText(R.string.channel_edit_done);
				} else {
					editButton.setText(R.string.channel_edit);
				}
				myAdapter.editMode = editMode;
				myAdapter.notifyDataSetChanged();
			}
		});

		myGridView.setOnChangeListener(new DragGridView.OnChangeListener() {
			@Override
			public final void onDragStart() {
				// Starting a drag enters edit mode if needed, keeping the button label in step
				// with the adapter flag.
				if (!myAdapter.editMode) {
					editButton.setText(R.string.channel_edit_done);
					myAdapter.editMode = true;
					myAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public final void onChange(int startPos, int endPos) {
				// Moves the item at startPos to endPos by shifting the ones between by one slot.
				// For [A,B,C,D,E] from 1 to 3, B is held, C and D shift left, then B lands at 3:
				// [A,C,D,B,E]. From 3 to 1, D is held, B and C shift right: [A,D,B,C,E].
				Channel channel = myChannels.get(startPos);
				if (startPos > endPos) {
					for (int i = startPos; i > endPos; i--) {
						myChannels.set(i, myChannels.get(i - 1));
					}
				} else {
					for (int i = startPos; i < endPos; i++) {
						myChannels.set(i, myChannels.get(i + 1));
					}
				}
				myChannels.set(endPos, channel);
				myAdapter.notifyDataSetChanged();
				isChanged = true;
			}
		});

		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// In edit mode a tap removes the channel and puts it first in the other grid.
				if (myAdapter.editMode) {
					Channel channel = myChannels.remove(pos);
					myAdapter.notifyDataSetChanged();
					otherChannels.add(0, channel);
					otherAdapter.notifyDataSetChanged();
					isChanged = true;
				} else {
					// Saved here because the super call below skips this class's onBackPressed,
					// which would otherwise do it.
					if (isChanged) {
						saveChannels();
					}
					Intent result = new Intent();
					result.putExtra("extra.selected_cid", myChannels.get(pos).getCid());
					setResult(RESULT_OK, result);
					// bypass this activity's onBackPressed so the result set above is kept
					ChannelActivity.super.onBackPressed();
				}
			}
		});

		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				final int position = (int) adapter.getAdapter().getItemId(pos);
				Channel channel = otherChannels.remove(position);
				otherAdapter.notifyDataSetChanged();
				// Added channels go to the end of the followed list.
				myChannels.add(channel);
				myAdapter.notifyDataSetChanged();
				isChanged = true;
			}
		});
	}
}
