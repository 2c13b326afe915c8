/*
 * Draws a sticky section header over a RecyclerView, taking the header view holder and header ids
 * from a StickyHeaderAdapter. setRecyclerView creates the header holder, queues a one-time measure
 * and layout of it, and registers this decoration, and it must run before the first onDrawOver. On
 * each frame onDrawOver finds the first visible position and the child under the header's bottom
 * edge, then compares that child's header id with the id of the item before it. It rebinds the
 * header for the first visible item's id and either draws it at the top or shifts it up against
 * the item that starts the next section.
 */
package app.recyclerview.sticky;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Created in setRecyclerView; onDrawOver reads its itemView without a null check, so a
     * non-null list must be attached before drawing.
     */
    private RecyclerView.ViewHolder headerHolder;
    private StickyHeaderAdapter adapter;
    /**
     * Holds the last header id bound by updateHeader, not an adapter position; starts as
     * NO_POSITION.
     */
    private int headerPosition = RecyclerView.NO_POSITION;
    /**
     * The child chosen on the previous frame, reused when no child spans the header's bottom edge.
     */
    private View headerView = null;
    private RecyclerView recyclerView;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(c, recyclerView, state);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int firstVisibleItemPosition = RecyclerView.NO_POSITION;
        // LinearLayoutManager reports the first visible item directly; other layout managers fall
        // back to the adapter position of child 0.
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                    .findFirstVisibleItemPosition();
        } else {
            View firstVisibleView = recyclerView.getChildAt(0);
            if (firstVisibleView != null) {
                firstVisibleItemPosition = recyclerView
                        .getChildAdapterPosition(firstVisibleView);
            }
        }

        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View firstHeaderAdjacentView = findHeaderViewAt(recyclerView,
                headerHolder.itemView.getBottom());

        // Fallback order: the child under the header's bottom edge, then the view chosen on the
        // previous frame, then the view at the first visible position.
        View currentHeaderView = firstHeaderAdjacentView != null ? firstHeaderAdjacentView
                : headerView != null ? headerView : layoutManager.findViewByPosition(firstVisibleItemPosition);

        this.headerView = currentHeaderView;

        int currentHeaderViewPos = recyclerView
                .getChildAdapterPosition(currentHeaderView);

        int currentHeaderId = adapter
                .getHeaderId(currentHeaderViewPos);
        // The first item has no predecessor, so the id at the first visible position is compared
        // instead.
        int previousHeaderId = currentHeaderViewPos > 0 ? adapter
                .getHeaderId(currentHeaderViewPos - 1) : adapter
                .getHeaderId(firstVisibleItemPosition);

        // A NO_ID predecessor skips drawing for this frame.
        if (previousHeaderId == RecyclerView.NO_ID) {
            return;
        }

        // A change of id means currentHeaderView starts a new section; when its top lies between 0
        // and its height, the header is drawn pushed up against it.
        if ((previousHeaderId != currentHeaderId)
                && isHeaderPinned(currentHeaderView)) {
            updateHeader(firstVisibleItemPosition, currentHeaderViewPos);
            drawPinnedHeader(c, currentHeaderView);
        } else {
            updateHeader(firstVisibleItemPosition, RecyclerView.NO_POSITION);
            drawHeader(c);
        }

    }

    private void addDecoration() {
        this.recyclerView.addItemDecoration(this);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }

        // Removing from the incoming list first keeps a repeated attach from registering the
        // decoration twice.
        if (recyclerView != null) {
            removeDecoration(recyclerView);
        }

        this.recyclerView = recyclerView;

        if (this.recyclerView != null) {
            this.headerHolder = adapter
                    .onCreateHeaderViewHolder(this.recyclerView);
            setupHeaderLayout();
            addDecoration();
        }
    }

    private void removeDecoration(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
    }

    /**
     * True when 0 <= top <= height: top 30 with height 50 gives offset -20 and counts as pinned,
     * while top 60 gives offset 10 and does not.
     */
    private boolean isHeaderPinned(View currentHeaderView) {
        int offset = currentHeaderView.getTop()
                - currentHeaderView.getHeight();
        return currentHeaderView.getTop() >= 0 && offset <= 0;
    }

    @SuppressWarnings("unchecked")
    private void updateHeader(int mCurrentHeaderPosition, int toupdateHeaderPosition) {
        int currentHeaderId = adapter
                .getHeaderId(mCurrentHeaderPosition);
        // Both branches bind whenever the id is not NO_ID, so the header is rebound on every draw;
        // only the first branch stores the id in headerPosition.
        if (currentHeaderId != this.headerPosition
                && currentHeaderId != RecyclerView.NO_ID) {
            adapter.onBindHeaderViewHolder(
                    this.headerHolder, currentHeaderId);
            headerPosition = currentHeaderId;
        } else if (currentHeaderId != RecyclerView.NO_ID) {
            adapter.onBindHeaderViewHolder(
                    headerHolder, currentHeaderId);
        }
    }

    private void drawHeader(Canvas c) {
        // The save/restore pair leaves the canvas matrix unchanged for later drawing.
        c.save();
        c.translate(0, 0);
        headerHolder.itemView.draw(c);
        c.restore();
    }

    private void drawPinnedHeader(Canvas c, View currentHeaderView) {
        c.save();
        // Shifts the header up by the item's height minus its top: with top 30 and height 50 it is
        // drawn 20 pixels above the list's top edge.
        c.translate(0, currentHeaderView.getTop()
                - currentHeaderView.getHeight());
        headerHolder.itemView.draw(c);
        c.restore();
    }

    // Returns the child that spans the given y coordinate, or null.
    private View findHeaderViewAt(RecyclerView rv, int y) {
        View child;
        for (int i = 0; i < rv.getChildCount(); i++) {
            child = rv.getChildAt(i);
            // Top is inclusive and bottom exclusive, so a child spanning 100 to 200 matches y 100
            // but not y 200; the first match in child order wins.
            if (child.getBottom() > y) {
                if (child.getTop() <= y) {
                    return child;
                }
            }
        }
        return null;
    }

    // Measures and lays out the header once the list has been laid out.
    private void setupHeaderLayout() {
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the measure runs once, after the
                        // first layout pass, when the list has a real width and height.
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        // The width is exact and the height unconstrained, less padding; for
                        // example, a MATCH_PARENT header in a 1080-wide list with 16 padding on
                        // each side measures 1048 wide.
                        int widthSpecs = View.MeasureSpec.makeMeasureSpec(
                                recyclerView.getWidth(),
                                View.MeasureSpec.EXACTLY);
                        int heightSpecs = View.MeasureSpec.makeMeasureSpec(
                                recyclerView.getHeight(),
                                View.MeasureSpec.UNSPECIFIED);
                        int childWidth = ViewGroup.getChildMeasureSpec(
                                widthSpecs,
                                recyclerView.getPaddingLeft()
                                        + recyclerView.getPaddingRight(),
                                headerHolder.itemView.getLayoutParams().width);
                        // The header's layout params must be non-null, since both child specs read
                        // their width and height.
                        int childHeight = ViewGroup.getChildMeasureSpec(
                                heightSpecs,
                                recyclerView.getPaddingTop()
                                        + recyclerView.getPaddingBottom(),
                                headerHolder.itemView.getLayoutParams().height);
                        headerHolder.itemView.measure(childWidth,
                                childHeight);
                        // Laying out at the origin gives the header bounds for draw, and
                        // onDrawOver reads its bottom from them.
                        headerHolder.itemView.layout(0, 0,
                                headerHolder.itemView.getMeasuredWidth(),
                                headerHolder.itemView.getMeasuredHeight());
                    }
                });
    }

}
