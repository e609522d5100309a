/*
 * Checks the schedule screen with expected times for train 12002, and its alarm dialogs. open()
 * starts the launcher first so the timetable is unpacked, then opens the schedule visible so its
 * rows get laid out; text() reads one field from the view holder at a row position. Each test sets
 * the phone's cells before opening, because the screen finds the nearest station from them; an
 * empty call reports no cells. HttpsStandIn is started only where live times are needed and is
 * stopped after every test.
 */
package com.alvetix.train;

import static com.alvetix.train.TestSupport.cell;
import static com.alvetix.train.TestSupport.cells;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.celltower.StringHelper;
import app.celltower.TowerTextColorUpdater;

import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.HttpsStandIn;

/** J7, the schedule with expected times, and J8, the location alarm dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OldOptScrollTest {

    @After
    public void stop() {
        HttpsStandIn.stop();
    }

    static oldoptscroll open() {
        Robolectric.setupActivity(home.class);
        return Robolectric.buildActivity(oldoptscroll.class, new Intent().putExtra("trno", "12002")).setup().visible().get();
    }

    static String text(oldoptscroll screen, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // pass only rows that are on screen.
        return ((TextView) screen.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshShiftsTheTimesFromTheNearestStationOn() throws Exception {
        HttpsStandIn.start();
        // This single registered LTE cell, TAC 1001 and cell 5001, leads the screen to AGC at row
        // 2.
        cells(cell(404, 10, 1001, 5001, -70));
        oldoptscroll screen = open();
        assertEquals("07:50", text(screen, 2, R.id.arrival));
        // The wait covers both the selection of the station row and the expected times reaching
        // row 5.
        TestSupport.until(() -> screen.selectedPosition == 2 && !text(screen, 5, R.id.departureexp).isEmpty());
        assertEquals("AGC", screen.stationCode);
        TestSupport.assertMarkOnRow(screen.indicator, screen.recyclerView.findViewHolderForAdapterPosition(2).itemView);
        // 12002 is due at AGC at 07:50: the delay is the time since then, within 12 hours.
        Calendar now = Calendar.getInstance();
        // 470 is 07:50 in minutes. Adding 720 before floorMod and subtracting it after puts the
        // difference in -720..719. For example, at 06:00: 360 - 470 + 720 = 610, floorMod leaves
        // 610, and 610 - 720 = -110, so the train is 110 minutes early.
        int delay = Math.floorMod(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 470 + 720, 1440) - 720;
        assertEquals(StringHelper.shiftTime("07:50", delay), text(screen, 2, R.id.arrivalexp));
        assertEquals(StringHelper.shiftTime("14:40", delay), text(screen, 5, R.id.departureexp));
        // Row 1 lies before the station and gets no expected arrival.
        assertEquals("", text(screen, 1, R.id.arrivalexp));

        // After clearing stationCode, a refresh click must find AGC again from the same cells.
        screen.stationCode = null;
        screen.findViewById(R.id.refresh).performClick();
        TestSupport.until(() -> "AGC".equals(screen.stationCode));
    }

    @Test
    public void lateTimesAreRedAndEarlyOnesGreen() {
        cells();
        oldoptscroll screen = open();
        // The colour updates run directly. As the asserts below read, 0 selects the arrival field
        // and 1 the departure field, with shifts of +20 and -5 minutes.
        new TowerTextColorUpdater(screen, 3, 0, 20).run();
        new TowerTextColorUpdater(screen, 4, 1, -5).run();
        TestSupport.until(() -> !text(screen, 4, R.id.departureexp).isEmpty());
        // Those shifts put row 3's scheduled arrival at 09:23 and row 4's scheduled departure at
        // 10:50. The late time is shown red and the early one green.
        assertEquals("09:43", text(screen, 3, R.id.arrivalexp));
        assertEquals(screen.getColor(R.color.red), ((TextView) screen.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.arrivalexp)).getCurrentTextColor());
        assertEquals("10:45", text(screen, 4, R.id.departureexp));
        assertEquals(screen.getColor(R.color.green), ((TextView) screen.recyclerView.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.departureexp)).getCurrentTextColor());
    }

    @Test
    public void shiftTimeCrossesMidnight() {
        // Shifts wrap at midnight both forwards and backwards.
        assertEquals("00:10", StringHelper.shiftTime("23:50", 20));
        assertEquals("23:55", StringHelper.shiftTime("00:05", -10));
    }

    @Test
    public void alarmDialogsLabelTheMinutesAndSetTheAlarm() {
        cells();
        oldoptscroll screen = open();
        screen.findViewById(R.id.alarm).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second item of the first dialog opens the minutes dialog for departure, whose slider
        // starts at 15.
        items.performItemClick(items.getChildAt(1), 1, 1);
        AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView label = minutes.findViewById(R.id.tsl);
        assertEquals("15 mins before Departure", label.getText().toString());
        ((Slider) minutes.findViewById(R.id.seeks)).setValue(30);
        assertEquals("30 mins before Departure", label.getText().toString());
        // The toast is not read at once; the test waits for it to appear after the positive button
        // is clicked.
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Location Alarm Feature will be available soon...", ShadowToast.getTextOfLatestToast());
    }
}
