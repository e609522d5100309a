/*
 * Turns the phone's current cell into a latitude/longitude pair. loadTowerLocation gets the cell
 * identity from readCellIdentity and first looks it up in a private localtow table. When that has
 * no row, it asks a remote service through fetchTowerLocation, and if that throws, it falls back
 * to a per-operator offline tower database; a successful remote answer is written back into
 * localtow on a separate thread. Failures are shown as dialogs posted to the UI thread and kept in
 * the shared static dialog field, which NoLocationDialog also writes. On Android 10 and later
 * readCellIdentity blocks its caller until a fresh cell scan reports back.
 */
package app.celltower;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;

import app.helper.CryptoHelper;
import app.data.SharedValues;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellTowerLocator {

    /**
     * Holds the most recently built alert and is replaced each time a failure dialog is shown; the
     * Ok handlers read it back to cancel and dismiss it.
     */
    public static AlertDialog dialog;

    /**
     * Returns {lat, lon}, or null when no cell could be read, when the offline path had to start a
     * download, or when it found no row. When the remote lookup throws and offline towers are
     * switched off, a dialog is posted and the array is returned still at {0.0, 0.0}. Database
     * exceptions from TowerDatabase propagate to the caller.
     */
    public static double[] loadTowerLocation(Activity activity, boolean alertLocationOff) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        double[] location = new double[2];
        // Slots 0 to 4 follow readCellIdentity's layout: mcc, mnc, lac, ci, psc.
        int[] cell = readCellIdentity(activity, alertLocationOff);
        if (cell == null) return null;//No location on phone
        int mcc = cell[0];
        int mnc = cell[1];
        int lac = cell[2];
        int ci = cell[3];
        int psc = cell[4];

        // Constructed first, as every database use in this file is, before the static context,
        // importDatabase, statement and queryColumn are touched.
        new TowerDatabase(activity);
        File file = new File(TowerDatabase.context.getDir("filesdir", Context.MODE_PRIVATE) + "/localtow.db");
        // A missing or zero-length localtow.db under the app's private filesdir directory is
        // created and given the localtow table; the column order lon before lat is the order the
        // insert in fetchTowerLocation writes in.
        if (!file.exists() || file.length() == 0) {
            file.createNewFile();
            TowerDatabase.importDatabase("localtow");
            TowerDatabase.statement.executeUpdate("CREATE TABLE if not exists \"localtow\" ( \"mcc\" INTEGER, \"mnc\" INTEGER, \"lac\" INTEGER, \"cid\" INTEGER, \"lon\" REAL, \"lat\" REAL, \"range\" INTEGER )");
        }
        // Opened again on every call, including right after the creation branch above.
        TowerDatabase.importDatabase("localtow");
        // Both queries use the same filter on all four identity fields, each compared with like
        // against the quoted number, e.g. mcc 404, mnc 45, lac 1234, ci 56789 gives mcc like '404'
        // and mnc like '45' and lac like '1234' and cid like '56789'.
        String cursorString1 = "select lat from localtow where  mcc like '" + mcc + "' and mnc like '" + mnc + "' and lac like '" + lac + "' and cid like '" + ci + "';";
        String cursorString2 = "select lon from localtow where  mcc like '" + mcc + "' and mnc like '" + mnc + "' and lac like '" + lac + "' and cid like '" + ci + "';";
        // The first entry from queryColumn is compared with the string X, which this method treats
        // as "no row"; only when a lat is found is the lon query run.
        String latt = TowerDatabase.queryColumn(cursorString1, "lat").get(0);
        if (!latt.equals("X")) {
            location[0] = Double.parseDouble(latt);
            String lonn = TowerDatabase.queryColumn(cursorString2, "lon").get(0);
            location[1] = Double.parseDouble(lonn);
        } else {
            // Any exception from the remote lookup, network or JSON, moves on to the offline
            // branch; a successful answer replaces location with the returned array.
            try {
                location = fetchTowerLocation(activity, alertLocationOff);
            } catch (Exception e1) {
                // The offlinetow string resource chooses between the per-operator offline database
                // and an error dialog.
                if (activity.getResources().getString(R.string.offlinetow).equals("yes")) {
                    System.out.println("No internet! trying towers from db");
                    // Keyed as tower<mcc>-<mnc>, e.g. tower404-45; with no saved path a download
                    // is started and null returned, so this call gives no position.
                    String path = StringHelper.getSavedPath(activity, "tower" + mcc + "-" + mnc);
                    if (path == null) {
                        CryptoHelper.downloadTowers(activity, mcc, mnc, false);
                        return null;
                    }
                    new TowerDatabase(activity);
                    // The per-operator database, named like 404-45, holds a celldb table that is
                    // searched by lac and cid only, the operator being fixed by the database
                    // chosen.
                    TowerDatabase.importDatabase(mcc + "-" + mnc);
                    cursorString1 = "select lat from celldb  where  lac like '" + lac + "' and cid like '" + ci + "';";
                    latt = TowerDatabase.queryColumn(cursorString1, "lat").get(0);
                    // No exact cid: the row in the same lac with the numerically closest cid is
                    // used, e.g. ci 56789 with rows 56700 and 56800 picks 56800 (distance 11
                    // against 89); both queries sort the same way and get(0) takes the top row of
                    // each.
                    if (latt.equals("X")) {
                        cursorString1 = "select lat from celldb  where  lac like '" + lac + "' order by ABS(cid-" + ci + "); ";
                        cursorString2 = "select lon from celldb  where  lac like '" + lac + "' order by ABS(cid-" + ci + "); ";
                        latt = TowerDatabase.queryColumn(cursorString1, "lat").get(0);
                        // Not even a row with the same lac: a dialog suggests toggling airplane
                        // mode, and null is returned.
                        if (latt.equals("X")) {
                            System.out.println("got nulls");
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dialog = CryptoHelper.createDialog(activity);
                                    LayoutInflater inflater = activity.getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.alert, null);
                                    MaterialTextView tv = dialogView.findViewById(R.id.alert);
                                    tv.setText("\u26a0\ufe0f Unable to fetch cell tower location");
                                    tv.setTextColor(activity.getResources().getColor(android.R.color.white));
                                    dialogView.setBackgroundColor(activity.getResources().getColor(R.color.red));
                                    dialog.setCustomTitle(dialogView);
                                    dialog.setMessage("Please Turn on and off Airplane Mode. \n\nIf issue persists then Either turn on Internet to provide better tower location Or Switch to GPS or Internet Mode");
                                    dialog.show();
                                }
                            });
                            return null;
                        }
                        String lonn = TowerDatabase.queryColumn(cursorString2, "lon").get(0);
                        location[0] = Double.valueOf(latt);
                        location[1] = Double.valueOf(lonn);
                    } else {
                        // Exact cid found; this lon query compares cid without quotes, unlike the
                        // lat query before it.
                        cursorString2 = "select lon from celldb  where lac like '" + lac + "' and cid like " + ci + ";";
                        String lonn = TowerDatabase.queryColumn(cursorString2, "lon").get(0);
                        location[0] = Double.valueOf(latt);
                        location[1] = Double.valueOf(lonn);
                    }
                } else {
                    // Offline towers switched off: the error flag is set in SharedValues and a
                    // cancelable dialog is shown, while the method goes on to return location
                    // unchanged at {0.0, 0.0}.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            SharedValues.values.put("error", "true");
                            dialog = CryptoHelper.createDialog(activity);
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.alert, null);
                            MaterialTextView tv = dialogView.findViewById(R.id.alert);
                            tv.setText("\u26a0 Unable to fetch Cell Tower Location");
                            dialogView.setBackgroundColor(activity.getResources().getColor(R.color.red));
                            tv.setTextColor(activity.getResources().getColor(android.R.color.white));
                            dialog.setCustomTitle(dialogView);
                            dialog.setMessage("Turn on internet or use GPS Mode");
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
                }
            }
        }
        return location;
    }

    /**
     * Returns [mcc, mnc, lac, ci, psc] for one cell, or null when no usable cell could be read,
     * after posting a dialog when none was reported and alertLocationOff is true. Permission
     * requests are only fired; the reads below go ahead without waiting for the answer.
     */
    public static int[] readCellIdentity(Activity activity, boolean alertLocationOff) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)     //Before Android 4.2: legacy GsmCellLocation API
        {
            int[] result = new int[5];
            // Missing permissions are only requested, with request code 1; the answer comes later
            // through the activity, so the reads below run with whatever permission is granted
            // right now.
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "checkMyPermissionMaps: Goto Execute OnMapReady");
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "checkMyPermissionMaps: Goto Execute OnMapReady");
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A location of another kind (CDMA) has no GSM cell and counts as none.
            CellLocation cellLocation = telephony.getCellLocation();
            GsmCellLocation loc = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : null;
            // The operator string is a 3-digit mcc followed by the mnc, e.g. 40445 gives mcc 404
            // and mnc 45; an empty string leaves both at 0.
            String networkOperator = telephony.getNetworkOperator();

            int mcc = 0, mnc = 0;
            if (!TextUtils.isEmpty(networkOperator)) {
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            if (loc == null) {
                if (alertLocationOff) {
                    activity.runOnUiThread(new NoLocationDialog(activity, telephony));
                }
                return null;
            }
            // These values are used as reported, with none of the validity checks applied in the
            // newer branch below.
            int ci = loc.getCid();
            int lac = loc.getLac();
            int psc = loc.getPsc();
            result[0] = mcc;
            result[1] = mnc;
            result[2] = lac;
            result[3] = ci;
            result[4] = psc;
            return result;
        } else {
            int[] result = new int[5];
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "checkMyPermissionMaps: Goto Execute OnMapReady");
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "checkMyPermissionMaps: Goto Execute OnMapReady");
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
            TelephonyManager telephony = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList = telephony.getAllCellInfo();
            // From Android 10 a fresh scan is requested, and the list from getAllCellInfo is
            // replaced by whatever the callback delivers. It is kept when the scan reports an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final List<CellInfo>[] result2 = new List[]{cellInfoList};
                boolean[] requestsuccess = {false};
                System.out.println("requesting update....");

                // The callback runs on a pool thread, so it arrives while this thread waits, the UI
                // thread included. The one-element arrays let the anonymous class write back into
                // this method.
                telephony.requestCellInfoUpdate(AsyncTask.THREAD_POOL_EXECUTOR, new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(@NonNull List<CellInfo> list) {
                        result2[0] = list;
                        requestsuccess[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, Throwable detail) {
                        requestsuccess[0] = true;
                    }
                });
                // Block until the callback has delivered fresh cell info
                while (!requestsuccess[0]) {
                    // Polls every 100 ms with no time limit; an interrupt is printed and the loop
                    // keeps going.
                    try {
                        Thread.sleep(100);
                        System.out.println("WAITING...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                cellInfoList = result2[0];
            } else if (cellInfoList.size() == 0) {
                cellInfoList = telephony.getAllCellInfo();
            }
            System.out.println("cell size: " + cellInfoList.size());
            ArrayList<Integer[]> cellList = new ArrayList<>();
            // The dialog and early null come only when alertLocationOff is set; otherwise an empty
            // list falls through the loop and reaches the empty check after sorting, which also
            // returns null.
            if (cellInfoList.size() == 0 && alertLocationOff) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog = CryptoHelper.createDialog(activity);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.alert, null);
                        MaterialTextView tv = dialogView.findViewById(R.id.alert);
                        tv.setText("\u26a0\ufe0f Location is off");
                        dialogView.setBackgroundColor(activity.getResources().getColor(R.color.oblue));
                        tv.setTextColor(activity.getResources().getColor(android.R.color.white));
                        dialog.setCustomTitle(dialogView);
                        dialog.setMessage("From Android 9 and above,\nYou need to turn on Location for using cell Tower Mode");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                dialogInterface.dismiss();
                                dialog.cancel();
                                dialog.dismiss();
                                CellLocation loc = telephony.getCellLocation();
                                if (loc == null) {
                                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }
                        });
                        dialog.show();
                        // Centering the message text is best effort; if the message view is
                        // missing, the exception is ignored.
                        try {
                            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                        } catch (Exception ignored) {
                        }
                    }
                });
                return null;
            } else {
                for (CellInfo info : cellInfoList) {
                    // Each entry is laid out as [dbm, mcc, mnc, lac, cid, psc], one slot ahead of
                    // the result layout, so dBm can drive the sort.
                    Integer[] x = new Integer[6];
                    if (info instanceof CellInfoGsm) {
                        CellInfoGsm cnfg = (CellInfoGsm) info;
                        CellIdentityGsm ci1 = cnfg.getCellIdentity();
                        int dbm = cnfg.getCellSignalStrength().getDbm();
                        int mcc = ci1.getMcc();
                        int mnc = ci1.getMnc();
                        int ci = ci1.getCid();
                        int lac = ci1.getLac();
                        int psc = ci1.getPsc();
                        x[0] = dbm;
                        x[1] = mcc;
                        x[2] = mnc;
                        x[3] = lac;
                        x[4] = ci;
                        x[5] = psc;
                        System.out.println(Arrays.toString(x));
                        // A cell is kept only when lac and cid are neither 0 nor
                        // Integer.MAX_VALUE, the platform's unavailable marker, and mcc and mnc
                        // are not MAX_VALUE, so neighbour cells that report no identity are
                        // skipped; every technology below uses the same filter.
                        if (x[3] != 0 && x[3] != Integer.MAX_VALUE) {
                            if (x[4] != 0 && x[4] != Integer.MAX_VALUE) {
                                if (x[1] != Integer.MAX_VALUE && x[2] != Integer.MAX_VALUE) {
                                    cellList.add(x);
                                }
                            }
                        }

                    }
                    // For LTE the tac fills the lac slot and the pci fills the psc slot.
                    if (info instanceof CellInfoLte) {
                        CellInfoLte cnfg = (CellInfoLte) info;
                        CellIdentityLte ci1 = cnfg.getCellIdentity();
                        int dbm = cnfg.getCellSignalStrength().getDbm();
                        int mcc = ci1.getMcc();
                        int mnc = ci1.getMnc();
                        int ci = ci1.getCi();
                        int lac = ci1.getTac();
                        int psc = ci1.getPci();
                        x[0] = dbm;
                        x[1] = mcc;
                        x[2] = mnc;
                        x[3] = lac;
                        x[4] = ci;
                        x[5] = psc;
                        System.out.println(Arrays.toString(x) + cnfg.isRegistered());
                        if (x[3] != 0 && x[3] != Integer.MAX_VALUE) {
                            if (x[4] != 0 && x[4] != Integer.MAX_VALUE) {
                                if (x[1] != Integer.MAX_VALUE && x[2] != Integer.MAX_VALUE) {
                                    cellList.add(x);
                                }
                            }
                        }

                    }
                    // CellInfoWcdma exists only from API 18, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (info instanceof CellInfoWcdma) {
                            CellInfoWcdma cnfg = (CellInfoWcdma) info;
                            CellIdentityWcdma ci1 = cnfg.getCellIdentity();
                            int dbm = cnfg.getCellSignalStrength().getDbm();
                            int mcc = ci1.getMcc();
                            int mnc = ci1.getMnc();
                            int ci = ci1.getCid();
                            int lac = ci1.getLac();
                            int psc = ci1.getPsc();
                            x[0] = dbm;
                            x[1] = mcc;
                            x[2] = mnc;
                            x[3] = lac;
                            x[4] = ci;
                            x[5] = psc;
                            System.out.println(Arrays.toString(x) + cnfg.isRegistered());
                            if (x[3] != 0 && x[3] != Integer.MAX_VALUE) {
                                if (x[4] != 0 && x[4] != Integer.MAX_VALUE) {
                                    if (x[1] != Integer.MAX_VALUE && x[2] != Integer.MAX_VALUE) {
                                        cellList.add(x);
                                    }
                                }
                            }

                        }
                    }
                    // CellInfoNr exists only from API 29, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (info instanceof CellInfoNr) {
                            CellInfoNr cnfg = (CellInfoNr) info;
                            CellIdentityNr ci1 = (CellIdentityNr) cnfg.getCellIdentity();
                            int dbm = cnfg.getCellSignalStrength().getDbm();
                            // NR reports mcc and mnc as strings; they are parsed to ints to fill
                            // the same slots as the other technologies, and a missing one is
                            // unavailable.
                            int mcc = ci1.getMccString() == null ? Integer.MAX_VALUE : Integer.valueOf(ci1.getMccString());
                            int mnc = ci1.getMncString() == null ? Integer.MAX_VALUE : Integer.valueOf(ci1.getMncString());
                            // NCI is a long; one beyond the int range of the cid slot, the
                            // unavailable marker included, counts as unavailable.
                            int ci = ci1.getNci() > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ci1.getNci();
                            // As with LTE, tac and pci fill the lac and psc slots.
                            int lac = ci1.getTac();
                            int psc = ci1.getPci();
                            x[0] = dbm;
                            x[1] = mcc;
                            x[2] = mnc;
                            x[3] = lac;
                            x[4] = ci;
                            x[5] = psc;
                            System.out.println(Arrays.toString(x) + cnfg.isRegistered());
                            if (x[3] != 0 && x[3] != Integer.MAX_VALUE) {
                                if (x[4] != 0 && x[4] != Integer.MAX_VALUE) {
                                    if (x[1] != Integer.MAX_VALUE && x[2] != Integer.MAX_VALUE) {
                                        cellList.add(x);
                                    }
                                }
                            }

                        }
                    }

                }
            }
            // Sorted strongest first by dbm, so -70 comes before -110 and choosen is the entry
            // with the highest dBm reading.
            Collections.sort(cellList, new Comparator<Integer[]>() {
                public int compare(Integer[] num1, Integer[] num2) {
                    // Collections.sort is stable, so cells with equal dBm keep their scan order.
                    return (num2[0] - num1[0]);
                }
            });
            // No usable cell: nothing to locate by.
            if (cellList.isEmpty()) {
                return null;
            }
            // Dropping dbm shifts each slot down by one, giving result = [mcc, mnc, lac, cid,
            // psc].
            Integer[] choosen = cellList.get(0);
            result[0] = choosen[1];
            result[1] = choosen[2];
            result[2] = choosen[3];
            result[3] = choosen[4];
            result[4] = choosen[5];
            System.out.println("choosen cell: " + Arrays.toString(result));
            // Every distinct operator among the kept cells, e.g. 404-45 and 404-86, has its
            // offline tower download started when no saved path exists, not only the operator of
            // the chosen cell.
            HashSet<String> operators = new HashSet<>();
            for (Integer[] ints : cellList) {
                operators.add(ints[1] + "-" + ints[2]);
            }
            //check for Offline Towers
            for (String operator : operators) {
                String path = StringHelper.getSavedPath(activity, "tower" + operator);
                if (path == null) {
                    String[] p = operator.split("-");
                    CryptoHelper.downloadTowers(activity, Integer.valueOf(p[0]), Integer.valueOf(p[1]), true);
                }
            }
            return result;
        }
    }


    /**
     * Posts the current cell to a remote geolocation service and returns {lat, lon} from its JSON
     * answer, caching the result in localtow on a background thread. IO and JSON failures
     * propagate, which loadTowerLocation uses to switch to offline data.
     */
    public static double[] fetchTowerLocation(Activity activity, boolean alertLocationOff) throws IOException, JSONException {
        // Network calls are allowed on the calling thread by setting a permit-all thread policy,
        // and the VM policy is replaced with an empty one.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        StrictMode.setThreadPolicy(policy);
        double[] location2 = new double[2];
        URL url = new URL("https://ap1.unwiredlabs.com/v2/process.php");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; utf-8");
        conn.setDoOutput(true);
        // The cell is read again here rather than passed in, so on a changing network it may not
        // be the cell loadTowerLocation looked up locally.
        int[] cellList = readCellIdentity(activity, alertLocationOff);
        int mcc = cellList[0];
        int mnc = cellList[1];
        int lac = cellList[2];
        int ci = cellList[3];
        int psc = cellList[4];
        JSONArray cells = new JSONArray();
        JSONObject cell = new JSONObject();
        // Request body: token, id, mcc, mnc, address 0, and a cells array with one object holding
        // cid, lac and psc.
        cell.put("cid", ci);
        cell.put("lac", lac);
        cell.put("psc", psc);
        cells.put(cell);
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("token", "YOUR_UNWIREDLABS_TOKEN");
        jsonParam.put("id", "");
        jsonParam.put("mcc", (mcc));
        jsonParam.put("mnc", (mnc));
        jsonParam.put("address", 0);
        jsonParam.put("cells", cells);
        String jsonInputString = jsonParam.toString();
        String inputLine;
        StringBuffer response = new StringBuffer();
        // The reader is closed and the connection released on every path, errors included.
        try {
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(jsonInputString);
            wr.flush();
            wr.close();
            // The status code is read but not checked; for an error status, getInputStream below
            // throws an IOException.
            conn.getResponseCode();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()))) {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
        } finally {
            conn.disconnect();
        }
        JSONObject jsonResponse = new JSONObject(String.valueOf(response));
        // getString throws JSONException when lat, lon or accuracy is absent, so a response
        // without a position never yields a location.
        location2[0] = Double.parseDouble(jsonResponse.getString("lat"));
        location2[1] = Double.parseDouble(jsonResponse.getString("lon"));
        final int accuracy = Integer.parseInt(jsonResponse.getString("accuracy"));
        // Cache the looked-up tower in the local database
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new TowerDatabase(activity);
                    TowerDatabase.importDatabase("localtow");
                    // Values are written in the table's column order mcc, mnc, lac, cid, lon, lat,
                    // range, so location2[1] (lon) comes before location2[0] (lat), and accuracy
                    // fills range. Failures are only printed, because the caller already has its
                    // result.
                    String sql = "insert into localtow values(" + mcc + "," + mnc + "," + lac + "," + ci + "," + location2[1] + "," + location2[0] + "," + accuracy + ");";
                    TowerDatabase.statement.executeUpdate(sql);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        thread.start();
        return location2;
    }

}
