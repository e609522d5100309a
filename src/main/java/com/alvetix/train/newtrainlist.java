/*
 * Lists the trains that run between two station codes passed in the intent. onCreate starts
 * TrainFetchTask, which queries a local database for trains whose station list holds the source
 * and/or destination, drops trains that reach the destination before the source, and turns the
 * rows into eight parallel columns that go to an adapter on the UI thread. fetchedColumns keeps
 * the full result and displayedColumns keeps what is on screen. The date and sort dialogs call
 * filterByDay and sortAndShow; each call rebuilds the columns and sets a new adapter on the list.
 */
package com.alvetix.train;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.celltower.TowerDatabase;
import app.celltower.SetAdapterRunnable;
import app.celltower.TrainAdapter;

import com.google.android.material.textview.MaterialTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class newtrainlist extends AppCompatActivity {
    /**
     * Set to this in onCreate, for code that needs the activity as a Context.
     */
    public Activity activity;
    /**
     * Rows kept by the last fetch that succeeded; a failed fetch leaves the previous value in
     * place.
     */
    public ArrayList<String[]> trainRows;

    /**
     * An empty code means that end of the trip was not given, and each query and column branch
     * below depends on that.
     */
    public String sourceCode, destCode, selectedDate;
    public SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * selectedDay follows Date.getDay (0 is Sunday) and uses -1 for all days; dateOption 4 is "All
     * days" in date(); sortMode 0 is starting time in sort().
     */
    public int selectedDay = -1, dateOption = 4, sortMode = 0;
    /**
     * Both hold the eight columns in this order: number, id, ride, arrival, departure, name, run
     * days, type.
     */
    public List<List<String>> fetchedColumns, displayedColumns;
    public RecyclerView trainListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The extras must be present: src and dest fill the two header labels, and srccode and
        // destcode are the codes the fetch matches.
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.newtrainlist);
        ((MaterialTextView) findViewById(R.id.tsc)).setText(extras.getString("src"));
        ((MaterialTextView) findViewById(R.id.tds)).setText(extras.getString("dest"));
        sourceCode = extras.getString("srccode");
        destCode = extras.getString("destcode");
        trainListView = findViewById(R.id.trll);


        // The database work runs off the UI thread; the progress view is shown before it starts
        // and hidden when it ends.
        new TrainFetchTask().execute();
    }

    /**
     * Reads and writes this activity's fields from its background thread, and posts the new
     * adapter back to the UI thread.
     */
    public class TrainFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.prog).setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Static, so it records the start time of the latest fetch from any instance of this
            // screen.
            lastFetchMillis = new Date().getTime();
            try {
                TowerDatabase databaseHelper = new TowerDatabase(activity);
                databaseHelper.importDatabase("minfile");

                // Single quotes are doubled so that a code can sit inside the SQL string literals
                // below.
                String source = sourceCode.replace("'", "''");
                String dest = destCode.replace("'", "''");
                String query = null;
                // A list looks like "[A,B,C]". The source is matched as the first or a middle
                // entry, and the destination as the last or a middle entry. When both codes are
                // empty, none of the branches applies and query stays null.
                if (!sourceCode.equals("") && !destCode.equals("")) {
                    query = "select * from trains where (stnlist like '%[" + source + ",%' OR stnlist like '%," + source + ",%') AND (stnlist like '%," + dest + "]' OR stnlist like '%," + dest + ",%');";

                } else if (destCode.equals("")) {
                    query = "select * from trains where (stnlist like '%[" + source + ",%' OR stnlist like '%," + source + ",%');";
                } else if (sourceCode.equals("")) {
                    query = "select * from trains where (stnlist like '%," + dest + "]' OR stnlist like '%," + dest + ",%');";
                }

                ArrayList<String[]> trains = databaseHelper.queryRows(query);

                // indicate fetching done
                System.out.println("Connection Closed");
                // A null result is treated as no trains.
                if(trains==null){
                    trains=new ArrayList<>();
                }
                ArrayList<String[]> neww = new ArrayList<>();
                for (int i = 0; i < trains.size(); i++) {
                    String[] rowww = trains.get(i);
                    if (rowww == null) continue;
                    // Column 5 is the station list. These steps wrap every code in commas, so "[A,
                    // B, C]" becomes "[,A,B,C,]" and a search for ",B," cannot match part of a
                    // longer code.
                    String ss = rowww[5];
                    ss = ss.replaceAll("]", ",]");
                    ss = ss.replaceAll(" ", "");
                    ss = ss.replace("[", "[,");

                    // A train is dropped when the source appears at or after the destination. In
                    // "[,A,B,C,]", source B (at 3) with destination A (at 1) is dropped. An empty
                    // source searches for ",," and gets -1, so the train is kept.
                    if (ss.indexOf("," + sourceCode + ",") >= ss.indexOf("," + destCode + ",") && !destCode.equals("")) {

                    } else {
                        neww.add(rowww);
                    }
                }
                trains = neww;
                trainRows = trains;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no fetch that succeeded yet, the list is empty.
            List<String[]> trains = trainRows != null ? trainRows : new ArrayList<>();
            String from = sourceCode;
            String to = destCode;


            ArrayList<List<String>> train = new ArrayList<>();
            ArrayList<String> tempId = new ArrayList<>();
            ArrayList<String> tempNumber = new ArrayList<>();
            ArrayList<String> tempTime = new ArrayList<>();
            ArrayList<String> tempDay = new ArrayList<>();
            ArrayList<String> tempRide = new ArrayList<>();
            ArrayList<String> tempName = new ArrayList<>();
            ArrayList<String> tempRunDays = new ArrayList<>();
            ArrayList<String> tempType = new ArrayList<>();

            // These choose which times exist: with no source there is no departure, and with no
            // destination there is no arrival.
            boolean noSource = from.equals("");
            boolean noDest = to.equals("");
            // Time entries look like "<day> <HH:mm>", where day counts journey days. The integer
            // before the space is also the offset given to RunDays.shiftToDay.
            SimpleDateFormat formatIn = new SimpleDateFormat("dd HH:mm");

            // Columns 9 and 10 hold the reach and leave times, in the same order as the station
            // list in column 5, so a station's position indexes both of them.
            for (int i = 0; i < trains.size(); i++) {
                tempNumber.add(trains.get(i)[3]);
                tempId.add(trains.get(i)[0]);
                tempName.add(trains.get(i)[2]);
                tempType.add(trains.get(i)[6]);
                String[] reachTimes = trains.get(i)[9].replace("[","").replace("]","").split(",");
                String[] leaveTimes = trains.get(i)[10].replace("[","").replace("]","").split(",");
                List<String> stationCodes = Arrays.asList(trains.get(i)[5].replace("[","").replace("]","").split(","));
                int sourceIndex = stationCodes.indexOf(from);
                int destIndex = stationCodes.indexOf(to);

                // With no source, ride and departure are "-", and only the arrival clock time goes
                // into column 3, without its day count.
                if (noSource) {
                    String dayAndTimeAtDest = reachTimes[destIndex];
                    tempTime.add("-");
                    tempRide.add("-");
                    tempDay.add(dayAndTimeAtDest.split(" ")[1]);
                    int offs = Integer.parseInt(dayAndTimeAtDest.split(" ")[0]);
                    char[] chars = trains.get(i)[4].toCharArray();
                    // The flags stored are those at the destination, after RunDays.shiftToDay.
                    RunDays.shiftToDay(chars, offs);
                    tempRunDays.add(String.valueOf(chars));
                } else {
                    String dayAndTimeAtSource = leaveTimes[sourceIndex];
                    // td is the journey day on which the train leaves the source; the run-day
                    // flags are shifted by it.
                    int td = Integer.parseInt(dayAndTimeAtSource.split(" ")[0]);
                    if (noDest) {
                        char[] chars = trains.get(i)[4].toCharArray();
                        RunDays.shiftToDay(chars, td);
                        tempRunDays.add(String.valueOf(chars));
                        tempTime.add(dayAndTimeAtSource.split(" ")[1]);
                        tempDay.add("-");
                        tempRide.add("-");
                    } else {
                        String dayAndTimeAtDest = reachTimes[destIndex];
                        tempDay.add(dayAndTimeAtDest.split(" ")[1]);
                        tempTime.add(dayAndTimeAtSource.split(" ")[1]);

                        // Both texts are parsed with the same "dd HH:mm" pattern, so their
                        // difference is the time between them, day count included.
                        Date startDate = null, endDate = null;

                        try {
                            startDate = formatIn.parse(dayAndTimeAtSource);
                            endDate = formatIn.parse(dayAndTimeAtDest);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long startMilis = startDate.getTime();
                        long endMilis = endDate.getTime();
                        long differenceMilis = endMilis - startMilis;

                        // Worked example: "1 22:30" to "2 06:15" is 465 minutes, so minutes is 45,
                        // hours is 7, days is 0, and the text is "7 h 45 m".
                        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(differenceMilis) % 60;
                        int hours = (int) TimeUnit.MILLISECONDS.toHours(differenceMilis) % 24;
                        int days = (int) TimeUnit.MILLISECONDS.toDays(differenceMilis);
                        String difference = "";

                        // Zero parts are left out, so a difference under one minute leaves an
                        // empty text, which rideMinutes counts as 0.
                        if (minutes > 0) {
                            difference = minutes + " m";
                        }
                        if (hours > 0) {
                            difference = hours + " h " + difference;
                        }
                        if (days > 0) {
                            difference = days + " d " + difference;
                        }

                        tempRide.add(difference);
                        char[] chars = trains.get(i)[4].toCharArray();
                        RunDays.shiftToDay(chars, td);
                        tempRunDays.add(String.valueOf(chars));
                    }
                }
            }
            // This column order is fixed; sortAndShow and filterByDay read the columns by these
            // indices.
            train.add(tempNumber);
            train.add(tempId);
            train.add(tempRide);
            train.add(tempDay);
            train.add(tempTime);
            train.add(tempName);
            train.add(tempRunDays);
            train.add(tempType);

            // Both names point to the same full list; filterByDay starts again from fetchedColumns
            // each time.
            fetchedColumns = train;
            displayedColumns = train;

            TrainAdapter adapter = new TrainAdapter(activity, sourceCode, destCode, train);

            // The adapter is built here, but it is handed to runOnUiThread, because Android views
            // may only be changed on the main thread.
            runOnUiThread(new SetAdapterRunnable(newtrainlist.this, adapter));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once doInBackground returns.
            findViewById(R.id.prog).setVisibility(View.GONE);
        }
    }

    /**
     * Joins the columns into one row per train, sorts the rows by the key that mode picks, then
     * moves rows of type "maybe" to the front. Collections.sort is stable, so the key order still
     * holds inside each group. The rows are then split back into columns for a new adapter.
     */
    public void sortAndShow(int mode, List<List<String>> columns, RecyclerView trainListView) {
        //mode=0 : Start
        //mode=1 : Duration
        //mode=2 : Arrival
        List<String> numbers = columns.get(0), trainIds = columns.get(1), duration = columns.get(2), arrival = columns.get(3), departure = columns.get(4), names = columns.get(5), runDays = columns.get(6), type = columns.get(7);
        List<List<String>> generic = new ArrayList<>();
        int xx = 0;
        // Every column must be as long as trainIds, since xx indexes all of them.
        for (String id : trainIds) {
            ArrayList<String> a = new ArrayList<>();
            a.add(numbers.get(xx));
            a.add(trainIds.get(xx));
            a.add(duration.get(xx));
            a.add(arrival.get(xx));
            a.add(departure.get(xx));
            a.add(names.get(xx));
            a.add(runDays.get(xx));
            a.add(type.get(xx));
            generic.add(a);
            xx++;
        }

        Collections.sort(generic, new Comparator() {
            @Override
            public int compare(Object _group1, Object _group2) {
                int p1=-1;
                // mode must be 0, 1 or 2; any other value leaves p1 at -1, and get(-1) throws.
                switch (mode){
                    case 0 :
                        p1=4;
                        break;
                    case 1:
                        p1=2;
                        break;
                    case 2:
                        p1=3;
                        break;

                }
                List<String> group1 = (List<String>) _group1, group2 = (List<String>) _group2;
                String a = group1.get(p1);
                String b = group2.get(p1);
                // A ride such as "1 d 2 h 5 m" is compared by its length in minutes; the
                // zero-padded HH:mm times compare in plain string order.
                if (p1 == 2) {
                    return Integer.compare(rideMinutes(a), rideMinutes(b));
                }

                // A "-" sorts before any digit, so rows with no time come first.
                return a.compareTo(b);
            }
        });

        Collections.sort(generic, new Comparator() {
            @Override
            public int compare(Object _group1, Object _group2) {
                List<String> group1 = (List<String>) _group1, group2 = (List<String>) _group2;
                String a = group1.get(7);
                String b = group2.get(7);

                int ret = 0;

                // Returns -1 when only a is "maybe", so "maybe" rows go first; all other pairs tie
                // and keep the order of the first sort.
                if (a.equals("maybe") || b.equals("maybe")) {
                    if (a.equals("maybe") == false && b.equals("maybe")) {
                        ret = 1;
                    } else if (a.equals("maybe") && b.equals("maybe") == false) {
                        ret = -1;
                    }
                }

                return ret;
            }
        });

        ArrayList<String> tempId = new ArrayList<>();
        ArrayList<String> tempNumber = new ArrayList<>();
        ArrayList<String> tempTime = new ArrayList<>();
        ArrayList<String> tempDay = new ArrayList<>();
        ArrayList<String> tempRide = new ArrayList<>();
        ArrayList<String> tempName = new ArrayList<>();
        ArrayList<String> tempRunDays = new ArrayList<>();
        ArrayList<String> tempType = new ArrayList<>();

        // Each row's fields go back to positions 0 to 7, so the result has the same column layout
        // it was given.
        for (int res = 0; res < trainIds.size(); res++) {
            List<String> ent = generic.get(res);
            tempNumber.add(ent.get(0));
            tempId.add(ent.get(1));
            tempRide.add(ent.get(2));
            tempTime.add(ent.get(3));
            tempDay.add(ent.get(4));
            tempName.add(ent.get(5));
            tempRunDays.add(ent.get(6));
            tempType.add(ent.get(7));
        }

        List<List<String>> train = new ArrayList<>();
        train.add(tempNumber);
        train.add(tempId);
        train.add(tempRide);
        train.add(tempTime);
        train.add(tempDay);
        train.add(tempName);
        train.add(tempRunDays);
        train.add(tempType);

        // Stored so that a later sort works on the rows currently shown, including any day filter.
        displayedColumns = train;
        trainListView.setAdapter(new TrainAdapter(activity, sourceCode, destCode, train));
    }

    /**
     * The minutes of a ride text built in TrainFetchTask, "-" and "" being 0.
     */
    static int rideMinutes(String ride) {
        // Worked example: "1 d 2 h 5 m" splits into six parts and gives 1440 + 120 + 5 = 1565. "-"
        // and "" each split into a single part, so the loop never runs. Any unit other than d or h
        // counts as minutes.
        int minutes = 0;
        String[] parts = ride.split(" ");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            minutes += Integer.parseInt(parts[i]) * (parts[i + 1].equals("d") ? 1440 : parts[i + 1].equals("h") ? 60 : 1);
        }
        return minutes;
    }

    /**
     * day uses the Date.getDay numbering (0 is Sunday), and -1 shows all trains. Filtering always
     * starts from the full fetch, so choosing another day does not stack on the previous filter.
     */
    public void filterByDay(int day) {
        List<List<String>> columns = new ArrayList<>();
        displayedColumns = (fetchedColumns);
        if (day == -1) {
            sortAndShow(newtrainlist.this.sortMode, fetchedColumns, trainListView);
        } else {
            List<String> handleDays = displayedColumns.get(6);
            ArrayList<String> numbers = new ArrayList<>();
            ArrayList<String> trainIds = new ArrayList<>();
            ArrayList<String> duration = new ArrayList<>();
            ArrayList<String> arrival = new ArrayList<>();
            ArrayList<String> departure = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> runDays = new ArrayList<>();
            ArrayList<String> type = new ArrayList<>();
            // The flag read is (day + 6) % 7: Sunday (0) reads position 6 and Monday (1) reads
            // position 0, so each run-day string needs at least seven flags.
            for (int x = 0; x < handleDays.size(); x++) {
                String day2 = handleDays.get(x);
                System.out.println(day2 + " " + day);
                // the run-day flags start on Monday, getDay() starts on Sunday
                if (day2.charAt(((day + 6) % 7)) == '1') {
                    numbers.add(displayedColumns.get(0).get(x));
                    trainIds.add(displayedColumns.get(1).get(x));
                    duration.add(displayedColumns.get(2).get(x));
                    arrival.add(displayedColumns.get(3).get(x));
                    departure.add(displayedColumns.get(4).get(x));
                    names.add(displayedColumns.get(5).get(x));
                    runDays.add(displayedColumns.get(6).get(x));
                    type.add(displayedColumns.get(7).get(x));
                }
            }
            columns.add(numbers);
            columns.add(trainIds);
            columns.add(duration);
            columns.add(arrival);
            columns.add(departure);
            columns.add(names);
            columns.add(runDays);
            columns.add(type);
            // The filtered columns are sorted with the current sort mode before they are shown.
            displayedColumns = columns;
            sortAndShow(newtrainlist.this.sortMode, columns, trainListView);
        }
    }

    public void date(View v) {
        // The option positions match the which branches below; dateOption is saved so the dialog
        // opens again with the last choice checked.
        String[] options = new String[]{"Today", "Yesterday", "Tomorrow", "Day Before Yesterday", "All days", "Select Other Date"};
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(R.layout.alert, null);
        ((MaterialTextView) view.findViewById(R.id.alert)).setText("Choose Date");
        alert.setCustomTitle(view);
        alert.setSingleChoiceItems(options, dateOption, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dateOption = which;
                final MaterialTextView s = (MaterialTextView) v;
                s.setText(options[which]);
                if (which == 0) {
                    Date td = new Date();
                    selectedDate = sdf.format(td);
                    selectedDay = (td.getDay());
                    filterByDay(selectedDay);
                }
                if (which == 1) {
                    // Yesterday, tomorrow and the day before yesterday are now shifted by whole
                    // 24-hour steps; getDay then gives the weekday in the device's time zone.
                    Date td = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
                    selectedDate = sdf.format(td);
                    selectedDay = (td.getDay());
                    filterByDay(selectedDay);
                }
                if (which == 2) {
                    Date td = new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
                    selectedDate = sdf.format(td);
                    selectedDay = (td.getDay());
                    filterByDay(selectedDay);
                }
                if (which == 3) {
                    Date td = new Date(System.currentTimeMillis() - 48L * 60 * 60 * 1000);
                    selectedDate = sdf.format(td);
                    selectedDay = (td.getDay());
                    filterByDay(selectedDay);
                }
                if (which == 4) {
                    // All days clears the day filter and leaves selectedDate as it was.
                    selectedDay = -1;
                    filterByDay(selectedDay);
                }
                if (which == 5) {
                    // The picker opens on the current date in the Asia/Calcutta zone.
                    Calendar calendar = Calendar.getInstance();
                    TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
                    calendar.setTimeZone(timeZone);
                    DatePickerDialog datePicker = new DatePickerDialog(v.getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker months start at 0, hence the + 1. Day and month
                                    // are not zero-padded, but sdf still parses them, because
                                    // SimpleDateFormat reads numbers of any length when a
                                    // separator follows.
                                    selectedDate = dayOfMonth + "-"
                                            + ((monthOfYear + 1)) + "-" + year;
                                    s.setText(selectedDate);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Date td = sdf.parse(selectedDate);
                                                selectedDay = (td.getDay());
                                                filterByDay(selectedDay);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePicker.show();
                }
                // The choice dialog closes after every choice; the date picker is a separate
                // dialog and stays open.
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public void sort(View v) {
        // The positions match sortAndShow's modes: 0 starting time, 1 journey time, 2 reaching
        // time.
        String[] options = new String[]{"Starting time", "Journey Time", "Reaching time"};
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(R.layout.alert, null);
        ((MaterialTextView) view.findViewById(R.id.alert)).setText("Sort Trains By");
        alert.setCustomTitle(view);
        alert.setSingleChoiceItems(options, sortMode, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortMode = which;
                // Sorts the columns currently shown, so an active day filter is kept.
                sortAndShow(sortMode, displayedColumns, trainListView);
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Written at the start of every fetch and shared by all instances of this screen, since it is
     * static.
     */
    public static long lastFetchMillis;
}
