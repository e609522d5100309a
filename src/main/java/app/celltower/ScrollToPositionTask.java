/*
 * Runnable that records the row at an adapter position as optscroll's current position and Y, then
 * places optscroll.indicator relative to that row.
 */
package app.celltower;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.alvetix.train.optscroll;

public class ScrollToPositionTask implements Runnable {
    public final optscroll activity;
    public final int position;
    public final int offset;
    public final int amount;

    public ScrollToPositionTask(optscroll activity, int position, int offset, int amount) {
        this.activity = activity;
        this.position = position;
        this.offset = offset;
        this.amount = amount;
    }

    @Override
    public void run() {
        try{
            // The holder lookup gives null for a row that is not laid out; the resulting exception
            // goes to the catch, and nothing is recorded or moved.
            View aheadview = activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
            optscroll.currentPosition = position;
            optscroll.currentY = (int) aheadview.getY();
            int secs = Integer.parseInt(activity.intervals.get(position));
            // With a nonzero interval the indicator sits offset*(amount/secs) units below the row,
            // less 90 units. amount/secs is integer division, so amount 30 with secs 60 gives 0. A
            // zero interval takes a fixed 33 units up and never divides.
            float indicatorY = secs != 0 ? (aheadview.getY() + offset*optscroll.unitSize*(amount/secs) - 90*optscroll.unitSize) : (aheadview.getY() - 33*optscroll.unitSize);
            optscroll.indicator.setY((int) indicatorY);
            ViewCompat.setElevation(optscroll.indicator, 1000.0F);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
