/*
 * Binds the column-major train list of newtrainlist, where the outer list is the column and the
 * inner list is the row. Column 0 sets the row count, so every other column needs at least as many
 * entries. Binding a row also installs a click listener that starts optscroll with that row's
 * number as the "trno" extra.
 */
package app.celltower;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetix.train.R;
import com.alvetix.train.optscroll;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

/**
 * The trains of newtrainlist, one row a train, over its eight parallel columns: number, id, ride,
 * arrival at the destination, departure from the source, name, run-day flags, type. Built off the
 * UI thread; a row opens optscroll for its train.
 */
public class TrainAdapter extends RecyclerView.Adapter<TrainAdapter.TrainViewHolder> {
    public final Activity activity;
    public final String from, to;
    public final List<List<String>> columns;

    public class TrainViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView title, times, days;

        public TrainViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.trtitle);
            times = view.findViewById(R.id.trtimes);
            days = view.findViewById(R.id.trdays);
        }
    }

    public TrainAdapter(Activity activity, String from, String to, List<List<String>> columns) {
        this.activity = activity;
        this.from = from;
        this.to = to;
        this.columns = columns;
    }

    @Override
    public TrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trainitem, parent, false));
    }

    @Override
    public void onBindViewHolder(TrainViewHolder holder, int position) {
        String number = columns.get(0).get(position);
        // Comparing on the literal means a null type shows no suffix; only the exact value "maybe"
        // adds "(maybe)".
        holder.title.setText(number + "  " + columns.get(5).get(position) + ("maybe".equals(columns.get(7).get(position)) ? "  (maybe)" : ""));
        // For example, from "AB" at 06:10 to "CD" at 09:40 with ride "3:30" shows "AB 06:10  →  CD
        // 09:40   3:30".
        holder.times.setText(from + " " + columns.get(4).get(position) + "  \u2192  " + to + " " + columns.get(3).get(position) + "   " + columns.get(2).get(position));
        String flags = columns.get(6).get(position);
        StringBuilder days = new StringBuilder();
        // The flags need at least 7 chars or charAt throws. A '1' prints the weekday letter and
        // anything else prints '-', so "1010000" shows "M - W - - - -".
        for (int i = 0; i < 7; i++) {
            days.append(flags.charAt(i) == '1' ? "MTWTFSS".charAt(i) : '-').append(' ');
        }
        holder.days.setText(days.toString().trim());
        // number is captured now, and setOnClickListener replaces the listener of a recycled
        // holder, so a tap always opens the train bound last.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, optscroll.class).putExtra("trno", number)));
    }

    @Override
    public int getItemCount() {
        return columns.get(0).size();
    }
}
