/*
 * Stacks a header, content and footer vertically and shifts all three by a touch-driven offset; a
 * drag past the header or footer height becomes a refresh or load request. dispatchTouchEvent
 * updates offset and state, onLayout places the children from offset, and the move Runnable
 * animates offset toward target on the main-thread handler. After onRefresh or onLoadMore, the
 * caller must call refreshFinish or loadmoreFinish. Only then is the result shown for one second
 * before the layout slides back, and the state returns to INIT once the offset reaches 0.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ko.R;

/**
 * 下拉刷新、上拉加载的布局，子View依次为：头部(refresh_head)、内容、底部(refresh_load_more)
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * INIT covers idle and short drags, and RELEASE_TO_* means dragged past the header or footer
	 * height. REFRESHING and LOADING last while the listener works, and DONE lasts while the
	 * result is shown. Drag moves are ignored in every state from REFRESHING upward.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int RELEASE_TO_LOAD = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener listener;
	/** 内容的偏移：正数为下拉（露出头部），负数为上拉（露出底部） */
	private float offset;
	/**
	 * Offset that the move animation is heading for.
	 */
	private float target;
	/**
	 * Y of the previous touch event, so each move applies only the delta since then.
	 */
	private float lastY;
	private View headView;
	private View contentView;
	private View footView;
	private ImageView pullIcon;
	private ImageView loadingIcon;
	private TextView stateText;
	private TextView loadStateText;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 每10毫秒向目标位置移动一步，回到原位时恢复初始状态 */
	private final Runnable move = new Runnable() {
		@Override
		public void run() {
			// Closes a third of the remaining gap each 10ms tick; going from 120 to 0, the offset
			// runs 80, 53.3, 35.6 and so on, then snaps once a step falls under 2px.
			float step = (target - offset) / 3;
			if (Math.abs(step) < 2) {
				offset = target;
				// Only a return to 0 resets the state; parking at the header or footer height
				// keeps REFRESHING or LOADING.
				if (offset == 0) {
					changeState(INIT);
				}
			} else {
				offset += step;
				handler.postDelayed(this, 10);
			}
			requestLayout();
		}
	};

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			moveTo(0);
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新结束，result为0表示成功 */
	public void refreshFinish(int result) {
		// Calls outside REFRESHING do nothing, so a repeated or late finish cannot disturb another
		// state.
		if (state != REFRESHING) {
			return;
		}
		// Assigned directly instead of through changeState, so the result icon and text set below
		// stay visible. DONE also blocks dragging until the slide back reaches 0 and
		// changeState(INIT) resets the visuals.
		state = DONE;
		pullIcon.clearAnimation();
		pullIcon.setImageResource(result == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		stateText.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		handler.postDelayed(hide, 1000);
	}

	/** 加载结束，result为0表示成功 */
	public void loadmoreFinish(int result) {
		if (state != LOADING) {
			return;
		}
		state = DONE;
		loadingIcon.clearAnimation();
		loadingIcon.setImageResource(result == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateText.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		handler.postDelayed(hide, 1000);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first three children must be the header, content and footer, in that order, and the
		// header and footer must contain the views looked up below.
		headView = getChildAt(0);
		contentView = getChildAt(1);
		footView = getChildAt(2);
		pullIcon = (ImageView) headView.findViewById(R.id.pull_icon);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		loadingIcon = (ImageView) footView.findViewById(R.id.loading_icon);
		loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// All three children move together. For example, with a 100px header and offset 60, the
		// header spans -40 to 60 and the content starts at 60. At offset 0, the header and footer
		// sit just outside the content.
		int y = (int) offset;
		int contentBottom = y + contentView.getMeasuredHeight();
		headView.layout(0, y - headView.getMeasuredHeight(), headView.getMeasuredWidth(), y);
		contentView.layout(0, y, contentView.getMeasuredWidth(), contentBottom);
		footView.layout(0, contentBottom, footView.getMeasuredWidth(), contentBottom + footView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// The spring-back is cancelled only in INIT, so a finger can catch the content
			// mid-return. The parking animation of a refresh or load keeps running.
			if (state == INIT) {
				handler.removeCallbacks(move);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state >= REFRESHING) {
				break;
			}
			float old = offset;
			// 拉得越远阻力越大
			float ratio = 2 + 2 * Math.abs(offset) / Math.max(getHeight(), 1);
			// Once the offset is nonzero, only its own branch runs, and that branch clamps at 0,
			// so one drag cannot cross from header to footer. Starting from 0 requires the content
			// to report that it is at its edge.
			if (offset > 0 || offset == 0 && dy > 0 && canPullDown()) {
				offset = Math.max(0, offset + dy / ratio);
			} else if (offset < 0 || offset == 0 && dy < 0 && canPullUp()) {
				offset = Math.min(0, offset + dy / ratio);
			}
			if (offset != old) {
				// Reaching the full header or footer height arms the request; dragging back under
				// it returns to INIT.
				if (offset >= headView.getMeasuredHeight()) {
					changeState(RELEASE_TO_REFRESH);
				} else if (offset <= -footView.getMeasuredHeight()) {
					changeState(RELEASE_TO_LOAD);
				} else {
					changeState(INIT);
				}
				requestLayout();
			}
			// While the content is displaced, the content receives a cancel instead of the move,
			// and the real event is consumed here.
			if (offset != 0) {
				// 正在拉动时取消内容的触摸，避免滚动和点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing an armed pull parks the layout at the header or footer height and then
			// notifies the listener. An unarmed pull just springs back, and a cancel is treated
			// like a release.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				moveTo(headView.getMeasuredHeight());
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				moveTo(-footView.getMeasuredHeight());
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (state == INIT && offset != 0) {
				moveTo(0);
			}
			break;
		}
		// Every event not consumed by the drag branch still reaches the children. Returning true
		// keeps this layout receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Content that implements Pullable decides for itself; any other view may be pulled down once
	 * it cannot scroll further up.
	 */
	private boolean canPullDown() {
		return contentView instanceof Pullable ? ((Pullable) contentView).canPullDown()
				: !contentView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return contentView instanceof Pullable ? ((Pullable) contentView).canPullUp()
				: !contentView.canScrollVertically(1);
	}

	/**
	 * The pending tick is removed before posting, so only one chain of move runs at a time.
	 */
	private void moveTo(float target) {
		this.target = target;
		handler.removeCallbacks(move);
		handler.post(move);
	}

	private void changeState(int newState) {
		// Repeated states are ignored, so the icon animations are not restarted on every move
		// event.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		// INIT resets both the header and the footer, since either may have been changed.
		case INIT:
			pullIcon.clearAnimation();
			pullIcon.setImageResource(R.drawable.pull_icon_big);
			stateText.setText(R.string.pull_to_refresh);
			loadingIcon.clearAnimation();
			loadingIcon.setImageResource(R.drawable.pullup_icon_big);
			loadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText(R.string.release_to_refresh);
			pullIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.release_to_load);
			loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case REFRESHING:
			stateText.setText(R.string.refreshing);
			pullIcon.setImageResource(R.drawable.refreshing);
			pullIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			break;
		case LOADING:
			loadStateText.setText(R.string.loading);
			loadingIcon.setImageResource(R.drawable.loading);
			loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			break;
		}
	}

	/** 刷新和加载的回调 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
