/*
 * getItemOffsets reserves the divider's intrinsic height or width after each item, and onDraw
 * paints the drawable into that gap for each attached child, the last one included. The drawable's
 * own padding narrows the strip across the list.
 */
package com.sellerio.shop.my.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider below (vertical) or to the right of (horizontal) each child.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private boolean enabled = true;
    /**
     * Reused by every draw pass to receive the divider's padding, so no Rect is allocated per
     * frame.
     */
    private Rect padding = new Rect();

    private int orientation;


    public DividerItemDecoration(Drawable divider, int orientation) {
        this.divider = divider;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than VERTICAL or HORIZONTAL is rejected, including one passed to the
        // constructor.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (enabled) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

    }


    public void drawVertical(Canvas c, RecyclerView parent) {
        // horizontal inset to match item padding
        divider.getPadding(padding);

        // Example: a 1080-pixel-wide list with 16 pixels of padding on each side and a divider
        // padded 4 pixels left and right draws from 20 to 1060.
        final int left = parent.getPaddingLeft() + padding.left;
        final int right = parent.getWidth() - parent.getPaddingRight() - padding.right;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin. A child ending at 200 with an
            // 8-pixel margin and a 2-pixel divider gets top 208 and bottom 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // vertical inset to match item padding
        divider.getPadding(padding);

        final int top = parent.getPaddingTop() + padding.top;
        final int bottom = parent.getHeight() - parent.getPaddingBottom() - padding.bottom;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement turned sideways: the strip begins after the child's right margin and
            // is as wide as the divider's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (enabled) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Only the trailing edge gets space, sized to the same intrinsic height or width
                // the draw methods use. RecyclerView puts this space outside the child's margins,
                // which is where the strip is drawn.
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }
}
