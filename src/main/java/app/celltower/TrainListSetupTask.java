/*
 * Runnable that attaches an optscroll activity's RecyclerView to a vertical LinearLayoutManager
 * and to the activity's adapter. It then fills the trname and trno views from the activity's
 * trainName and the static optscroll.trainNumber.
 */
package app.celltower;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;
import com.alvetix.train.optscroll;

public class TrainListSetupTask implements Runnable {
    public final optscroll activity;

    public TrainListSetupTask(optscroll activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip re-measuring it.
        activity.recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(activity.context);
        activity.recyclerView.setLayoutManager(manager);
        activity.recyclerView.setNestedScrollingEnabled(true);
        activity.recyclerView.setAdapter(activity.adapter);
        final MaterialTextView trname = (MaterialTextView) activity.findViewById(R.id.trname);
        trname.setText(activity.trainName);
        final MaterialTextView trno = (MaterialTextView) activity.findViewById(R.id.trno);
        trno.setText(optscroll.trainNumber);
    }
}
