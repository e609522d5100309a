/*
 * A live-tracking screen. It builds a RouteAdapter, derives the intervals between stations, and
 * places an indicator from two sources. One is fused GPS updates every 10 s to LocationCallback on
 * the main looper, requested only if fine location is already granted. The other is Refresher runs
 * that locate by cell tower on a worker thread, once at start and on every spinner tap. Both lead
 * to findPosition and then showPosition, which scrolls, shows a tooltip and starts updateservice.
 * The static fields are shared by every instance, and onCreate resets currentPosition.
 */
package com.alvetix.train;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.celltower.AddViewOnClick;
import app.celltower.CellTowerLocator;
import app.celltower.HeaderRefreshTask;
import app.celltower.LocationCallback;
import app.celltower.RouteAdapter;
import app.celltower.ScrollOffsetListener;
import app.celltower.ScrollToPositionTask;
import app.celltower.StartSpinnerTask;
import app.celltower.StopSpinnerTask;
import app.celltower.TooltipHolder;
import app.celltower.TooltipTask;
import app.celltower.TrainListSetupTask;

import com.Bravaza.updateservice;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Live position of a train (extra trno): its route, with the indicator at the station nearest to
 * the phone, placed by GPS fixes and by cell tower, and the speed between GPS fixes.
 */
public class optscroll extends AppCompatActivity {
    /**
     * Height of a route row, in dp (layout routeitem).
     */
    public static final int ROW_DP = 60;

    public static View indicator;
    /**
     * -1 means no station has been placed yet; refreshHeader skips it.
     */
    public static int currentPosition = -1, currentY;
    /**
     * Display density, in px per dp. For example, a 60 dp row at density 2.75 is 165 px.
     */
    public static float unitSize;
    public static String trainNumber;

    public Context context;
    public View spinner;
    public RecyclerView recyclerView;
    public RouteAdapter adapter;
    public String trainName;
    /**
     * Minutes from each station to the next, "0" at the last.
     */
    public List<String> intervals = new ArrayList<>();
    public Location lastLocation;
    public long lastLocationTime;
    public MaterialTextView speedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optscroll);
        context = this;
        trainNumber = getIntent().getStringExtra("trno");
        unitSize = getResources().getDisplayMetrics().density;
        // Reset because the static value survives an earlier screen.
        currentPosition = -1;
        spinner = findViewById(R.id.spinner);
        indicator = findViewById(R.id.indicator);
        recyclerView = findViewById(R.id.route);
        adapter = new RouteAdapter(this, trainNumber);
        trainName = adapter.trainName;
        for (int i = 0; i < adapter.codes.size(); i++) {
            // For example, a departure of "1 10:15" and a next arrival of "1 11:00" give "45"; the
            // last station gets "0".
            intervals.add(i + 1 < adapter.codes.size() ? String.valueOf(RouteAdapter.minutes(adapter.arrivals.get(i + 1)) - RouteAdapter.minutes(adapter.departures.get(i))) : "0");
        }
        // Run directly on the UI thread, not posted.
        new TrainListSetupTask(this).run();
        recyclerView.addOnScrollListener(new ScrollOffsetListener(this, new float[1]));

        // The read-out fills the button's box once added, so it takes the clicks from then on.
        speedView = new MaterialTextView(this);
        speedView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        speedView.setBackgroundColor(Color.WHITE);
        speedView.setGravity(Gravity.CENTER);
        speedView.setClickable(true);
        speedView.setText("- km/h");
        findViewById(R.id.speedbtn).setOnClickListener(new AddViewOnClick(new TooltipHolder.ViewSlot(), (ViewGroup) findViewById(R.id.speedbox), speedView));

        // No permission is requested here. Without an earlier grant there are no GPS updates, and
        // only the cell tower placement runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build(), new LocationCallback(this), Looper.getMainLooper());
        }
        spinner.setOnClickListener(v -> new Thread(new Refresher(this)).start());
        // The first placement starts at once; every spinner tap starts another thread.
        new Thread(new Refresher(this)).start();
    }

    public void showSpeed(double speed) {
        // Double.toString formatting, so 42.5 shows "42.5 km/h" and unrounded speeds show every
        // digit.
        runOnUiThread(() -> speedView.setText(speed + " km/h"));
    }

    /**
     * The route position of the station nearest to lat, lon (-1 with none).
     */
    public int findPosition(double lat, double lon) {
        return adapter.nearest(lat, lon);
    }

    /**
     * Moves the indicator to the route position, tells the user and updates the status
     * notification.
     */
    public void showPosition(int position) {
        // Ignores the -1 that findPosition returns when no station has coordinates.
        if (position < 0) {
            return;
        }
        String name = adapter.names.get(position);
        runOnUiThread(new ScrollToPositionTask(this, position, ROW_DP, 0));
        runOnUiThread(new TooltipTask(this, "Near <b>" + name + "</b>", false));
        // Restarts updateservice on every placement with the train number, station code, message
        // and train name.
        startService(new Intent(this, updateservice.class).putExtra("trno", trainNumber)
                .putExtra("stn", adapter.codes.get(position)).putExtra("txt", "Near " + name).putExtra("tname", trainName));
    }

    /**
     * The header names the station at currentPosition.
     */
    public static void refreshHeader(Activity activity) {
        // The cast means only an optscroll activity can be passed.
        RouteAdapter route = ((optscroll) activity).adapter;
        // The check covers -1 and any position past the route.
        if (currentPosition >= 0 && currentPosition < route.names.size()) {
            ((TextView) activity.findViewById(R.id.header)).setText("Near " + route.names.get(currentPosition));
        }
    }

    /**
     * Places the train by cell tower. Run it on a background thread.
     */
    public static class Refresher implements Runnable {
        public final optscroll activity;

        public Refresher(optscroll activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Start and stop are both posted, so on the UI thread they run in that order around
            // the lookup.
            activity.runOnUiThread(new StartSpinnerTask(activity));
            try {
                double[] location = CellTowerLocator.loadTowerLocation(activity, true);
                // A null location leaves the indicator where it is.
                if (location != null) {
                    activity.showPosition(activity.findPosition(location[0], location[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The catch does not return, so the spinner stops after failures too, and the header
            // refresh follows.
            activity.runOnUiThread(new StopSpinnerTask(activity));
            activity.runOnUiThread(new HeaderRefreshTask(this));
        }
    }
}
