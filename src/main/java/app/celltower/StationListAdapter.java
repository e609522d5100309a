/*
 * RecyclerView adapter for the trains at a station. The constructor splits each row of latestdata
 * into parallel per-column lists, and onBindViewHolder reads the same index from each list into
 * one livestnitem card. A click on a card goes to a TrainClickListener built with that row's name
 * and position. The constructor also shows the notrs image only when no rows came in.
 */
package app.celltower;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;
import com.alvetix.train.newtrainlist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.StationViewHolder> {

    /**
     * Parallel lists indexed by adapter position. The constructor adds one entry to each list per
     * input row, so index i names the same train in all of them.
     */
    public List<String> trainNumbers = new ArrayList<String>();
    public List<String> names = new ArrayList<String>();
    public List<String> arrivalTimes = new ArrayList<String>();
    public List<String> expectedTimes = new ArrayList<String>();
    public List<String> sources = new ArrayList<String>();
    public List<String> destinations = new ArrayList<String>();
    public List<String> platforms = new ArrayList<String>();
    public List<String> delays = new ArrayList<String>();

    public Activity activity;


    /**
     * Holds the eight text views of one card, looked up once so that binding does no view
     * searches.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView trainName;
        public MaterialTextView trainNumber;
        public MaterialTextView fromStation;
        public MaterialTextView toStation;
        public MaterialTextView platformText;
        public MaterialTextView scheduledTime;
        public MaterialTextView expectedTime;
        public MaterialTextView delayText;

        public View rootView;

        public StationViewHolder(View view) {
            super(view);
            rootView = view;
            trainName = (MaterialTextView) view.findViewById(R.id.trname);
            trainNumber = (MaterialTextView) view.findViewById(R.id.trno);
            fromStation = (MaterialTextView) view.findViewById(R.id.from);
            toStation = (MaterialTextView) view.findViewById(R.id.to);
            platformText = (MaterialTextView) view.findViewById(R.id.tpfno);
            scheduledTime = (MaterialTextView) view.findViewById(R.id.tsch);
            expectedTime = (MaterialTextView) view.findViewById(R.id.texp);
            delayText = (MaterialTextView) view.findViewById(R.id.tdelay);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is rebound only at
        // the position it was made for; the red colour set for a delayed row then stays with that
        // row's holder.
        return position;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livestnitem, parent, false);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        layoutParams.bottomMargin = 20;
        view.setLayoutParams(layoutParams);

        StationViewHolder vh = new StationViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, final int position) {
        // Logs the start and the end of binding as milliseconds since
        // newtrainlist.lastFetchMillis.
        System.out.println("started for pos:"+position +" "+ (new Date().getTime()-newtrainlist.lastFetchMillis));
        holder.toStation.setText(destinations.get(position));
        holder.fromStation.setText(sources.get(position));
        holder.trainNumber.setText(trainNumbers.get(position));
        final String trname = names.get(position);
        holder.trainName.setText(trname);
        holder.expectedTime.setText(expectedTimes.get(position));
        holder.scheduledTime.setText(arrivalTimes.get(position));
        String disdelay = delays.get(position);
        holder.delayText.setText(disdelay);
        // Only a delay text that contains Delayed turns red; On Time and Ahead By rows keep the
        // layout's colour.
        if(disdelay.contains("Delayed")) {
            holder.delayText.setTextColor(activity.getResources().getColor(R.color.red));
            holder.expectedTime.setTextColor(activity.getResources().getColor(R.color.red));
        }
        TextView view = holder.platformText;
        view.setVisibility(View.VISIBLE);
        String platno = platforms.get(position);
        // An empty platform is shown as "-". A null platform passes through and is printed as null
        // by the concatenation.
        platno = platno!= null && platno.equals("") ? "-" : platno;
        view.setText("Platform :  "+platno);
        // The listener tests the name shown on this row and uses the position to read the train
        // number.
        holder.rootView.setOnClickListener(new TrainClickListener(this, trname,position));
        System.out.println("ended for pos:"+position +" "+ (new Date().getTime()-newtrainlist.lastFetchMillis));
    }

    /**
     * Rows follow the column order that TrainTimetableFetcher builds: 0 number, 1 source, 2
     * destination, 3 platform, 4 scheduled time, 5 shown time, 6 delay text, 8 name. Column 7 is
     * not kept.
     */
    public StationListAdapter(Activity activity, String from, String to, List<List<String>> latestdata) {
        super();
        this.activity = activity;
        for (int i = 0; i < latestdata.size(); i++) {
            List<String> currow = latestdata.get(i);
            trainNumbers.add(currow.get(0));
            names.add(currow.get(8));
            arrivalTimes.add(currow.get(4));
            expectedTimes.add(currow.get(5));
            sources.add(currow.get(1));
            destinations.add(currow.get(2));
            platforms.add(currow.get(3));
            delays.add(currow.get(6));
        }
        final ImageView noTrainsView = (ImageView) activity.findViewById(R.id.notrs);
        // The visibility change goes through runOnUiThread, so an adapter built on a background
        // thread still touches the view only on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noTrainsView.setVisibility(trainNumbers.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        for(String q : trainNumbers){
            System.out.println(q);
        }
    }

    @Override
    public int getItemCount() {
        // trainNumbers stands for all eight lists, which the constructor fills to the same length.
        return trainNumbers.size();
    }
}
