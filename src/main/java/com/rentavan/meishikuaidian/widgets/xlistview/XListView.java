/*
 * A ListView with a pull-down refresh header and a load-more footer, driven by its own touch
 * handling. On each move, the vertical delta of the finger either grows the header (when the list
 * is at its top) or adds to an upward pull (when the last row is visible). On release, a header
 * taller than PULL_DELTA starts a refresh. An upward pull past PULL_DELTA, or a tap on the footer,
 * starts loading more. The refreshing and loading flags block repeat starts until the owner calls
 * stopRefresh or stopLoadMore after its data arrives.
 */
package com.rentavan.meishikuaidian.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;

/**
 * @FileName XListView.java
 * @Description 下拉刷新、上拉（或点击底部）加载更多的列表。
 * 头部始终是第0项，所以点击事件的position要减1
 */
public class XListView extends ListView {

	/*** 下拉或上拉超过该距离时松开即刷新或加载  ***/
	private static final int PULL_DELTA = 50;
	/*** 下拉阻尼  ***/
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View headerArrow;
	private final ProgressBar headerProgress;
	private final View footerView;
	private final View footerContent;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	/**
	 * -1 means no gesture is in progress. It is set on down and cleared again on up or cancel.
	 */
	private float lastY = -1;
	/**
	 * Total upward distance in raw pixels during the current gesture, counted only while the last
	 * row is visible.
	 */
	private float pullUp;
	/**
	 * Current height of the header content in pixels, never negative.
	 */
	private int headerHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed, so nothing shows until the user pulls.
		setHeaderHeight(0);
		addHeaderView(header);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且在最后
		if (!footerAdded) {
			// Adding the footer before super.setAdapter lets the list wrap the adapter with both
			// the header and the footer.
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Disabling also clears loading, so a later enable starts from the idle state.
		if (!enable) {
			loading = false;
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		// The refresh time is updated only if a refresh was actually running, but the header
		// collapses either way.
		if (refreshing) {
			refreshing = false;
			headerTime.setText(DateTimeUtil.getRefreshTime());
		}
		setHeaderHeight(0);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	private void startRefresh() {
		refreshing = true;
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Keeps the tap path and the pull path from starting a second load while one is running or
		// while loading is disabled.
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at zero: an upward move while the header is open shrinks it, but never below
		// collapsed.
		headerHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = headerHeight;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down gives a delta of 0, so the -1 marker never causes a
			// jump.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// headerHeight > 0 lets the user push an open header back up; dy > 0 is needed to open
			// it from collapsed.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// Damped by 1.8. A single 100 px move grows a collapsed header by 55 px, which
				// passes PULL_DELTA, so the hint switches to ready.
				setHeaderHeight((int) (headerHeight + dy / OFFSET_RADIO));
				headerHint.setText(headerHeight > PULL_DELTA ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative when the finger moves up, so subtracting it adds the distance.
				pullUp -= dy;
				footerHint.setText(pullUp > PULL_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			// A header past the threshold starts a refresh and stays open to show progress.
			// Otherwise it collapses, unless a refresh is already running.
			if (enablePullRefresh && !refreshing && headerHeight > PULL_DELTA) {
				startRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pullUp > PULL_DELTA) {
				startLoadMore();
			}
			// The pull is reset after every gesture, so it never carries over to the next one.
			pullUp = 0;
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
