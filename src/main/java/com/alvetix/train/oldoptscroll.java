/*
 * Shows a RouteAdapter route and computes stopCounts from it at creation. One RefreshListener
 * serves both the first layout and the refresh button; either way refreshOptions runs on a worker
 * thread. refreshOptions places the phone at the nearest station by cell tower, updates every row
 * from there to the end with the delay, and posts a ScrollToOptionTask. The alarm button opens an
 * Arrival/Departure choice.
 */
package com.alvetix.train;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.celltower.CellTowerLocator;
import app.celltower.RefreshOnClick;
import app.celltower.RouteAdapter;
import app.celltower.ScrollToOptionTask;
import app.celltower.TowerTextColorUpdater;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A train's schedule (extra trno) with expected times: a refresh places the phone by cell tower at
 * the nearest route station and shifts the times from there on by the delay at that station.
 */
public class oldoptscroll extends AppCompatActivity {
    public Activity activity;
    public RecyclerView recyclerView;
    public RouteAdapter adapter;
    public int selectedPosition = -1;
    /**
     * The code of the station that the last refresh found.
     */
    public String stationCode;
    /**
     * Halt minutes at each station, "0" at both ends.
     */
    public List<String> stopCounts = new ArrayList<>();
    public float density;
    public View indicator;
    public int indicatorY;
    public View rowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldoptscroll);
        activity = this;
        density = getResources().getDisplayMetrics().density;
        indicator = findViewById(R.id.indicator);
        recyclerView = findViewById(R.id.route);
        adapter = new RouteAdapter(this, getIntent().getStringExtra("trno"));
        // last is -1 for an empty route, so the loop adds nothing.
        int last = adapter.codes.size() - 1;
        for (int i = 0; i <= last; i++) {
            // Halts use journey-day minutes, so midnight is handled. For example, arrival "1
            // 23:58" and departure "2 00:03" give 1443 - 1438 = 5. The ends are fixed at "0"
            // rather than computed.
            stopCounts.add(i == 0 || i == last ? "0" : String.valueOf(RouteAdapter.minutes(adapter.departures.get(i)) - RouteAdapter.minutes(adapter.arrivals.get(i))));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        RefreshListener refreshListener = new RefreshListener(this);
        // Registered before the first layout; the listener removes itself after one call.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(refreshListener);
        // The same listener instance is given to RefreshOnClick.
        findViewById(R.id.refresh).setOnClickListener(new RefreshOnClick(refreshListener));
        findViewById(R.id.alarm).setOnClickListener(v -> alarm());
    }

    public void alarm() {
        String[] items = new String[]{"Arrival", "Departure"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert, null);
        ((MaterialTextView) view.findViewById(R.id.alert)).setText("Set Alarm For");
        alert.setCustomTitle(view);
        // Passing -1 preselects no item.
        alert.setSingleChoiceItems(items, -1, new AlarmTypeListener(this, new String[1], items));
        alert.show();
    }

    /**
     * Runs on the calling background thread. Nothing changes when no location is found.
     */
    public static void refreshOptions(oldoptscroll screen) {
        double[] location;
        try {
            // An exception or a null location both leave the screen unchanged.
            location = CellTowerLocator.loadTowerLocation(screen, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (location == null) {
            return;
        }
        int position = screen.adapter.nearest(location[0], location[1]);
        // -1 means no route station has coordinates.
        if (position < 0) {
            return;
        }
        screen.stationCode = screen.adapter.codes.get(position);
        // Minutes from the scheduled arrival there to now, taken within 12 hours either way.
        Calendar now = Calendar.getInstance();
        // Clock minutes today minus journey-day minutes, so this can be far off before the wrap on
        // the next line.
        int sinceArrival = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - RouteAdapter.minutes(screen.adapter.arrivals.get(position));
        // The wrap brings the value into -720..719. For example, scheduled "2 23:50" is 2870 and
        // now 00:20 is 20, so sinceArrival is -2850; floorMod(-2130, 1440) is 750, and 750 - 720
        // gives a delay of 30.
        int delay = Math.floorMod(sinceArrival + 720, 1440) - 720;
        // Rows before the found station keep their times. Each row from there to the end is
        // updated with 0 and then with 1 as the third argument, both with the same delay.
        for (int row = position; row < screen.adapter.codes.size(); row++) {
            new TowerTextColorUpdater(screen, row, 0, delay).run();
            new TowerTextColorUpdater(screen, row, 1, delay).run();
        }
        // The offset is the minutes since the expected arrival there (the scheduled one plus the
        // delay): 0 now that the train is found there.
        int sinceExpected = Math.floorMod(sinceArrival - delay, 1440);
        // Posted because this method runs on a worker thread.
        screen.runOnUiThread(new ScrollToOptionTask(screen, position, optscroll.ROW_DP, sinceExpected));
    }
}
