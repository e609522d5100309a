/*
 * Exercises the live station board. open() types a station code on the launcher, clicks the
 * live-station button, builds the board from the intent that click recorded, and waits until the
 * loading container hides. Most tests start HttpsStandIn first, and the @After stops it, so each
 * test begins with the service down; the tooltip test relies on that to see the fetch fail. The
 * checks read the board adapter's parallel lists, the row views, dialogs and started intents, and
 * also call the fetcher, the time helper and the cipher directly.
 */
package com.alvetix.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.celltower.StationListAdapter;
import app.celltower.StringHelper;
import app.celltower.TooltipTask;
import app.celltower.TrainTimetableFetcher;
import app.support.crypto.cipher.CryptoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import standin.HttpsStandIn;

/** J3, the live station board, against the enquiry stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveStationTest {

    @After
    public void stopStandIn() {
        // Stopping after every test means a later test that never calls start() sees no service.
        HttpsStandIn.stop();
    }

    static livestn open(String station) {
        home launcher = Robolectric.setupActivity(home.class);
        ((EditText) launcher.findViewById(R.id.stncode)).setText(station);
        launcher.findViewById(R.id.livestation).performClick();
        // Robolectric records the started intent rather than launching it, so the board activity
        // is built from that intent here.
        livestn screen = Robolectric.buildActivity(livestn.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Fetching runs off the main thread. The container is hidden both when the board is filled
        // and when the fetch fails, because the service-down test also returns through here.
        TestSupport.until(() -> screen.findViewById(R.id.lscontainer).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void showsTheTrainsDueInExpectedOrderAndOpensThem() throws Exception {
        HttpsStandIn.start();
        livestn screen = open("AGC");
        RecyclerView list = screen.findViewById(R.id.lsl);
        StationListAdapter board = (StationListAdapter) list.getAdapter();
        // Rows come in expected-time order, not number order, and the trainNumbers, names and
        // delays lists line up index by index.
        assertEquals(List.of("14211", "12001", "22222", "12002"), board.trainNumbers);
        assertEquals(List.of("Unknown Train", "New Delhi Shatabdi", "Night Mail", "Bhopal Shatabdi"), board.names);
        assertEquals(List.of("Delayed By 00:10 hr", "On Time", "Ahead By -00:05 hr", "Delayed By 01:15 hr"), board.delays);
        // Measuring and laying out makes the RecyclerView create row views, which getChildAt
        // needs; a height of 2000 px leaves room for all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView delay = list.getChildAt(3).findViewById(R.id.tdelay);
        assertEquals(screen.getColor(R.color.red), delay.getCurrentTextColor());
        assertEquals("Platform :  -", ((TextView) list.getChildAt(2).findViewById(R.id.tpfno)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.notrs).getVisibility());

        // The first row, "Unknown Train", opens a dialog and starts no activity. The fourth row
        // opens the expected-time schedule and passes its train number as "trno".
        list.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        list.getChildAt(3).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(oldoptscroll.class.getName(), opened.getComponent().getClassName());
        assertEquals("12002", opened.getStringExtra("trno"));
    }

    @Test
    public void aTrainThatStartsThereShowsItsDeparture() throws Exception {
        HttpsStandIn.start();
        // Row 0 is 14211, the train the board lists first. In each row, index 4 is the scheduled
        // departure, 5 the expected departure, 6 the delay text and 7 the sort key.
        List<String> starting = TrainTimetableFetcher.fetchTrainsAtStation("AGC", 4, false).get(0);
        assertEquals(List.of("14211", "AGC"), starting.subList(0, 2));
        // Scheduled and expected departure, 10 minutes late; the arrival fields say "SRC" and "RT".
        assertEquals(StringHelper.shiftTime(starting.get(4), 10), starting.get(5));
        assertEquals("Delayed By 00:10 hr", starting.get(6));
        // The sort key is the expected time less 00:00 in the first half of the day, else less
        // 12:00, whatever the phone's time zone (the tests run at +05:30).
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, at 14:00 the hour is 14, so the key is the expected departure moved back
        // 720 minutes. Hour 0 also takes the -720 branch, because the test requires hour > 0.
        assertEquals(StringHelper.shiftTime(starting.get(5), hour > 0 && hour < 12 ? 0 : -720), starting.get(7));
    }

    @Test
    public void aStationWithNoTrainsShowsTheEmptyImage() throws Exception {
        HttpsStandIn.start();
        // The service returns no trains for CNB, so the board must show the empty image.
        assertEquals(View.VISIBLE, open("CNB").findViewById(R.id.notrs).getVisibility());
    }

    @Test
    public void withTheServiceDownTheTooltipTellsIt() {
        // start() is not called here, so the fetch fails and the tooltip reports it on the red
        // #e32636 background.
        livestn screen = open("AGC");
        TextView tooltip = screen.findViewById(R.id.tooltip_container);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertTrue(tooltip.getText().toString().startsWith("Unable to fetch"));
        assertEquals(Color.parseColor("#e32636"), ((ColorDrawable) tooltip.getBackground()).getColor());
        // A TooltipTask run with a success text turns the background oblue, and the activity must
        // not be finishing afterwards.
        new TooltipTask(screen, "Fetched", false).run();
        assertEquals(screen.getColor(R.color.oblue), ((ColorDrawable) tooltip.getBackground()).getColor());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cipherRoundTrip() throws Exception {
        String query = "service=TrainRunningMob&subService=TrainsAtStationJson&jStation=AGC";
        // Encrypting and then decrypting with this key and IV must give back the query string
        // unchanged.
        assertEquals(query, CryptoHelper.decrypt("KEY_PLACEHOLDER", "IV_PLACEHOLDER", CryptoHelper.encrypt(query)));
    }
}
