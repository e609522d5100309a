/*
 * Helpers shared by the Robolectric tests. until() and tap() run the paused main looper by hand,
 * so posted work runs only when they idle it, while background threads keep going in real time.
 * cell() and cells() set what TelephonyManager hands to cell-info callbacks. assertMarkOnRow and
 * texts read the laid-out view tree in window coordinates.
 */
package com.alvetix.train;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: waiting on background work, the phone's cells, a screen's text. */
public class TestSupport {

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    public static void until(BooleanSupplier condition) {
        // The 30-second wall-clock limit, polled every 20 ms, makes a condition that never holds
        // fail with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs whatever background threads have posted to the main thread, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked, so the calling test fails.
                throw new RuntimeException(e);
            }
        }
    }

    /** A finger's tap at the view's centre: touch events through the window, which picks the view. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the centre in window coordinates. For example, a 100 by 40 view at (20, 300) is
        // tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Dispatching through the decor view lets the hierarchy pick the target, so a view lying
        // over the given one receives the touch instead.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well inside a tap and short of a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The indicator's mark (below the clear space of its art) lies on the row, in window coordinates. */
    public static void assertMarkOnRow(View indicator, View row) {
        int[] at = new int[2], rowAt = new int[2];
        indicator.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        // The mark's y is the indicator's top plus the top inset of its drawable's first layer. A
        // drawable that is not a LayerDrawable makes the cast throw.
        int mark = at[1] + ((LayerDrawable) ((ImageView) indicator).getDrawable()).getLayerInsetTop(0);
        assertTrue("mark at " + mark + ", row at " + rowAt[1], mark >= rowAt[1] && mark < rowAt[1] + row.getHeight());
    }

    /** An LTE cell: lac is its TAC. */
    public static CellInfo cell(int mcc, int mnc, int lac, int cid, int dbm) {
        // The cell is registered, its PCI is fixed at 7, and dbm becomes its RSRP.
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(String.valueOf(mcc)).setMnc(String.valueOf(mnc)).setTac(lac).setCi(cid).setPci(7).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build()).build();
    }

    /** The cells that the phone reports from now on. */
    public static void cells(CellInfo... cells) {
        Context app = RuntimeEnvironment.getApplication();
        // An empty argument makes the phone report no cells.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallbackCellInfos(Arrays.asList(cells));
    }

    /** Every text on the screen, one a line, for the start command and the asserts. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Edit fields and buttons are TextViews too. An empty one prints its hint in brackets,
            // and a null hint prints "[null]".
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, which sets the order of the lines.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
