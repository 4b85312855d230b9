package com.meldalor.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.meldalor.R;

/**
 * A drawer that slides its content in from one side of this view, pulled by a handle. The
 * children are named by the handle and content attributes; direction is the way the drawer
 * opens (topToBottom: the handle starts at the top and the content comes down behind it).
 * topOffset is the room left at the far side when open; bottomOffset moves the closed handle
 * further out. With allowSingleTap a tap on the handle toggles the drawer, animated when
 * animateOnClick is set. Only the handle and the open content take touches, so the views
 * under a closed drawer stay usable.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int DIRECTION_BOTTOM_TO_TOP = 1;
	private static final int DIRECTION_LEFT_TO_RIGHT = 2;
	private static final int DIRECTION_TOP_TO_BOTTOM = 3;

	private static final int ANIMATION_DURATION = 300;

	/**
	 * Milliseconds between two animation steps, about one frame.
	 */
	private static final int FRAME_DELAY = 16;

	private final int handleId;
	private final int contentId;
	private final boolean vertical;
	/**
	 * True when the content lies before the handle (top to bottom, left to right).
	 */
	private final boolean invert;
	private final int topOffset;
	private final int bottomOffset;
	private final boolean allowSingleTap;
	private final boolean animateOnClick;

	private View handle;
	private View content;

	private boolean expanded;
	private boolean animating;
	/**
	 * Position of the handle's leading edge along the sliding axis.
	 */
	private int handlePos;

	private final Scroller scroller;

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				handlePos = scroller.getCurrY();
				positionChildren();
				invalidate();
				postDelayed(this, FRAME_DELAY);
			} else {
				animating = false;
				requestLayout();
			}
		}
	};

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, DIRECTION_BOTTOM_TO_TOP);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0f);
		topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0f);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();

		vertical = direction == DIRECTION_BOTTOM_TO_TOP || direction == DIRECTION_TOP_TO_BOTTOM;
		invert = direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_LEFT_TO_RIGHT;
		scroller = new Scroller(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (allowSingleTap) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (animateOnClick) {
						animateToggle();
					} else {
						expanded = !expanded;
						requestLayout();
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			int contentHeight = height - handle.getMeasuredHeight() - topOffset;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = width - handle.getMeasuredWidth() - topOffset;
			content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!animating) {
			handlePos = expanded ? openedPos() : closedPos();
		}
		positionChildren();
	}

	private int axisSize() {
		return vertical ? getHeight() : getWidth();
	}

	private int handleSize() {
		return vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
	}

	private int openedPos() {
		return invert ? axisSize() - handleSize() - topOffset : topOffset;
	}

	private int closedPos() {
		return invert ? -bottomOffset : axisSize() - handleSize() + bottomOffset;
	}

	private void positionChildren() {
		int handleWidth = handle.getMeasuredWidth();
		int handleHeight = handle.getMeasuredHeight();
		int contentWidth = content.getMeasuredWidth();
		int contentHeight = content.getMeasuredHeight();
		if (vertical) {
			int handleLeft = (getWidth() - handleWidth) / 2;
			handle.layout(handleLeft, handlePos, handleLeft + handleWidth, handlePos + handleHeight);
			int contentTop = invert ? handlePos - contentHeight : handlePos + handleHeight;
			content.layout(0, contentTop, contentWidth, contentTop + contentHeight);
		} else {
			int handleTop = (getHeight() - handleHeight) / 2;
			handle.layout(handlePos, handleTop, handlePos + handleWidth, handleTop + handleHeight);
			int contentLeft = invert ? handlePos - contentWidth : handlePos + handleWidth;
			content.layout(contentLeft, 0, contentLeft + contentWidth, contentHeight);
		}
	}

	private void animateTo(boolean open) {
		expanded = open;
		int target = open ? openedPos() : closedPos();
		scroller.startScroll(0, handlePos, 0, target - handlePos, ANIMATION_DURATION);
		if (!animating) {
			animating = true;
			post(animationStep);
		}
	}

	public void animateOpen() {
		animateTo(true);
	}

	public void animateClose() {
		animateTo(false);
	}

	public void animateToggle() {
		animateTo(!expanded);
	}

	/**
	 * True from the start of an opening animation until a closing one starts.
	 */
	public boolean isOpened() {
		return expanded;
	}
}
