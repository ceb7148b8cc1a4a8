/*
 * Puts the given spacing on the left, right and top of every RecyclerView item, and twice that
 * amount below it.
 */
package app.extractor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        // With spacing 8, two stacked items end up 16 + 8 = 24 apart, because one item's bottom
        // offset adds to the next item's top.
        outRect.bottom = spacing*2;
        outRect.top = spacing;

    }
}
