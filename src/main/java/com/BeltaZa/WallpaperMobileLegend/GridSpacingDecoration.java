/*
 * RecyclerView decoration that computes one inset in the constructor and applies it to all four
 * sides of every item, the grid's outer edges included.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spacing of the given dp around each grid item: half on every side, so neighbours are one spacing
 * apart.
 */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    GridSpacingDecoration(Context context, float dp) {
        // The cast applies before halving, so integer division rounds down: 8dp at density 2 is
        // 16px, giving 8 per side, while 15px gives 7.
        halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
