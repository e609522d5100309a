/*
 * Loads one train's route from the "minfile" timetable and serves it as RecyclerView rows. The
 * constructor fills the public lists: codes, names and coordinates get one entry per station, in
 * stnlist order, and arrivals and departures come straight from the arr and dep columns.
 * onBindViewHolder reads these lists by row position, and nearest scans coordinates to turn a
 * location into a row. Screens read the lists right after constructing the adapter, to work out
 * halts and intervals with minutes.
 */
package app.celltower;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetix.train.R;
import com.google.android.material.textview.MaterialTextView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The route of one train from the timetable, one row a station with its name (or code), arrival
 * and departure. optscroll and oldoptscroll both show it, and both place the phone with nearest.
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
    /**
     * Each pass of the station loop appends once to codes, names and coordinates, so the same
     * index means the same station in all three.
     */
    public final List<String> codes = new ArrayList<>(), names = new ArrayList<>();
    /**
     * "<journey day> <HH:mm>" entries, aligned with codes.
     */
    public List<String> arrivals = new ArrayList<>(), departures = new ArrayList<>();
    public final List<double[]> coordinates = new ArrayList<>();
    /**
     * Stays "" when the number has no row.
     */
    public String trainName = "";

    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView station, arrival, departure;

        public RouteViewHolder(View view) {
            super(view);
            station = view.findViewById(R.id.stn);
            arrival = view.findViewById(R.id.arrival);
            departure = view.findViewById(R.id.departure);
        }
    }

    /**
     * Reads the train by its number; an unknown number gives an empty route.
     */
    public RouteAdapter(Context context, String number) {
        // The instance is thrown away; it is created before the static connect call, as every
        // caller here does.
        new TowerDatabase(context);
        // Try-with-resources closes the connection on the early return for an unknown number too.
        try (Connection connection = TowerDatabase.connect("minfile")) {
            PreparedStatement train = connection.prepareStatement("select name, stnlist, arr, dep from trains where number = ?");
            train.setString(1, number);
            ResultSet row = train.executeQuery();
            // An unknown number leaves every list empty, so getItemCount is 0.
            if (!row.next()) {
                return;
            }
            trainName = row.getString(1);
            List<String> stations = list(row.getString(2));
            arrivals = list(row.getString(3));
            departures = list(row.getString(4));
            row.close();
            // One statement is reused for all stations, and its parameter is reset on each pass.
            PreparedStatement station = connection.prepareStatement("select name, lat, lon from stations where code = ?");
            for (String code : stations) {
                station.setString(1, code);
                ResultSet found = station.executeQuery();
                boolean known = found.next();
                codes.add(code);
                names.add(known ? found.getString(1) : code);
                // Stations missing from the stations table keep their code as the name and a null
                // coordinate, which nearest skips.
                coordinates.add(known ? new double[]{found.getDouble(2), found.getDouble(3)} : null);
                found.close();
            }
        } catch (Exception e) {
            // Failures are only printed, and the adapter keeps whatever was filled before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Strips every bracket and splits on commas without trimming. For example, "[AB,CD]" gives
     * "AB" and "CD", but "[AB, CD]" gives "AB" and " CD". The list is fixed-size.
     */
    static List<String> list(String column) {
        return Arrays.asList(column.replace("[", "").replace("]", "").split(","));
    }

    /**
     * Minutes of a "<journey day> <HH:mm>" entry from the start of journey day 1.
     */
    public static int minutes(String dayTime) {
        // Trimming matters because list leaves spaces in place. For example, "2 05:30" splits into
        // 2, 05 and 30, giving (2-1)*1440 + 5*60 + 30 = 1770.
        String[] parts = dayTime.trim().split("[ :]");
        return (Integer.parseInt(parts[0]) - 1) * 1440 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * The position of the route station nearest to lat, lon, or -1 when none has coordinates.
     */
    public int nearest(double lat, double lon) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        // Distances are in metres from Location.distanceBetween. The strict < keeps the earlier
        // station on a tie.
        for (int i = 0; i < coordinates.size(); i++) {
            if (coordinates.get(i) == null) continue;
            Location.distanceBetween(lat, lon, coordinates.get(i)[0], coordinates.get(i)[1], distance);
            if (distance[0] < bestDistance) {
                bestDistance = distance[0];
                best = i;
            }
        }
        return best;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.routeitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        holder.station.setText(names.get(position));
        // Shows only the HH:mm half of the entry; an entry without a space throws here.
        holder.arrival.setText(arrivals.get(position).trim().split(" ")[1]);
        holder.departure.setText(departures.get(position).trim().split(" ")[1]);
    }

    @Override
    public int getItemCount() {
        // The row count follows codes, not the time lists.
        return codes.size();
    }
}
