/*
 * Converts each location update into a speed reading and a position on the screen that owns it.
 * The screen's lastLocation and lastLocationTime fields hold the previous fix and when speed was
 * last measured, and this callback both reads and updates them. At the end it always stops the
 * spinner on the UI thread.
 */
package app.celltower;

import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.alvetix.train.optscroll;

import java.math.BigDecimal;

public class LocationCallback extends com.google.android.gms.location.LocationCallback {

    public final optscroll screen;

    public LocationCallback(optscroll screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Location location = locationResult.getLastLocation();
        Location prevloc;
        // The first fix has no earlier point to compare with, so it is only recorded and no speed
        // is shown.
        if (screen.lastLocation != null) {
            prevloc = screen.lastLocation;
            long msdiff = System.currentTimeMillis() - screen.lastLocationTime;
            // lastLocationTime is reset only when a speed is measured, so each reading spans more
            // than 8 seconds. Updates that come sooner report -1.0.
            if (msdiff > 8000) {
                double dist = location.distanceTo(prevloc);
                screen.lastLocationTime = System.currentTimeMillis();
                System.out.println("dist: " + dist + " time: " + msdiff);
                // metres per millisecond to km/h
                double speed = dist * 3600 / msdiff;
                // The result is rounded half-up to one decimal. For example, 100 m over 10000 ms
                // gives 100*3600/10000 = 36.0 km/h.
                BigDecimal bigDecimal = new BigDecimal(speed);
                bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                speed = bigDecimal.doubleValue();
                screen.showSpeed(speed);
                screen.lastLocation = location;
            } else {
                screen.showSpeed(-1.0);
            }
        } else {
            screen.lastLocation = location;
            screen.lastLocationTime = System.currentTimeMillis();
        }
        screen.showPosition(screen.findPosition(location.getLatitude(), location.getLongitude()));

        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.spinner.clearAnimation();
            }
        });
    }
}
