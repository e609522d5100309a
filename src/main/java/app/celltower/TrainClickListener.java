/*
 * Holds the adapter, the name shown on the row and the row's position; on a click the position
 * picks the train number out of adapter.trainNumbers for the trno extra.
 */
package app.celltower;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;
import com.alvetix.train.oldoptscroll;

/**
 * Opens oldoptscroll for the clicked row. The adapter passes the name that the row shows, so an
 * "Unknown Train" row shows an alert instead.
 */
public class TrainClickListener implements View.OnClickListener {
    public final StationListAdapter adapter;
    public final  String trainName;
    public final int position;

    @Override
    public void onClick(View view) {
        // Only the exact text matches. The dialog shows the alert layout as a white-text custom
        // title, and its single Ok button has no listener, so it only dismisses the dialog.
        if(trainName.equals("Unknown Train")) {
            // Inflated with a null parent, because the dialog rather than a view group hosts this
            // view.
            View layout = adapter.activity.getLayoutInflater().inflate(R.layout.alert, null);
            final TextView textv = (MaterialTextView) layout.findViewById(R.id.alert);
            textv.setText("  Unknown Train  ");
            textv.setTextColor(adapter.activity.getResources().getColor(android.R.color.white));
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setCustomTitle(layout);
            builder.setMessage("Please Update Train Timetables from settings and Try Again");
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }
        Intent ip = new Intent(adapter.activity, oldoptscroll.class);
        // The number is read from the list as it stands at click time, at the position bound for
        // this card.
        ip.putExtra("trno", adapter.trainNumbers.get(position));
        adapter.activity.startActivity(ip);
    }

    public TrainClickListener(StationListAdapter adapter, String trainName, int position) {
        this.adapter = adapter;
        this.trainName = trainName;
        this.position = position;

    }
}
