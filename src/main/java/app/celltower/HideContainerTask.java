/*
 * Runnable that hides the lscontainer LinearLayout of the given livestn activity; GONE, unlike
 * INVISIBLE, also frees the space the layout took.
 */
package app.celltower;

import android.view.View;
import android.widget.LinearLayout;

import com.alvetix.train.R;
import com.alvetix.train.livestn;

public class HideContainerTask implements Runnable {
    public final livestn activity;

    public HideContainerTask(livestn activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.lscontainer);
        layout.setVisibility(View.GONE);
    }
}
