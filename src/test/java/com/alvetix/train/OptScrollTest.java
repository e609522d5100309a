/*
 * Tests the live position screen and the status notification it starts. open() starts the launcher
 * so the timetable is in place, then opens optscroll for a train number. The first test places
 * 12002 by cell tower and checks the header, tooltip and indicator; it then taps the spinner to
 * place the train again, and finally builds the started updateservice to read its foreground
 * notification. The second test feeds GPS fixes straight into a LocationCallback to check the
 * speed read-out and findPosition. currentPosition and indicator are static on optscroll, so the
 * test reads them through the class and resets currentPosition itself.
 */
package com.alvetix.train;

import static com.alvetix.train.TestSupport.cell;
import static com.alvetix.train.TestSupport.cells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import app.celltower.LocationCallback;

import com.Bravaza.updateservice;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.HttpsStandIn;

/** J5, the live position, and J6, its status notification. */
@RunWith(RobolectricTestRunner.class)
public class OptScrollTest {

    @After
    public void stop() {
        HttpsStandIn.stop();
    }

    static optscroll open(String number) {
        Robolectric.setupActivity(home.class);
        return Robolectric.buildActivity(optscroll.class, new Intent().putExtra("trno", number)).setup().get();
    }

    static String text(optscroll screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void placesTheTrainByCellTowerAndNotifiesWhereItIs() throws Exception {
        HttpsStandIn.start();
        cells(cell(404, 10, 1001, 5001, -70));
        optscroll screen = open("12002");
        // 12002 has six stops, and intervals holds one number per stop, ending in 0.
        assertEquals(6, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(List.of("79", "29", "88", "77", "230", "0"), screen.intervals);
        // The cell resolves to row 2. Once it does, the header and the tooltip both read "Near
        // Agra Cantt", and the tooltip background is oblue.
        TestSupport.until(() -> optscroll.currentPosition == 2);
        TestSupport.until(() -> text(screen, R.id.header).equals("Near Agra Cantt"));
        assertEquals("Near Agra Cantt", text(screen, R.id.tooltip_container));
        assertEquals(screen.getColor(R.color.oblue), ((ColorDrawable) screen.findViewById(R.id.tooltip_container).getBackground()).getColor());
        TestSupport.assertMarkOnRow(optscroll.indicator, screen.recyclerView.findViewHolderForAdapterPosition(2).itemView);
        // Resetting currentPosition to -1 before a real tap on the spinner shows that the tap runs
        // the placement again.
        optscroll.currentPosition = -1;
        TestSupport.tap(screen, screen.spinner);
        TestSupport.until(() -> optscroll.currentPosition == 2);

        // The screen starts updateservice with the station code in "stn", and the test builds that
        // service from the recorded intent.
        Intent status = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(updateservice.class.getName(), status.getComponent().getClassName());
        assertEquals("AGC", status.getStringExtra("stn"));
        // startCommand(0, 1) delivers the intent with start id 1. The service goes foreground with
        // a notification whose id is the train number, 12002.
        updateservice service = Robolectric.buildService(updateservice.class, status).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("12002  Bhopal Shatabdi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(12002, shadowOf(service).getLastForegroundNotificationId());
        // The notification has a custom RemoteViews layout, which is inflated here to read its
        // message.
        View content = notification.contentView.apply(service, null);
        assertEquals("Near Agra Cantt", ((TextView) content.findViewById(R.id.notifmsg)).getText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(oldoptscroll.class.getName(), tap.getComponent().getClassName());
        assertEquals("12002", tap.getStringExtra("trno"));
        // a second train's notification leaves the first one's tap on its own train, and none vibrates
        service.onStartCommand(new Intent(status).putExtra("trno", "12001").putExtra("tname", "New Delhi Shatabdi"), 0, 2);
        // The same Notification object is read again, and its contentIntent must still carry 12002
        // after the start for 12001.
        assertEquals("12002", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("trno"));
        // Channel "10001" must have vibration turned off.
        assertFalse(service.getSystemService(NotificationManager.class).getNotificationChannel("10001").shouldVibrate());
    }

    static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void gpsFixesShowTheSpeedAfterEightSecondsAndTheNearestStation() {
        // This cell differs from the one that resolved to AGC above, so the GPS fixes below drive
        // the screen.
        cells(cell(404, 10, 9999, 1, -70));
        optscroll screen = open("12002");
        // the read-out covers the button and takes the second tap: a second addView would throw
        TestSupport.tap(screen, screen.findViewById(R.id.speedbox));
        TestSupport.tap(screen, screen.findViewById(R.id.speedbox));
        // a click that still reaches the button (keys, accessibility) leaves the read-out as it is
        screen.findViewById(R.id.speedbtn).performClick();
        assertEquals(screen.findViewById(R.id.speedbox), screen.speedView.getParent());
        // The callback is built on the screen and called by hand, so no location provider is
        // involved.
        LocationCallback callback = new LocationCallback(screen);
        callback.onLocationResult(LocationResult.create(List.of(fix(25.4486, 78.5696))));
        // Moving the last fix time back 10 s means more than eight seconds pass before the next
        // fix, without the test having to wait.
        screen.lastLocationTime -= 10000;
        // about 200 m in a little over 10 s: about 70 km/h, to one decimal
        callback.onLocationResult(LocationResult.create(List.of(fix(25.4486 + 200 / 111195.0, 78.5696))));
        TestSupport.until(() -> screen.speedView.getText().toString().matches("\\d+\\.\\d km/h"));
        // The number before " km/h" is parsed. The 200 m step comes from about 111195 m per degree
        // of latitude, and 200 m over just over 10 s lands between 65 and 72.
        double speed = Double.parseDouble(screen.speedView.getText().toString().split(" ")[0]);
        assertTrue(speed > 65 && speed < 72);
        callback.onLocationResult(LocationResult.create(List.of(fix(25.4486, 78.5696))));
        // A fix straight after the last one, with under eight seconds between them, shows -1.0
        // km/h.
        TestSupport.until(() -> screen.speedView.getText().toString().equals("-1.0 km/h"));
        // findPosition returns the row of the stop nearest a coordinate: the point near the fixes
        // gives row 4, and the one far north-west gives the first stop.
        assertEquals(4, screen.findPosition(25.50, 78.60));
        assertEquals(0, screen.findPosition(28.70, 77.20));
    }
}
