/*
 * Moves the selection indicator to the option at an adapter position and smoothly scrolls the list
 * so the indicator sits near the top. The indicator is placed relative to the option row's top
 * edge.
 */
package app.celltower;

import android.view.View;

import androidx.core.view.ViewCompat;

import androidx.core.widget.NestedScrollView;

import com.alvetix.train.R;
import com.alvetix.train.oldoptscroll;

public class ScrollToOptionTask implements Runnable {

    public final oldoptscroll activity;
    public final int position;
    public final int spacing;
    public final int offset;

    public ScrollToOptionTask(oldoptscroll activity, int position, int spacing, int offset) {
        this.activity = activity;
        this.position = position;
        this.spacing = spacing;
        this.offset = offset;
    }

    @Override
    public void run() {
        View optview = activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        activity.selectedPosition = position;
        float optop = optview.getY();
        // Stop counts are kept as strings and parsed here, so a non-numeric entry throws.
        int stops = Integer.parseInt(activity.stopCounts.get(position));
        int finalpos;
        if (stops != 0) {
            // offset/stops is integer division. With density 2, spacing 40, offset 3 and stops 2,
            // the quotient is 1, giving optop + 80 - 180 = optop - 100.
            finalpos = (int) (optop + activity.density * spacing * (offset / stops) - activity.density * 90);
        } else {
            finalpos = (int) (optop - activity.density * 33);
        }
        activity.indicator.setY(finalpos);
        activity.indicatorY=finalpos;
        ViewCompat.setElevation(activity.indicator, 1000);

        final NestedScrollView scrollView = activity.findViewById(R.id.scroll);
        // Scrolling 150 dp short of the indicator leaves it that far below the top of the scroll
        // view. The scroll takes 250 ms.
        finalpos -= activity.density * 150;
        scrollView.smoothScrollBy(0 - scrollView.getScrollX(), finalpos - scrollView.getScrollY(), 250);
    }
}
