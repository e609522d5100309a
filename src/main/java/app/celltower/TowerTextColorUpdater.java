/*
 * Updates the expected arrival or departure time of one row in the screen's RecyclerView by
 * shifting the row's scheduled time by delta. A positive delta colours the text red and zero or
 * negative colours it green. run finds the row's views on the calling thread, then posts the text
 * and colour change to the UI thread.
 */
package app.celltower;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;
import com.alvetix.train.oldoptscroll;

public class TowerTextColorUpdater implements Runnable {

    public final oldoptscroll screen;

    public final int position;

    /**
     * 0 updates the arrival column and 1 the departure column; any other value changes nothing.
     */
    public final int column;

    public final int delta;

    public TowerTextColorUpdater(oldoptscroll screen, int position, int column, int delta) {
        this.screen = screen;
        this.position = position;
        this.column = column;
        this.delta = delta;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = this.screen.recyclerView.findViewHolderForAdapterPosition(this.position);
        // A row that is not currently laid out has no view holder, so nothing is updated.
        if (viewHolder == null) {
            return;
        }

        // Also overwrites the screen's shared rowView field with this row's view.
        this.screen.rowView = viewHolder.itemView;
        MaterialTextView arrivalexp = this.screen.rowView.findViewById(R.id.arrivalexp);
        MaterialTextView dexp = this.screen.rowView.findViewById(R.id.departureexp);
        MaterialTextView arrival = this.screen.rowView.findViewById(R.id.arrival);
        MaterialTextView departure = this.screen.rowView.findViewById(R.id.departure);

        this.screen.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (column == 0) {
                        // The shifted time is derived from the scheduled text currently shown in
                        // the same row.
                        arrivalexp.setText(StringHelper.shiftTime(arrival.getText().toString(), delta));
                        if (delta > 0)
                            arrivalexp.setTextColor(screen.getResources().getColor(R.color.red));
                        else
                            arrivalexp.setTextColor(screen.getResources().getColor(R.color.green));
                    }
                    if (column == 1) {
                        dexp.setText(StringHelper.shiftTime(departure.getText().toString(), delta));
                        if (delta > 0)
                            dexp.setTextColor(screen.getResources().getColor(R.color.red));
                        else
                            dexp.setTextColor(screen.getResources().getColor(R.color.green));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }
}
