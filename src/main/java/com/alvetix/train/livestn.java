/*
 * A worker thread gets the station's rows from TrainTimetableFetcher and names each train by
 * looking up its number (slot 0) in minfile, writing the name into slot 8. It then posts a
 * StationListAdapter to the lsl list. If anything fails, it posts an error tooltip instead. In
 * both cases the container is hidden at the end.
 */
package com.alvetix.train;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.celltower.HideContainerTask;
import app.celltower.StationListAdapter;
import app.celltower.TooltipTask;
import app.celltower.TowerDatabase;
import app.celltower.TrainTimetableFetcher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Live station board (extra stn, a station code): the trains due there over the next hours, from
 * the railway enquiry service, named from the timetable.
 */
public class livestn extends AppCompatActivity {
    /**
     * The time window passed to the fetcher.
     */
    public static final int HOURS = 4;
    public String stationCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestn);
        stationCode = getIntent().getStringExtra("stn");
        new Thread(() -> {
            try {
                List<List<String>> rows = TrainTimetableFetcher.fetchTrainsAtStation(stationCode, HOURS, false);
                new TowerDatabase(this);
                try (Connection connection = TowerDatabase.connect("minfile")) {
                    PreparedStatement name = connection.prepareStatement("select name from trains where number = ?");
                    for (List<String> row : rows) {
                        name.setString(1, row.get(0));
                        ResultSet found = name.executeQuery();
                        // Rows must be mutable lists with at least nine entries, because slot 8 is
                        // overwritten. Numbers missing from the timetable get "Unknown Train".
                        row.set(8, found.next() ? found.getString(1) : "Unknown Train");
                    }
                }
                // The adapter is built on the worker thread but attached only on the UI thread.
                StationListAdapter adapter = new StationListAdapter(this, stationCode, "", rows);
                runOnUiThread(() -> ((RecyclerView) findViewById(R.id.lsl)).setAdapter(adapter));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new TooltipTask(this, "Unable to fetch the live trains at " + stationCode, true));
            }
            // This sits outside the try, so it runs after success and after the error tooltip
            // alike.
            runOnUiThread(new HideContainerTask(this));
        }).start();
    }
}
