// Stand-in for the pull-to-refresh library's base view, with the no-argument onRefresh() that the
// app's listeners implement. It wraps a refreshable view under a header row that tells whether a
// pull is possible or a refresh is running. A downward drag past a threshold, started while the
// wrapped view shows its top and then released, switches to refreshing and calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pulls work from the top only; the library also has pull-from-end and both-ways modes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	protected final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// Labels here are fixed strings; the library reads its default labels from string
		// resources.
		header.setText("Tira para actualizar");
	}

	/** Builds the wrapped view, which shows the header row at its top. */
	protected abstract T createRefreshableView(Context context);

	/** True when the wrapped view shows its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Shows the refreshing state without calling the listener. */
	public void setRefreshing() {
		refreshing = true;
		header.setText("Actualizando...");
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("Tira para actualizar");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
				&& event.getY() - startY > touchSlop) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		boolean past = event.getY() - startY >= threshold;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(past ? "Suelta para actualizar" : "Tira para actualizar");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (past && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				header.setText("Tira para actualizar");
			}
			break;
		}
		return true;
	}
}
