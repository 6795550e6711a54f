/*
 * Lists the news the user has collected, read from the collection content URI through a
 * CursorLoader with the newest collect_utc first, and opens a tapped item in a video, image or
 * article screen by its item type. onLoadFinished builds the adapter and wires the list and button
 * listeners on the first cursor, and only swaps cursors after that. Select mode lives in the
 * adapter. updateEditMode and onSelectionChanged read its selectMode and selectedIds to drive the
 * menu title, the bottom delete bar and the delete button's label, color and enabled state.
 * onResume reapplies the theme if the dark-theme preference changed, and sets the current font
 * scale.
 */
package com.xb.topnews.views;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.adapter.NewsCursorAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.provider.NewsContract;
import com.xb.topnews.provider.NewsProvider;

import java.util.Set;

public class CollectionsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private RecyclerView recyclerView;
	NewsCursorAdapter adapter;
	private View emptyView;
	TextView deleteButton;
	private View bottomViews;
	private MenuItem editMenuItem;

	/**
	 * Syncs the controls to adapter.selectMode. It reads editMenuItem and adapter, so it needs
	 * onCreateOptionsMenu and the first onLoadFinished to have run. With 2 selected, the button
	 * shows the count format with 2, in the theme's colorPrimary, and is enabled. With none it
	 * shows the plain label, greyed and disabled.
	 */
	final void updateEditMode() {
		if (adapter.selectMode) {
			editMenuItem.setTitle(R.string.collection_edit_done);
			Set<Long> selected = adapter.selectedIds;
			if (selected.size() > 0) {
				deleteButton.setText(getString(R.string.collection_delete_format, selected.size()));
				// Resolves the color resource the current theme assigns to the attribute, falling
				// back to textcolor_second if it has none; recycle releases the TypedArray.
				TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
				int resId = a.getResourceId(0, R.color.textcolor_second);
				a.recycle();
				deleteButton.setTextColor(getResources().getColor(resId));
				deleteButton.setEnabled(true);
			} else {
				deleteButton.setText(R.string.collection_delete);
				TypedArray a = obtainStyledAttributes(new int[]{R.attr.textcolor_second});
				int resId = a.getResourceId(0, R.color.textcolor_second);
				a.recycle();
				deleteButton.setTextColor(getResources().getColor(resId));
				deleteButton.setEnabled(false);
			}

			bottomViews.setVisibility(View.VISIBLE);
		} else {
			// Leaving select mode drops the selection and resets the button text and color, so
			// re-entering starts from an empty, plain state.
			adapter.clearSelection();
			editMenuItem.setTitle(R.string.collection_edit);
			bottomViews.setVisibility(View.GONE);
			adapter.setSelectMode(false);
			deleteButton.setText(R.string.collection_delete);
			TypedArray a = obtainStyledAttributes(new int[]{R.attr.textcolor_second});
			int resId = a.getResourceId(0, R.color.textcolor_second);
			a.recycle();
			deleteButton.setTextColor(getResources().getColor(resId));
		}
	}
	
	/**
	 * Dark-theme flag in effect at creation; onResume compares it with the preference to detect a
	 * change.
	 */
	private boolean nightMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nightMode = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
		// Theme set before setContentView so the layout inflates with it.
		if (nightMode) {
			setTheme(R.style.AppTheme_Dark_NoActionBar);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_collections);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		bottomViews = findViewById(R.id.bottom_views);
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The empty view is inflated with the list's layout params but added to the list's parent
		// as a full-size sibling. It stays hidden until a cursor shows zero rows.
		emptyView = getLayoutInflater().inflate(R.layout.layout_collections_empty, recyclerView, false);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) recyclerView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bottomViews.setVisibility(View.GONE);
		// Loader id 0 starts the query; results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection and selection load every column of every collected row.
		return new CursorLoader(this, NewsContract.CollectionContract.CONTENT_URI, null, null, null, "collect_utc DESC");
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (adapter != null) {
			// Later cursors only swap into the existing adapter, so the listeners below are
			// attached once.
			adapter.swapCursor(data);
			emptyView.setVisibility(data.getCount() > 0 ? View.GONE : View.VISIBLE);
		} else {
			adapter = new NewsCursorAdapter(this, data);
			float scale = DisplayUtils.getFontScale(getApplicationContext());
			adapter.setFontScale(scale);
			recyclerView.setAdapter(adapter);
			emptyView.setVisibility(data.getCount() > 0 ? View.GONE : View.VISIBLE);
			adapter.listener = new NewsCursorAdapter.OnNewsActionListener() {
				@Override
				public final void onSelectionChanged() {
					Set<Long> selected = adapter.selectedIds;
					if (selected.size() > 0) {
						deleteButton.setText(getString(R.string.collection_delete_format, selected.size()));
						TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
						int resId = a.getResourceId(0, R.color.textcolor_second);
						a.recycle();
						deleteButton.setTextColor(getResources().getColor(resId));
						deleteButton.setEnabled(true);
					} else {
						deleteButton.setText(R.string.collection_delete);
						TypedArray a = obtainStyledAttributes(new int[]{R.attr.textcolor_second});
						int resId = a.getResourceId(0, R.color.textcolor_second);
						a.recycle();
						deleteButton.setTextColor(getResources().getColor(resId));
						deleteButton.setEnabled(false);
					}
				}

				@Override
				public final void onNewsClick(long id) {
					// Looks the item up by id. An unknown id does nothing, and an item with no
					// type is reported as a click but opens nothing.
					News news = NewsProvider.getCollectedNews(CollectionsActivity.this, id);
					if (news != null) {
						ActionReporter.reportClick(null, news.getContentId(), news.getAlg(), ActionReporter.ClickSource.COLLECTION);
						if (news.getItemType() != null)
							switch (news.getItemType()) {
								case VIDEO:
									// Marked read and redrawn before the viewer is launched.
									news.setRead(true);
									// refresh the list
									adapter.notifyDataSetChanged();
									startActivity(VideoPlayerActivity.createIntent(CollectionsActivity.this, news));
									break;

								case SMALL_ALBUM:
								case BIG_ALBUM:
								case FUNNY_IMG:
									news.setRead(true);
									adapter.notifyDataSetChanged();
									startActivity(ImageViewActivity.createNewsIntent(CollectionsActivity.this, news));
									break;

								default:
									news.setRead(true);
									adapter.notifyDataSetChanged();
									startActivity(NewsDetailActivity.createIntent(CollectionsActivity.this, null, news));
							}
					}
				}
			};

			findViewById(R.id.tv_clear_all).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CollectionsActivity.this);

					builder.setMessage(R.string.collection_clear_all_msg).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// Empties the provider's collection, then leaves select mode and
							// resets the controls.
							NewsProvider.clearCollection(getApplicationContext());
							adapter.setSelectMode(false);
							updateEditMode();
						}
					}).setNegativeButton(R.string.cancel, null).show();
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The set is captured when the dialog opens; the confirm handler deletes each
					// id in it.
					final Set<Long> selected = adapter.selectedIds;
					AlertDialog.Builder builder = new AlertDialog.Builder(CollectionsActivity.this);
					builder.setMessage(getString(R.string.collection_delete_msg_format, selected.size())).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							// The row count is taken before deleting so it can be compared with
							// the selection. With 4 rows and 4 selected, 4 <= 4 leaves select
							// mode, since nothing remains. With 4 rows and 1 selected it stays on.
							int count = adapter.getItemCount();
							for (Long newsId : selected) {
								NewsProvider.removeFromCollection(getApplicationContext(), newsId);
							}
							if (count <= selected.size())
								adapter.setSelectMode(false);
							adapter.clearSelection();
							updateEditMode();
						}
					}).setNegativeButton(R.string.cancel, null).show();
				}
			});
		}
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor the loader is releasing so the adapter stops reading it.
		if (adapter != null)
			adapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_news_collection, menu);
		// Kept for updateEditMode, which retitles it.
		editMenuItem = menu.findItem(R.id.action_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up arrow behaves like back.
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_edit) {
			// The edit toggle does nothing unless adapter.getItemCount() is positive.
			if (adapter.getItemCount() > 0) {
				boolean selectMode = !adapter.selectMode;
				adapter.setSelectMode(selectMode);
				updateEditMode();
				adapter.notifyDataSetChanged();
				recyclerView.requestLayout();
			}
		} else
			return super.onOptionsItemSelected(item);
		// Handled items return true; others go to super above.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compares the preference with the theme in effect, so returning after a theme switch
		// restyles the screen in place.
		boolean nightMode = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
		if (this.nightMode != nightMode) {
			this.nightMode = nightMode;
			if (nightMode) {
				setTheme(R.style.AppTheme_Dark_NoActionBar);
				// setTheme alone does not recolor views already inflated, so the action bar
				// background is set directly, and on Lollipop and later the status bar color is
				// set too.
				int color = ContextCompat.getColor(this, R.color.colorPrimary_dark);
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					// Drawing system bar backgrounds and clearing translucent status let
					// setStatusBarColor take effect.
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(color);
				}
			} else {
				setTheme(R.style.AppTheme_NoActionBar);
				int color = ContextCompat.getColor(this, R.color.colorPrimary);
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(color);
				}
			}
			// Passes the decor view and the new theme to the library so the rest of the view tree
			// is restyled.
			derson.com.multipletheme.colorUi.util.ColorUiUtil.changeTheme(getWindow().getDecorView(), getTheme());
		}
		// Font scale is reapplied on every resume once the adapter exists.
		float scale = DisplayUtils.getFontScale(getApplicationContext());
		if (adapter != null)
			adapter.setFontScale(scale);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initLoader in onCreate.
		getSupportLoaderManager().destroyLoader(0);
	}
}
