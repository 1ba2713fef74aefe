/*
 * Stand-in for the PinnedHeaderListView library, which no registry serves: a ListView over a
 * SectionedBaseAdapter that draws the header of the section at the top pinned over the rows. Its
 * own scroll listener keeps the pinned header current and hands every event on to the caller's.
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Each scroll event goes to the caller's listener, then the list redraws. After the rows are
 * drawn, the header of the first visible row's section is fetched again only when that section
 * changes. It is pinned at the top and moved up by the overlap once the next header row comes
 * near: with a 40-pixel header and the next header row's top at 25, it is drawn 15 pixels higher.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener delegate;
    private SectionedBaseAdapter adapter;
    private View header;
    private int headerSection = -1;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        header = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegate = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || adapter.getSectionCount() == 0 || first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(first);
        if (section != headerSection || header == null) {
            header = adapter.getSectionHeaderView(section, section == headerSection ? header : null, this);
            headerSection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());
        // 下一个分组头顶上来时把固定的头推上去
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1)
                && next.getTop() < header.getMeasuredHeight()) {
            offset = next.getTop() - header.getMeasuredHeight();
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }
}
