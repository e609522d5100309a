/*
 * Keeps a running vertical scroll total in offsets[0], which the creator shares through the array,
 * and slides optscroll.indicator up by that total.
 */
package app.celltower;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetix.train.optscroll;

public class ScrollOffsetListener extends RecyclerView.OnScrollListener {
    public final float[] offsets;

    public ScrollOffsetListener(optscroll activity, float[] offsets) {
        this.offsets = offsets;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        offsets[0] += dy;
        // The total is clamped at zero, so scrolling 30 down and then 50 up leaves 0 rather than
        // -20.
        offsets[0] = Math.max(offsets[0], 0);
        optscroll.indicator.setTranslationY(Math.min(-offsets[0], 0));
    }
}
