/*
 * Lets a user drag a thumb to jump through a long ListView. The ListView added as a child gets
 * this view as its scroll listener. onScroll places the thumb in proportion to the first visible
 * item and schedules its hiding, and draw paints it over the children. A touch-down on the thumb
 * is taken from the list, and each move turns the thumb's position into a fraction that scrollTo
 * maps to an item or, for a SectionIndexer adapter, to a section. The sections are cached until
 * listItemsChanged clears them.
 */
package com.meldalor.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.meldalor.R;

/**
 * Wraps one ListView and draws a fast-scroll thumb at its right edge while a long list scrolls.
 * Dragging the thumb jumps through the list; when the list's adapter is a SectionIndexer it
 * jumps section by section and shows the section's name in an overlay in the middle.
 */
public class CustomFastScrollView extends FrameLayout
		implements AbsListView.OnScrollListener, ViewGroup.OnHierarchyChangeListener {

	/**
	 * The sections of an adapter, for the fast-scroll overlay.
	 */
	public static interface SectionIndexer {
		Object[] getSections();

		int getPositionForSection(int section);

		int getSectionForPosition(int position);
	}

	/**
	 * The thumb shows only for lists at least this many screens long.
	 */
	private static final int MIN_PAGES = 4;

	/**
	 * Milliseconds the thumb stays after scrolling stops.
	 */
	private static final int FADE_DELAY = 1500;

	private final Drawable thumb;
	private final int thumbWidth;
	private int thumbHeight;
	/**
	 * Top edge of the thumb in this view's coordinates; while dragging it is kept between 0 and
	 * getHeight() - thumbHeight.
	 */
	private int thumbY;
	private boolean thumbVisible;
	private boolean dragging;

	private final RectF overlayPos;
	private final Paint overlayPaint;
	private final Paint textPaint;
	private String sectionText;

	private ListView list;
	/**
	 * Sections read once from the indexer and reused on every drag step until listItemsChanged
	 * sets this to null.
	 */
	private Object[] sections;

	/**
	 * Posted FADE_DELAY ms after scrolling or dragging ends; earlier posts are removed first, so
	 * only the last one hides the thumb.
	 */
	private final Runnable hideThumb = new Runnable() {
		@Override
		public void run() {
			thumbVisible = false;
			invalidate();
		}
	};

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFastScrollView, defStyle, 0);
		// The defaults are dp scaled by density: at density 2 the overlay is 208 px square and the
		// text 48 px.
		float overlayWidth = a.getDimension(R.styleable.CustomFastScrollView_overlayWidth, 104 * density);
		float overlayHeight = a.getDimension(R.styleable.CustomFastScrollView_overlayHeight, 104 * density);
		float overlayTextSize = a.getDimension(R.styleable.CustomFastScrollView_overlayTextSize, 24 * density);
		thumbWidth = (int) a.getDimension(R.styleable.CustomFastScrollView_overlayScrollThumbWidth, 32 * density);
		a.recycle();

		thumb = getResources().getDrawable(R.drawable.scrollbar_handle_accelerated_anim2);
		// A drawable with no intrinsic height falls back to 48 dp.
		thumbHeight = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : (int) (48 * density);

		overlayPos = new RectF(0, 0, overlayWidth, overlayHeight);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		overlayPaint.setColor(Color.argb(208, 32, 32, 32));
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(overlayTextSize);
		textPaint.setColor(Color.WHITE);

		// A ViewGroup marked will-not-draw with no background is drawn through its children alone,
		// so the overridden draw would not run.
		setWillNotDraw(false);
		// The listener is how the wrapped ListView is found once it is added as a child.
		setOnHierarchyChangeListener(this);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Only a ListView is taken; if several are added, the last one wins.
		if (child instanceof ListView) {
			list = (ListView) child;
			list.setOnScrollListener(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child == list) {
			list = null;
		}
	}

	/**
	 * Called when the adapter gained items or sections, so the sections are read again.
	 */
	public void listItemsChanged() {
		sections = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the overlay centred: a 480 by 800 view with a 208 px overlay puts it at (136,
		// 296).
		overlayPos.offsetTo((w - overlayPos.width()) / 2, (h - overlayPos.height()) / 2);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While dragging, the finger places the thumb instead. When every item fits on screen
		// there is nothing to scroll, and this check also keeps the division below from using
		// zero.
		if (dragging || visibleItemCount == 0 || totalItemCount - visibleItemCount <= 0) {
			return;
		}
		// Integer division: 100 items with 20 visible is 5 pages, so the thumb shows; 70 items
		// gives 3, so it is hidden.
		if (totalItemCount / visibleItemCount < MIN_PAGES) {
			thumbVisible = false;
			return;
		}
		// For example, height 800, thumb 48, first item 40 of 100 with 20 visible gives 752 * 40 /
		// 80 = 376.
		thumbY = (getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
		thumbVisible = true;
		removeCallbacks(hideThumb);
		postDelayed(hideThumb, FADE_DELAY);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void draw(Canvas canvas) {
		// Children draw first, so the thumb and overlay lie over the list.
		super.draw(canvas);
		if (thumbVisible) {
			int x = getWidth() - thumbWidth;
			thumb.setBounds(x, thumbY, x + thumbWidth, thumbY + thumbHeight);
			thumb.draw(canvas);
			if (dragging && sectionText != null) {
				float radius = overlayPos.width() / 8;
				canvas.drawRoundRect(overlayPos, radius, radius, overlayPaint);
				// ascent is negative, so this baseline puts the middle of the text on the
				// overlay's centre line.
				float baseline = overlayPos.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
				canvas.drawText(sectionText, overlayPos.centerX(), baseline, textPaint);
			}
		}
	}

	private boolean isOnThumb(float x, float y) {
		// The hit area is the whole right strip of thumbWidth across the thumb's rows.
		return thumbVisible && x > getWidth() - thumbWidth && y >= thumbY && y <= thumbY + thumbHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a touch-down on the thumb is intercepted; the following moves then come to
		// onTouchEvent instead of the list.
		return ev.getAction() == MotionEvent.ACTION_DOWN && isOnThumb(ev.getX(), ev.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnThumb(me.getX(), me.getY())) {
				return false;
			}
			dragging = true;
			// The thumb must not fade while it is held.
			removeCallbacks(hideThumb);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Keeps the thumb centred under the finger.
				int y = (int) me.getY() - thumbHeight / 2;
				thumbY = Math.max(0, Math.min(getHeight() - thumbHeight, y));
				// For example, thumbY 376 over 752 gives 0.5, half way through the list.
				scrollTo((float) thumbY / (getHeight() - thumbHeight));
				invalidate();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Once released, the thumb fades like after a normal scroll.
				postDelayed(hideThumb, FADE_DELAY);
				invalidate();
				return true;
			}
			return false;
		}
		return super.onTouchEvent(me);
	}

	/**
	 * Jumps to the item, or with a SectionIndexer adapter to the section, at this fraction (0..1)
	 * of the list.
	 */
	private void scrollTo(float position) {
		Adapter adapter = list.getAdapter();
		int count = adapter.getCount();
		if (adapter instanceof SectionIndexer) {
			SectionIndexer indexer = (SectionIndexer) adapter;
			if (sections == null) {
				sections = indexer.getSections();
			}
			if (sections.length > 0) {
				// The min keeps a fraction of 1.0 on the last section; 0.5 with 10 sections picks
				// section 5.
				int section = Math.min((int) (position * sections.length), sections.length - 1);
				list.setSelectionFromTop(indexer.getPositionForSection(section), 0);
				// draw shows this name in the overlay while the drag lasts.
				sectionText = sections[section].toString();
				return;
			}
		}
		// Without sections there is no overlay text.
		sectionText = null;
		// For example, 0.5 of 100 items selects item 50, and 1.0 is clamped to item 99.
		list.setSelectionFromTop(Math.min((int) (position * count), count - 1), 0);
	}
}
