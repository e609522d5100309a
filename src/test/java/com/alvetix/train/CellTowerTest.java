/*
 * Robolectric tests of CellTowerLocator. Before each test, home is opened (unpacking the
 * timetable), location permissions are granted, and HttpsStandIn and TowerFileStandIn are started;
 * after each test they are stopped. Each test sets the visible cells with TestSupport.cells and
 * calls the locator on its own thread, as the screens do, polling with TestSupport.until. Together
 * they cover the online lookup and its localtow cache, the per-operator file with its download,
 * the dialogs when nothing is found, skipping unusable cells, and picking the strongest cell.
 */
package com.alvetix.train;

import static com.alvetix.train.TestSupport.cell;
import static com.alvetix.train.TestSupport.cells;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.TextView;

import app.celltower.CellTowerLocator;
import app.celltower.NoLocationDialog;
import app.celltower.StringHelper;
import app.celltower.TowerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.HttpsStandIn;
import standin.TowerFileStandIn;

/** J4, locating the phone by its cell, against the cell lookup and tower file stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CellTowerTest {
    Activity screen;

    @Before
    public void start() throws Exception {
        // setupActivity runs home's onCreate, so minfile is ready before every test.
        screen = Robolectric.setupActivity(home.class);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HttpsStandIn.start();
        TowerFileStandIn.start();
    }

    @After
    public void stop() {
        HttpsStandIn.stop();
        TowerFileStandIn.stop();
    }

    /** loadTowerLocation off the UI thread, as the screens call it. */
    static double[] locate(Activity screen) {
        // A null reference means the call is still running, so a null result is stored as the
        // string "null".
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                double[] location = CellTowerLocator.loadTowerLocation(screen, true);
                result.set(location == null ? "null" : location);
            } catch (Exception e) {
                result.set(e);
            }
        }).start();
        TestSupport.until(() -> result.get() != null);
        // A thrown exception counts as no location.
        return result.get() instanceof double[] ? (double[]) result.get() : null;
    }

    static String dialogTitle() {
        // Reads the title view of the dialog the locator built last.
        return ((TextView) CellTowerLocator.dialog.findViewById(R.id.alert)).getText().toString();
    }

    @Test
    public void aKnownCellIsLookedUpThenAnsweredFromTheCache() throws Exception {
        cells(cell(404, 10, 1001, 5001, -70));
        assertArrayEquals(new double[]{27.1590, 77.9905}, locate(screen), 1e-6);
        // Waits until localtow has rows before stopping the lookup, so the second answer can only
        // come from the cache.
        TestSupport.until(() -> cached(screen) > 0);
        HttpsStandIn.stop();
        assertArrayEquals(new double[]{27.1590, 77.9905}, locate(screen), 1e-6);
    }

    static int cached(Activity screen) {
        try {
            new TowerDatabase(screen);
            TowerDatabase.importDatabase("localtow");
            // Any failure, such as a missing table, counts as 0, so until keeps polling.
            return TowerDatabase.queryColumn("select cid from localtow;", "cid").size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void withTheLookupDownTheOperatorFileAnswersByCidThenByNearestCid() throws Exception {
        HttpsStandIn.stop();
        TowerFileStandIn.stop();
        cells(cell(404, 10, 1002, 6001, -80));
        // With both sources down there is no answer.
        assertNull(locate(screen));
        TowerFileStandIn.start();
        // The result is ignored. This call only has to start the 404-10 file download, which the
        // next line waits for.
        locate(screen);
        TestSupport.until(() -> StringHelper.getSavedPath(screen, "tower404-10") != null);
        // This coordinate is answered from the operator file by an exact cid.
        assertArrayEquals(new double[]{25.4490, 78.5700}, locate(screen), 1e-6);
        cells(cell(404, 10, 1001, 5004, -80));
        // Cid 5004 is not in the file, so the nearest cid answers with the coordinates of cid
        // 5001.
        assertArrayEquals(new double[]{27.1590, 77.9905}, locate(screen), 1e-6);
        cells(cell(404, 10, 9999, 1, -80));
        // A cid far from every entry gives no location and the failure dialog.
        assertNull(locate(screen));
        assertEquals("\u26a0\ufe0f Unable to fetch cell tower location", dialogTitle());
    }

    @Test
    public void noReadableCellSaysLocationIsOff() {
        // No arguments means no visible cell.
        cells();
        assertNull(locate(screen));
        assertEquals("\u26a0\ufe0f Location is off", dialogTitle());
        // On a CDMA network the legacy location is of another kind: OK just closes the dialogs.
        TelephonyManager phone = (TelephonyManager) screen.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCellLocation(new CdmaCellLocation());
        CellTowerLocator.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Run directly, this shows a new dialog, whose OK is pressed as well.
        new NoLocationDialog(screen, phone).run();
        CellTowerLocator.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither OK started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cellsWithNothingUsableGiveNoCell() {
        // a 5G cell without a country code, one whose NCI is beyond an int, an LTE cell without a TAC
        cells(nr(null, 9001), nr("404", 1L << 33), cell(404, 10, 0, 5001, -70));
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                // Arrays.toString(null) gives "null", so a found cell prints as its values and no
                // usable cell prints as "null".
                result.set(Arrays.toString(CellTowerLocator.readCellIdentity(screen, true)));
            } catch (RuntimeException e) {
                result.set(e);
            }
        }).start();
        TestSupport.until(() -> result.get() != null);
        // None of the three cells qualifies.
        assertEquals("null", result.get());
    }

    static CellInfo nr(String mcc, long nci) {
        // mcc may be null, and nci is a long so it can exceed the int range.
        return CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc(mcc).setMnc("10").setTac(1001).setNci(nci).setPci(7).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-60).build()).build();
    }

    @Test
    public void theCellScanAnswersWhileTheUiThreadWaitsAndAfterAnError() throws Exception {
        cells(cell(404, 10, 1001, 5001, -70));
        // Index 3 of the result holds the cell's fourth argument, 5001 here.
        assertEquals(5001, readWhileTheUiThreadWaits(screen)[3]);
        TelephonyManager phone = (TelephonyManager) screen.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setAllCellInfo(List.of(cell(404, 10, 1002, 6001, -80)));
        // The update request now fails with a modem error, yet the read still answers with the
        // list set just above (6001).
        shadowOf(phone).setRequestCellInfoUpdateErrorValues(TelephonyManager.CellInfoCallback.ERROR_MODEM_ERROR, null);
        assertEquals(6001, readWhileTheUiThreadWaits(screen)[3]);
    }

    /** The UI thread runs nothing meanwhile, as when it is the one that waits for the cell. */
    static int[] readWhileTheUiThreadWaits(Activity screen) throws InterruptedException {
        AtomicReference<int[]> result = new AtomicReference<>();
        Thread reader = new Thread(() -> result.set(CellTowerLocator.readCellIdentity(screen, true)));
        reader.start();
        // The 10 s bound makes a stuck read fail the assert instead of hanging the test. The test
        // thread does not idle the main looper while it joins.
        reader.join(10000);
        return result.get();
    }

    @Test
    public void theStrongestCellIsUsedAndEachOperatorFileIsFetched() {
        // The cells are in two operators (mnc 10 and 45); the -70 cell is the strongest.
        cells(cell(404, 10, 1002, 6001, -110), cell(404, 45, 2001, 8001, -95), cell(404, 10, 1001, 5001, -70));
        assertEquals(Arrays.toString(new int[]{404, 10, 1001, 5001, 7}), Arrays.toString(runCellRead(screen)));
        // A file is fetched for each operator seen, not only for the one whose cell is used.
        TestSupport.until(() -> StringHelper.getSavedPath(screen, "tower404-10") != null
                && StringHelper.getSavedPath(screen, "tower404-45") != null);
    }

    static int[] runCellRead(Activity screen) {
        AtomicReference<int[]> result = new AtomicReference<>();
        new Thread(() -> result.set(CellTowerLocator.readCellIdentity(screen, true))).start();
        TestSupport.until(() -> result.get() != null);
        return result.get();
    }
}
