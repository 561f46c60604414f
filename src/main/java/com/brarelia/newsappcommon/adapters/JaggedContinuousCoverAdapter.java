package com.brarelia.newsappcommon.adapters;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.TileChangeEvent;
import com.brarelia.newsappcommon.interfaces.ICoverTileViewFactory;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.TileView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This adapter will place a flattened array of elements into rows of tiles. Items that do not fill a whole row
 * are not shown, unless there are fewer items than a single row holds.
 *
 * This adapter uses the ViewHolder pattern for caching the TileViews.
 */

@SuppressLint("NewApi")
public class JaggedContinuousCoverAdapter extends CursorAdapter {

	private static final String AIMS_TILE_A = "AIMSTileA";
	private static final String AIMS_TILE_B = "AIMSTileB";
	private static final String AIMS_TILE_C = "AIMSTileC";
	private static final String AIMS_TILE_D = "AIMSTileD";
	private static final String AIMS_TILE_E = "AIMSTileE";

	private final String WIDESCREEN_TILE;

	/**
	 * Read once when the class loads and shared by all instances. It defaults to true when the
	 * preference is missing.
	 */
	private static boolean forceSectionLabelsToUpper = (new ApplicationConfiguration()).getAppPrefs().getBoolean("forceSectionLabelsToUpper", true);

	private static final int TILE_ANIM_DURATION = 400;

	private boolean adjustHeightForNoArt;
	private boolean alwaysShowFirstRowSectionDivider;
	private int sectionDividerHeight;

	/**
	 * One layout per view type. Rows cycle through them by position.
	 */
	private int[] rowResIds; // Information on how the layout xml fot generating row looks like will be stored in this variable
	private final int viewsPerRow; // TileViews that will be placed is specified in this variable
	private final AccelerateInterpolator decelerateInterpolator = new AccelerateInterpolator();
	private final List<Animator> animations = new ArrayList<>();
	private final SparseArray<View> tileViews = new SparseArray<>();
	int loadingResid = R.drawable.empty_tile;
	private final Handler handler = new Handler();
	private boolean animateTiles = false;

	private final ICoverTileViewFactory coverTileViewFactory;
	private final ThumbnailFactory thumbnailFactory;

	private ViewSizer viewSizer = null;

	/**
	 * This implements ViewHolder pattern to help reuse list items in the UI
	 */
	static class RowViewHolder {
		View tileView0;
		View tileView1;
		View tileView2;
		View tileView3;
		View tileView4;
		View sectionDivider;
	}

	/**
	 * Lede row has its own custom layout
	 */
	private int ledeRowResId = -1;

	/**
	 * This is constructor for this adapter
	 * @param context
	 *      Context where TiledView will be generated
	 * @param c
	 *      cursor to database
	 * @param rowResIds
     *      A variable for storing info on how xml file for generating row view looks like
	 * @param viewSizer
	 * @param viewsPerRow
     *      Number of TileViews that will be placed is specified in this variable
	 */
	public JaggedContinuousCoverAdapter(Context context, Cursor c, int[] rowResIds, final ViewSizer viewSizer, int viewsPerRow, ThumbnailFactory thumbnailFactory, ICoverTileViewFactory coverTileViewFactory) {
		super(context, c);
		// Asserts only run when assertions are enabled. Otherwise a null or empty array fails
		// later, in getItemViewType().
		assert (rowResIds != null);
		assert (rowResIds.length > 0);
		this.rowResIds = rowResIds;
		this.viewSizer = viewSizer;
		this.viewsPerRow = viewsPerRow;
		this.thumbnailFactory = thumbnailFactory;
		this.coverTileViewFactory = coverTileViewFactory;
		WIDESCREEN_TILE = context.getResources().getString(R.string.widescreen);
	}

	/**
	 * updates layout to differing layout which also means updating rowResIds
	 * @param rowResIds
	 */
	public void updateLayout(int[] rowResIds) {
		assert (rowResIds != null);
		assert (rowResIds.length > 0);
		this.rowResIds = rowResIds;
	}

	/**
	 * sets loading resId
	 * @param resId
	 */
	public void setLoadingResId(int resId) {
		this.loadingResid = resId;
	}

	public void setSectionDividerHeight(int sectionDividerHeight){
		this.sectionDividerHeight = sectionDividerHeight;
	}

	/**
	 * section header will always be displayed, regardless of tile below
	 */
	public void setAlwaysShowFirstRowSectionDivider(){
		this.alwaysShowFirstRowSectionDivider = true;
	}

	/**
	 * lede row has its own layout
	 * @param ledeRowResId
	 */
	public void setLedeRowResId(int ledeRowResId){
		this.ledeRowResId = ledeRowResId;
	}

	/**
	 * if true will set the row height to the no-art cell height when a single-tile row has no art
	 * @param adjustHeightForNoArt
	 */
	public void setAdjustHeightForNoArt(boolean adjustHeightForNoArt){
		this.adjustHeightForNoArt = adjustHeightForNoArt;
	}

	/**
	 * This is method for create a new TiledView(also called Row) by inflating layout xml
	 * @param parent
	 *          Parent of the TiledView that is being created
	 * @param position
	 *          Cursor position indicating at what row(TiledView) data in the database will be inserted into
	 * @return
     *          Row(TiledView) that will be inserted into position
     */
	private View createNewRow(ViewGroup parent, int position) {
		View newView;
		// This check must match getItemViewType(): when a lede layout is set, row 0's view type is
		// -1, so rowResIds[-1] must never be indexed here.
		if(position == 0 && ledeRowResId != -1){
			newView = LayoutInflater.from(parent.getContext()).inflate(ledeRowResId, parent, false);
		}else {
			int resId = rowResIds[getItemViewType(position)];
			newView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
			if (viewSizer != null) {
				viewSizer.resize(newView);
				newView.forceLayout();
			}
		}
		return newView;
	}

	 /**
	 * sets a newItem to a tile
	 * @param newView which tile view gets the newItem
	 * @param newsItem from the sql cursor, this is the newItem to be set to the newView tile
	 * @param pos position in the cursor
	 * @param row which row is being set up
	 * @return true if the tile has main art
     */
	private boolean setupTile(View newView, NewsItemSwatch newsItem, int pos, int row) {
		boolean hasMainArt = false;
		if (newView != null && newsItem != null) {
			// the parent's tag holds the AIMS tile type
			View tileParent = (View) newView.getParent();
			String tileParentTag = (String) tileParent.getTag();

			// get the viewholder, generate new one if the view has none
			CoverTileView holder = (CoverTileView) newView.getTag(R.id.tagId_viewHolder);
			if (holder == null) {
				// clear the view previously bound to this position to free its resources
				if (tileViews.get(pos) != null) {
					clearView(tileViews.get(pos));
				}
				// default type of imageview tile size
				TileView.TileSize tileSize = TileView.TileSize.tabletTileLarge;
				tileSize = selectAIMS(tileSize, tileParentTag); //coming from aims tile type

				// set up viewholder pattern
				holder = coverTileViewFactory.createCoverTileView(newView, newsItem, 0, 0, null, tileSize, thumbnailFactory.createThumbnail());

				// -1 means no loading drawable is set on the holder.
				if (loadingResid != -1) {
					holder.setLaodingResId(loadingResid);
				}
				newView.setTag(R.id.tagId_viewHolder, holder);
			}

			// get a section name just for start debugging
			String sectionName = "none";
			Model model = new Model();
			NewsItem section = model.getNewsItemCached(newsItem.collectionId);
			if (section != null) {
				if (section.getTitle() != null) {
					if (forceSectionLabelsToUpper) {
						// Locale.US keeps upper-casing independent of the device language.
						sectionName = section.getTitle().toUpperCase(Locale.US);
					} else {
						sectionName = section.getTitle();
					}
				}
			} 

			String[] debug = {
					"row = " + row,
					"sectionID = " + newsItem.collectionId,
					"sectionName = " + sectionName,
					"pos = " + String.valueOf(pos),
					"AIMS type = " + tileParentTag,
					"ViewType = " + String.valueOf(getItemViewType(row)) };
			holder.setNewsItem(newsItem);
			holder.setup(true, debug);
			holder.setAge();

			// enable or disable dog ears
			setBeakVisibility(newView, holder.hasMainArt() ? View.VISIBLE : View.INVISIBLE);
			setMainArtVisibility(newView, holder.hasMainArt() ? View.VISIBLE : View.GONE);

			// make this newView available to be destroyed later
			int oldIndex = tileViews.indexOfValue(newView);
			if (oldIndex >= 0) {
				tileViews.removeAt(oldIndex);
			}
			tileViews.put(pos, newView);

			hasMainArt = holder.hasMainArt();
		}

		return hasMainArt;
	}

	/**
	 * sets appropriate tile size by aims tile type
	 * @param tileSize
	 * @param tileParentTag
	 * @return proper tile size after reading aims tile type
     */
	private TileView.TileSize selectAIMS(TileView.TileSize tileSize, String tileParentTag) {
		// Returns null for an empty tag or one that matches no AIMS type or the widescreen string.
		// Matching ignores case.
		TileView.TileSize newSize = null;
		if(!TextUtils.isEmpty(tileParentTag)) {
			if(tileParentTag.compareToIgnoreCase(AIMS_TILE_A) == 0) {
				newSize = TileView.TileSize.AIMSTileA;
			} else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_B) == 0) {
				newSize = TileView.TileSize.AIMSTileB;
			} else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_C) == 0) {
				newSize = TileView.TileSize.AIMSTileC;
			} else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_D) == 0) {
				newSize = TileView.TileSize.AIMSTileD;
			} else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_E) == 0) {
				newSize = TileView.TileSize.AIMSTileE;
			} else if (tileParentTag.equalsIgnoreCase(WIDESCREEN_TILE)){
				newSize = TileView.TileSize.widescreen;
			}
		}
		return newSize;
	}

	@Override
	public int getViewTypeCount() {
		return rowResIds.length;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the lede row is never recycled into another
		// position. Every other row cycles through the layouts, e.g. with 3 layouts, row 4 uses
		// type 1.
		if(position == 0 && ledeRowResId != -1){
			return -1;
		}
		// Must stay in 0..rowResIds.length-1 to match getViewTypeCount(). An empty array would
		// throw ArithmeticException here.
		return position % rowResIds.length;
	}

	/**
	 * The number of rows is the number of items in the cursor divided by the number of tiles in 1 row.
	 * Left over items that do not fill a whole row are not counted; at least 1 row is returned when the cursor has items.
	 */
	@Override
	public int getCount() {
		// Rows are whole groups of viewsPerRow items, using integer division. With 3 per row, 7
		// items give 2 rows and item 6 is never shown. Two items give 1 row, so a short list still
		// shows a partial row. A closed cursor reports no rows.
		int count;
		if (getCursor().isClosed()) {
			count = 0;
		} else {
			count = getCursor().getCount();

			if (count != 0) {
				count = count / viewsPerRow;
				count = Math.max(1, count);
			}
		}
		return count;
	}

	/**
	 * Method for enabling or disabling the dog-ear
	 * @param tileView
     *      Tile view target where the dog-ear will be fixed to
	 * @param visibility
     *      Indicating the visiblity of dog-ear
     */
	private void setBeakVisibility(View tileView, int visibility) {
		View beak = tileView.findViewById(R.id.beak);
		if(beak != null) {
			beak.setVisibility(visibility);
		}
	}

	/**
	 * Method for enabling or disabling the main art
	 * @param tileView
	 *      Tile view containing the main art
	 * @param visibility
	 *      Indicating the visiblity of main art
	 */
	private void setMainArtVisibility(View tileView, int visibility) {
		View image = tileView.findViewById(R.id.gridItemThumbnail);
		if(image != null) {
			image.setVisibility(visibility);
		}
	}

	/**
	 * Clears all views from tileViews data structure
	 */
	public void clearAllViews() {
		for (int i = 0; i < tileViews.size(); i++) {
			clearView(tileViews.valueAt(i));
		}
		tileViews.clear();
	}

	/**
	 * Clears the tile holder attached to v
	 * @param v
     *      Target view to clear
     */
	private void clearView(View v) {
		if (v == null) {
			return;
		}

		// release the tile holder
		CoverTileView viewWrapper = (CoverTileView) v.getTag(R.id.tagId_viewHolder);
		if (viewWrapper != null) {
			viewWrapper.clearView();
			v.setTag(R.id.tagId_viewHolder, null);
		}
	}

	private ViewGroup parent;
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Kept so a tile click can walk the visible rows and find the overlay. It holds the last
		// parent seen.
		this.parent = parent;
		if (view != null) {
			// A recycled row can still carry the offset of an unfinished animation, so it is reset
			// before any new animation starts.
			if (Build.VERSION.SDK_INT >= 14) {
				view.setTranslationX(0);
				view.setTranslationY(0);
				view.clearAnimation();
			}

			// lastPosition is updated after setupAnimation, so animateTile compares the new
			// position with the one bound before it.
			if (Build.VERSION.SDK_INT >= 14) {
				setupAnimation(view, position);

				lastPosition = position;
			}

		}

		return view;
	}

	/**
	 * The way CursorAdapters work, the data needs to be inserted from cursor to "View" to be placed in a ListView of GridView.
	 * This method binds the cursor items belonging to the row to the tiles of the row view.
	 * @param view
     *          View that will be placed with data from cursor
	 * @param context
     *          Context where the data will be placed
	 * @param cursor
     *          Cursor to the database, that will provide data to be placed in views
     */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int originalCursorPosition = cursor.getPosition();

		// get all of tile widths
		if (view.getTag(R.id.tagId_coverTilesPerRow) == null) {
			bindViewFirstTime(view, cursor);
		}

		// set a cursor to the increased amount based on each view
		int cursorPosition = originalCursorPosition * viewsPerRow;
		cursor.moveToPosition(cursorPosition);

		bindTiles(view, cursor, originalCursorPosition, cursorPosition);

		view.setTag(R.id.tagId_coverPosition, Integer.valueOf(originalCursorPosition));
		/** put the cursor back to its original position */
		cursor.moveToPosition(originalCursorPosition);
	}

	private void setupAnimation(View view, int originalCursorPosition) {
		if (animateTiles) {
			animateTiles(view, originalCursorPosition);
		} else {
			// If tile animation is turned on within 400 ms after a row was bound without it, this
			// posted runnable turns it back off.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateTiles = false; //set to false after duration
				}
			}, TILE_ANIM_DURATION);
		}
	}

	@SuppressLint("NewApi")
	private class InnerAnimatorListener implements Animator.AnimatorListener {

		View view;
		int layerType;

		public InnerAnimatorListener(View view) {
			this.view = view;
		}

		@Override
		@SuppressLint("NewApi")
		public void onAnimationStart(Animator animation) {
			animations.add(animation);
			// Transient state keeps the list from recycling this view while it is moving. The
			// layer type is saved so cancel can restore it.
			ViewCompat.setHasTransientState(view, true);
			layerType = view.getLayerType();
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ViewCompat.setHasTransientState(view, false);
			view.setLayerType(layerType, null);
			animations.remove(animation);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			view.setTranslationX(0);
			view.setTranslationY(0);
			view.setLayerType(layerType, null);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * Method for showing/hiding the section divider for row
	 * @param rowView
	 *      Row view to be shown/hidden
	 * @param show
	 *      Flag to whether to show or hide
	 * @param currentCollectionId
	 * 		Section Id that will appear on divider
     */
	private void showSectionDivider(View rowView, boolean show, int currentCollectionId) {
		RowViewHolder rowViewHolder = getRowViewHolder(rowView);
		if (rowViewHolder == null) {
			return;
		}
		if (rowViewHolder.sectionDivider != null) {
			if (show) {
				rowViewHolder.sectionDivider.setVisibility(View.VISIBLE);
				//set text of the divider
				TextView title = (TextView)rowViewHolder.sectionDivider.findViewById(R.id.sectionDividerName);
				if (title != null) {
					Model model = new Model();
					NewsItem sectionSwatch = model.getNewsItemCached(currentCollectionId);
					if (sectionSwatch != null) {
						title.setText(forceSectionLabelsToUpper && sectionSwatch.getTitle() != null ? sectionSwatch.getTitle().toUpperCase(Locale.US) : sectionSwatch.getTitle());
						// The divider height is added on top of the height already set by
						// adjustViewDimens for this tile, which runs earlier in the same loop
						// iteration.
						rowView.getLayoutParams().height += sectionDividerHeight;
					}
				}
				// stop animating tiles
				setTilesAnimate(false);
			} else {
				rowViewHolder.sectionDivider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Method for setting up the tile view on the target row view with data on cursor
	 * @param rowView
	 *      Target row view to be set up
	 * @param cursor
	 * 		Cursor reference to data that will be set to the row view
	 * @param originalCursorPosition
	 * 		Cursor position
	 * @param cursorPosition
     * 		New cursor position after shifting with (originalCursorPosition*viewsPerRow )
     * @return
     * 		New cursor position
     */
	private int bindTiles(View rowView, Cursor cursor, int originalCursorPosition, int cursorPosition) {

		RowViewHolder holder = getRowViewHolder(rowView);

		//get previous section id
		int prevPosition = cursorPosition -1;
		NewsItemSwatch prevNewsItem = null;
		// The item just before this row's first item decides whether a section divider is shown.
		// The cursor returns to the row start before the tile loop.
		if(prevPosition >= 0) {
			//move cursor one back
			if (cursor.moveToPosition(prevPosition)) {
				prevNewsItem = DatabaseReader.extractNewsItemSwatchWithStaticIndices(cursor);
				cursor.moveToPosition(cursorPosition);
			}
		}

		// bind newItem to the views in a row
		for (int i = 0; i < viewsPerRow; i++) {
			// get the view to bind to
			View tileView = assignTileView(holder, i);

			if (tileView != null) {
				// clear animation data
				if (Build.VERSION.SDK_INT >= 14) {
					tileView.setTranslationX(0);
					tileView.setTranslationY(0);
				}
				tileView.clearAnimation();

				// Rows past the end of the cursor leave their remaining tiles unbound. Only tiles
				// present in the layout move the cursor, while cursorPosition counts every slot.
				if (!cursor.isAfterLast()) { // only if cursor is not Last, perform the following tasks
					NewsItemSwatch newsItem = DatabaseReader.extractNewsItemSwatchWithStaticIndices(cursor);

					boolean hasMainArt = setupTile(tileView, newsItem, cursor.getPosition(), originalCursorPosition);

					// TODO - clean up
					setupClicks(cursor.getPosition(), tileView, newsItem);

					//Adjust dimens
					adjustViewDimens(rowView, hasMainArt);

					// TODO - maybe set this only once in the bindViewFirstTime?
					setTileTags(rowView, tileView, newsItem);
					// The divider is decided once per row, at its last tile, by comparing that
					// tile's section with the item before the row.
					if(alwaysShowFirstRowSectionDivider && originalCursorPosition == 0) {
						showSectionDivider(rowView, true, newsItem.collectionId);
					} else if( i == (viewsPerRow - 1) ){
						//the last item of the row then section divider
						showSectionDivider(rowView, (prevNewsItem != null) && (newsItem.collectionId != prevNewsItem.collectionId), newsItem.collectionId);
					}
				}
				/** move the cursor to the next position */
				cursor.moveToNext();
			} // endif (tileView != null)
			cursorPosition++;
		} // end for-loop

		return cursorPosition;
	}

	private void adjustViewDimens(View rowView, boolean hasMainArt) {
		// Only single-tile rows drop to the no-art height. All other rows are resized by viewSizer
		// when one is set.
		if (adjustHeightForNoArt && !hasMainArt && viewsPerRow == 1) {
			rowView.getLayoutParams().height = (int) rowView.getResources().getDimension(R.dimen.cell_no_mainart_height);
		} else if (viewSizer != null) {
			viewSizer.resize(rowView);
		}
	}

	/**
	 * This set sectionid tag for both tile view/rowview
	 * @param rowView
	 * @param tileView
	 * @param newsItem
     */
	private void setTileTags(View rowView, View tileView, NewsItemSwatch newsItem) {
		tileView.setTag(R.id.tagId_sectionId, Integer.valueOf(newsItem.collectionId));

		rowView.setTag(R.id.tagId_sectionId, Integer.valueOf(newsItem.collectionId));

		tileView.setVisibility(View.VISIBLE);
	}

	/**
	 * Method for getting the tile view that will be generated per row
	 * @param holder
	 * 		Holder of the row view
	 * @param i
	 * 		Tile view index which the row view contains
     * @return
     * 		Corresponding tile view for the index i
     */
	private View assignTileView(RowViewHolder holder, int i) {
		View tileView = null;
		if (i == 0) {
			tileView = holder.tileView0;
		} else if (i == 1) {
			tileView = holder.tileView1;
		} else if (i == 2) {
			tileView = holder.tileView2;
		} else if (i == 3) {
			tileView = holder.tileView3;
		} else if (i == 4) {
			tileView = holder.tileView4;
		}
		return tileView;
	}

	/**
	 * Gets current viewholders of the row we are binding
	 * @param rowView
     * @return
     */
	private RowViewHolder getRowViewHolder(View rowView) {
		// Cached in a tag so the findViewById lookups happen once per row view.
		RowViewHolder holder = (RowViewHolder) rowView.getTag(R.id.tagId_rowViewHolder);
		// if no view holder (whether this is a new entry or convertView), then set viewholder
		if (holder == null) {
			holder = new RowViewHolder();
			holder.tileView0 = rowView.findViewById(R.id.tile0);
			holder.tileView1 = rowView.findViewById(R.id.tile1);
			holder.tileView2 = rowView.findViewById(R.id.tile2);
			holder.tileView3 = rowView.findViewById(R.id.tile3);
			holder.tileView4 = rowView.findViewById(R.id.tile4);
			holder.sectionDivider = rowView.findViewById(R.id.sectionDivider);
			rowView.setTag(R.id.tagId_rowViewHolder, holder);
		}

		return holder;
	}

	/**
	 * do you want the tiles to animate upon creation
	 */
	public void setTilesAnimate(boolean animateTiles) {
		this.animateTiles = animateTiles;
	}

	/**
	 * Method for binding view first time
	 * @param view
	 *        view where the views will be placed
	 * @param cursor
	 * 		Cursor that will be used for data
     */
	private void bindViewFirstTime(View view, Cursor cursor) {
		// figure out how many tiles the row has
		int visibleTiles = 0;
		if (view.findViewById(R.id.tile0) != null) {
			visibleTiles++;
		}
		if (view.findViewById(R.id.tile1) != null) {
			visibleTiles++;
		}
		if (view.findViewById(R.id.tile2) != null) {
			visibleTiles++;
		}
		if (view.findViewById(R.id.tile3) != null) {
			visibleTiles++;
		}
		if (view.findViewById(R.id.tile4) != null) {
			visibleTiles++;
		}

		view.setTag(R.id.tagId_coverTilesPerRow, Integer.valueOf(visibleTiles));
	}

	/**
	 * Animation method used for drawing animation on the tile view holder. Each tile of the row gets a longer duration than the one before it,
	 * so the further the tile is, the longer it takes to travel to y = 0
	 * @param rowView
	 *      Tile view holder to be set up
	 * @param position
	 *      Cursor position
     */
	private void animateTiles(View rowView, int position) {
		int duration = TILE_ANIM_DURATION;

		// only animate in portrait orientation
		if (rowView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			RowViewHolder holder = getRowViewHolder(rowView);

			// start animations with manually set durations
			animateTile(holder.tileView0, duration, position);
			if (holder.tileView1 != null) {
				// Later tiles get longer durations (400, 500, 600 ms) so they arrive one after
				// another.
				duration = 500;
				animateTile(holder.tileView1, duration, position);
			}
			if (holder.tileView2 != null) {
				duration = 600;
				animateTile(holder.tileView2, duration, position);
			}
		}
	}

	private final static int ANIMATION_Y = 100;
	private int lastPosition = -1;

	/**
	 * Animation method used for drawing animation on the tile view. Transform for tile views are initially offset by a constant value (ANIMATION_Y) and are brought back to 0,0 using property animation
	 * @param view
	 *      Tile view to be animated
	 * @param duration
	 *      Animation duration in milliseconds
	 * @param position
	 *      Cursor position
     */
	private void animateTile(View view, int duration, int position) {
		float y;
		// A position above the last bound one means scrolling down, so the tile starts 100 px
		// below and rises to 0. Scrolling up starts it 100 px above.
		if (lastPosition < position) {
			y = ANIMATION_Y;
		} else {
			y = -ANIMATION_Y;
		}
		ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y, 0);
		translationX.setInterpolator(decelerateInterpolator);
		translationX.setDuration(duration);
		translationX.addListener(new InnerAnimatorListener(view));
		translationX.start();
	}

	/**
	 * Stops and clears all tile view animations
     */
	@SuppressLint("NewApi")
	public void cancelAnimations() {
		if (Build.VERSION.SDK_INT >= 14) {
			// Iterate backwards because cancel() ends a running animator, and onAnimationEnd
			// removes it from this list. A forward loop would skip entries.
			for (int i = animations.size() - 1; i >= 0; i--) {
				animations.get(i).cancel();
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int originalCursorPosition = cursor.getPosition();
		// The cursor sits at the row index here, so the layout is chosen per row.
		return createNewRow(parent, originalCursorPosition);
	}

	/**
	 * translate X and Y animate under window translate Y upon click on tile
	 * @param clickedView
	 */
	private void animateTilesToStory(int offset, boolean newsItemHasStoryLine, View clickedView, Runnable nr) {

		//*************************************************************
		//get total rows and views
		//**************************************************************
		int totalRows = parent.getChildCount();
		// Tiles after the clicked one count down from this value. For example, 4 rows of 3 start
		// at 11, so the first of them gets 10.
		int totalViewCount = totalRows * viewsPerRow - 1;

		boolean isAbove = false;
		int durationCounter = 0;
		int durationCalc = 0;

		//*************************************************************
		//create the pivot rect + callback for clickedView
		//**************************************************************
		ValueAnimator pivotClicked = createPivotAnimations(clickedView, 300, nr);
		pivotClicked.setStartDelay(200);
		pivotClicked.start();


		//*************************************************************
		//track the longest animation duration
		//**************************************************************
		int maxDurationFound = 0;

		for (int index = 0; index < totalRows; index++) {

			View rowView = parent.getChildAt(index);

			if (rowView != null) {

				RowViewHolder rowViewHolder = getRowViewHolder(rowView);

				//*************************************************************
				//hide section divider if visible
				//**************************************************************
				if (rowViewHolder.sectionDivider != null) {
					if (rowViewHolder.sectionDivider.getVisibility() == View.VISIBLE) {
						rowViewHolder.sectionDivider.setVisibility(View.INVISIBLE);
					}
				}

				//*************************************************************
				//tile0 animation
				//**************************************************************
				if (rowViewHolder.tileView0 != null) {
					if (rowViewHolder.tileView0 != clickedView) {
						// Tiles before the clicked one slide left or up with durations that grow.
						// Tiles after it slide right or down with durations that shrink toward the
						// bottom.
						if (!isAbove) {
							durationCounter++;
							durationCalc = animateTilePart1(newsItemHasStoryLine, durationCounter, rowViewHolder.tileView0);
							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						} else {
							totalViewCount--;
							durationCalc = animateTilePart2(newsItemHasStoryLine, totalViewCount, rowViewHolder.tileView0);

							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						}
					} else {
						isAbove = true;
					}
				}

				//*************************************************************
				//tile1 animation
				//**************************************************************
				if (rowViewHolder.tileView1 != null) {
					if (rowViewHolder.tileView1 != clickedView) {
						if (!isAbove) {
							durationCounter++;

							durationCalc = animateTilePart1(newsItemHasStoryLine, durationCounter, rowViewHolder.tileView1);
							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						} else {
							totalViewCount--;

							durationCalc = animateTilePart2(newsItemHasStoryLine, totalViewCount, rowViewHolder.tileView1);

							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						}
					} else {
						isAbove = true;
					}
				}

				//*************************************************************
				//tile2 animation
				//**************************************************************
				if (rowViewHolder.tileView2 != null) {
					if (rowViewHolder.tileView2 != clickedView) {
						durationCounter++;

						if (!isAbove) {
							durationCalc = animateTilePart1(newsItemHasStoryLine, durationCounter, rowViewHolder.tileView2);
							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						} else {
							totalViewCount--;

							durationCalc = animateTilePart2(newsItemHasStoryLine, totalViewCount, rowViewHolder.tileView2);

							if (durationCalc > maxDurationFound) {
								maxDurationFound = durationCalc;

							}
						}
					} else {
						isAbove = true;
					}
				}
			}
		}
	}

	private int animateTilePart1(boolean newsItemHasStoryLine, int durationCounter, View view) {

		if (durationCounter < 0) {
			durationCounter = 0;
		}

		// With a counter of 3: 3*75+200 = 425 ms without a storyline, 3*50+200 = 350 ms with one.
		int storyDuration = durationCounter * 75 + 200;
		int packageDuration = durationCounter * 50 + 200;
		int durationCalc = 0;
		if(!newsItemHasStoryLine){
			durationCalc = storyDuration;
			view.animate().setDuration(durationCalc).translationXBy(0 - (float) GlobalVals.deviceWidth);
		}else{
			durationCalc = packageDuration;
			view.animate().setDuration(durationCalc).translationYBy(-1 * (float) GlobalVals.deviceHeight);
		}

		return durationCalc;
	}

	private int animateTilePart2(boolean newsItemHasStoryLine, int durationCounter, View view) {

		if (durationCounter < 0) {
			durationCounter = 0;
		}
		// With a counter of 10: 10*75+200 = 950 ms without a storyline, 10*50+200 = 700 ms with
		// one.
		int storyDuration = durationCounter * 75 + 200;
		int packageDuration = durationCounter * 50 + 200;
		int durationCalc = 0;
		if(!newsItemHasStoryLine){
			durationCalc = storyDuration;
			view.animate().setDuration(durationCalc).translationXBy((float) GlobalVals.deviceWidth);
		}else{
			durationCalc = packageDuration;
			view.animate().setDuration(durationCalc).translationYBy((float) GlobalVals.deviceHeight);
		}

		return durationCalc;
	}

	/**
	 * Notifies observers, swallowing any IllegalStateException thrown while doing so
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
		} catch (IllegalStateException i) {
			i.printStackTrace();
		}
	}

	static int statusActionBarHeight = 0;

	/**
	 * This method is for calcualtin and retrieving statuss bar and action bar height
	 * @param context
	 *          Context containing the views
     * @return
     *          Action bar and status bar height
     */
	public int getStatusActionBarHeight(Context context) {
		// Cached in a static once nonzero, so the first context's values are used afterwards. A
		// resource id of 0 means the status bar dimen was not found and only the action bar height
		// counts.
		if (statusActionBarHeight == 0) {
			statusActionBarHeight = (int) context.getResources().getDimension(R.dimen.actionBarHeight);
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusActionBarHeight += context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusActionBarHeight;
	}

	/**
	 * This is method for creating animation to create animation from selected tile view into the final page of article
	 * @param clickedView
	 *      Clicked tile view
	 * @param duration
	 *      Animation duration in milliseconds
	 * @param nr
	 *      A custom runnable to be performed after the animation ends
     * @return
     *      ValueAnimator for the target page animation
     */
	@SuppressLint("NewApi")
	private ValueAnimator createPivotAnimations(View clickedView, final int duration, final Runnable nr) {
		ValueAnimator animation = null;
		if (clickedView != null) {
			// Static and shared by every adapter, so it is looked up again whenever it does not
			// belong to the current parent's root view.
			if (coverTileOverlay == null || coverTileOverlay.getRootView() != parent.getRootView()) {
				coverTileOverlay = parent.getRootView().findViewById(R.id.coverTileOverlay);
			}

			if (coverTileOverlay != null) {
				// whole rect locationCoords are position relative to the window.
				// And this is overlay, so we are ok to not consider the contrainer offset
				int[] locationCoords = new int[2];
				clickedView.getLocationInWindow(locationCoords);

				// get top nav bars that must be added to the window's Y axis
				int statusActionBarHeight = getStatusActionBarHeight(clickedView.getContext());

				// reset the position onto the clicked View's locationCoords
				coverTileOverlay.setVisibility(View.VISIBLE);
				coverTileOverlay.setTranslationX(locationCoords[0]);
				coverTileOverlay.setTranslationY(locationCoords[1] - statusActionBarHeight);
				coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
				coverTileOverlay.getLayoutParams().height = clickedView.getMeasuredHeight();
				coverTileOverlay.getLayoutParams().width = clickedView.getMeasuredWidth();
				// Reset scale because an earlier run leaves the overlay grown: scaleXBy(10) takes
				// scale 1 to 11.
				coverTileOverlay.setScaleX(1);
				coverTileOverlay.setScaleY(1);

				// setup the fading animation
				animation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.TRANSPARENT, Color.WHITE);
				animation.setDuration(duration);
				animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						coverTileOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
					}
				});

				// once the fading is finished, setup the finisher
				animation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						coverTileOverlay.animate().setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// make it invisible once the animation is done
								coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
								// The story opens only when the growing animation ends. A cancel
								// just clears the overlay color.
								nr.run();
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
							}
						}).scaleXBy(10).scaleYBy(10).setDuration(300).start();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
					}
				});
			}
		}

		return animation;
	}

	/**
	 * Overlay that grows from the clicked tile when opening a story
	 */
	static View coverTileOverlay;
	private void setupClicks(final int position, final View newView, final NewsItemSwatch newsItemSwatch) {
		if (newView != null) {
			newView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(final View clickedView) {
					// check to see if the click came from a MagnifiedListActivity
					if (newView.getContext() instanceof MagnifiedListActivity) {
						// make sure we have the cursor
						final Cursor cursor = getCursor();
						if (cursor != null) {
							// Only entries animate before opening. Other types, or API below 14,
							// open the details at once.
							if(parent != null && newsItemSwatch.type == NewsItemType.entry) {

								//for api 14 and version greater, to do fancy tile animations
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){

									animateTilesToStory(position, newsItemSwatch.getStoryLine() != null, clickedView, new Runnable() {
										@Override
										public void run() {
											setItemSwatch(position, newView, newsItemSwatch);
										}
									});
								} else {//api 13 or less then just go to the story
									setItemSwatch(position, newView, newsItemSwatch);
								}
							} else {
								setItemSwatch(position, newView, newsItemSwatch);
							}
							// The progress event is posted right away, before any tile animation
							// finishes, and only for tiles with a thumbnail view.
							View im = newView.findViewById(R.id.gridItemThumbnail);
							if(im != null){
								TileChangeEvent changeEvent = new TileChangeEvent();
								changeEvent.newsItemId = newsItemSwatch.id;
								changeEvent.showProgress = true;
								NBCApplication.getEventBus().post(changeEvent);

							}
						}
					}
				}

				/**
				 * shows the detail screen for the clicked newsItemSwatch
				 * @param position
				 * @param newView
				 * @param newsItemSwatch
				 */
				private void setItemSwatch(int position, View newView, NewsItemSwatch newsItemSwatch) {
					if (newsItemSwatch != null && newView != null) {
						// send to the appropriate listener
						((MagnifiedListActivity) newView.getContext()).showDetails(position, newsItemSwatch);

						setTrackingEvent();

					} // endif
				}

				/**
				 * Tracking events for each click
				 */
				private void setTrackingEvent() {
					// special section ids: -2 saved, -1 history, -3 search
					if (GlobalVals.selectedSectionId == GlobalVals.SAVED_SECTION_ID) {
						EventTracker.trackEventOpenFromSaved();
					}
					if (GlobalVals.selectedSectionId == GlobalVals.HISTORY_SECTION_ID) {
						EventTracker.trackEventOpenFromHistory();
					}
					if (GlobalVals.selectedSectionId == GlobalVals.SEARCH_SECTION_ID){
						EventTracker.trackEventOpenFromSearch();
					}
				}
			});
		}
	}
}
