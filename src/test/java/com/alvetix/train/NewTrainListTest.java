/*
 * Tests the list of trains between two stations, which is built from the unpacked minfile.db.
 * open() fills source and destination on the launcher, clicks find, builds the list activity from
 * the recorded intent and waits for its adapter. column() reads a displayed column by index, and
 * choose() clicks an item in the latest AlertDialog. Column 0 holds train numbers, 2 journey
 * times, 3 arrivals, 4 departures and 6 a seven-character run-day mask.
 */
package com.alvetix.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** J2, trains between two stations. */
@RunWith(RobolectricTestRunner.class)
public class NewTrainListTest {

    static newtrainlist open(String from, String to) {
        home launcher = Robolectric.setupActivity(home.class);
        ((EditText) launcher.findViewById(R.id.srccode)).setText(from);
        ((EditText) launcher.findViewById(R.id.destcode)).setText(to);
        launcher.findViewById(R.id.findtrains).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        newtrainlist screen = Robolectric.buildActivity(newtrainlist.class, intent).setup().get();
        // The query runs in the background; a non-null adapter means its result has been shown.
        TestSupport.until(() -> screen.trainListView.getAdapter() != null);
        return screen;
    }

    static List<String> column(newtrainlist screen, int index) {
        // displayedColumns holds one list per field with one string per shown train, so the index
        // picks a field and get(row) picks a train.
        return screen.displayedColumns.get(index);
    }

    static void choose(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the row view, its position and its id; here the position and the
        // id are both the item index.
        items.performItemClick(items.getChildAt(item), item, item);
    }

    @Test
    public void listsTheTrainsThatRunThatWayAndOpensOne() {
        newtrainlist screen = open("NDLS", "AGC");
        assertEquals(List.of("12002", "04400", "22222"), column(screen, 0));
        // Journey time is arrival less departure, wrapping at midnight: 22222 leaves at 22:30 and
        // arrives at 01:15, which gives 2 h 45 m.
        assertEquals(List.of("1 h 50 m", "2 h 30 m", "2 h 45 m"), column(screen, 2));
        assertEquals(List.of("07:50", "10:30", "01:15"), column(screen, 3));
        assertEquals(List.of("06:00", "08:00", "22:30"), column(screen, 4));
        screen.trainListView.measure(0, 0);
        screen.trainListView.layout(0, 0, 480, 800);
        screen.trainListView.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(optscroll.class.getName(), opened.getComponent().getClassName());
        assertEquals("12002", opened.getStringExtra("trno"));
    }

    @Test
    public void trainsRunningTheOtherWayAreLeftOut() {
        assertEquals(List.of("12001"), column(open("AGC", "NDLS"), 0));
        // Only 12001 runs from AGC towards NDLS, and nothing in the timetable runs from CNB to
        // NDLS.
        assertEquals(0, open("CNB", "NDLS").trainListView.getAdapter().getItemCount());
    }

    @Test
    public void withoutDestinationEveryTrainFromTheSourceShowsNoArrival() {
        newtrainlist screen = open("AGC", "");
        assertEquals(List.of("12002", "12001", "22222"), column(screen, 0));
        // With an empty destination the arrival column holds "-" and the departure column holds
        // the times at AGC.
        assertEquals(List.of("-", "-", "-"), column(screen, 3));
        assertEquals(List.of("07:55", "22:00", "01:20"), column(screen, 4));
    }

    @Test
    public void dayFilterUsesTheRunDaysAtTheSourceAcrossTheDayBoundary() {
        newtrainlist screen = open("AGC", "BPL");
        // 22222 leaves NDLS on Mon, Wed, Fri and reaches AGC a day later.
        assertEquals("0101010", column(screen, 6).get(1));
        // Day 2 keeps 22222 and 12002 while day 3 keeps none, so the filter goes by the AGC mask
        // above and not by the days at NDLS.
        screen.filterByDay(2);
        assertEquals(List.of("22222", "12002"), column(screen, 0));
        screen.filterByDay(3);
        assertEquals(List.of(), column(screen, 0));
        // Choosing the fifth item of the date dialog filters the list again and leaves two trains.
        screen.date(screen.findViewById(R.id.tdate));
        choose(4);
        assertEquals(2, screen.trainListView.getAdapter().getItemCount());
    }

    @Test
    public void eachSortPutsMaybeTrainsFirst() {
        newtrainlist screen = open("NDLS", "AGC");
        screen.sort(screen.findViewById(R.id.tsort));
        // With sort item 2, 04400 comes first. It stays first under mode 1 below, which is the
        // rule the test name gives for each sort.
        choose(2);
        assertEquals(List.of("04400", "22222", "12002"), column(screen, 0));
        // sortAndShow reorders fetchedColumns, the unfiltered data, and pushes the result to the
        // list view.
        screen.sortAndShow(1, screen.fetchedColumns, screen.trainListView);
        assertEquals(List.of("04400", "12002", "22222"), column(screen, 0));
        // journey times of more digits and units sort by their length
        screen.fetchedColumns.get(2).set(0, "10 h 50 m");
        screen.fetchedColumns.get(2).set(2, "1 d 5 m");
        screen.sortAndShow(1, screen.fetchedColumns, screen.trainListView);
        assertEquals(List.of("04400", "12002", "22222"), column(screen, 0));
    }

    @Test
    public void aTimetableThatCannotBeReadListsNoTrains() throws Exception {
        File timetable = new File(RuntimeEnvironment.getApplication().getDir("filesdir", Context.MODE_PRIVATE), "minfile.db");
        // This is written before open(). The launcher start inside open() leaves an existing file
        // untouched, as HomeTest checks, so the unreadable content is what gets queried and the
        // list must come up empty.
        Files.write(timetable.toPath(), "not a timetable".getBytes());
        assertEquals(0, open("NDLS", "AGC").trainListView.getAdapter().getItemCount());
    }
}
