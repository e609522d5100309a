/*
 * Shows the alert used when the legacy cell lookup yields no GSM cell, as a Runnable that
 * readCellIdentity posts to the UI thread. It stores the dialog in CellTowerLocator.dialog,
 * replacing any earlier one, and keeps the activity and TelephonyManager that its Ok button needs.
 */
package app.celltower;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;

import app.helper.CryptoHelper;

public class NoLocationDialog implements Runnable{

    public final Activity activity;
    public final TelephonyManager telephony;

    public NoLocationDialog(Activity activity, TelephonyManager telephony){
        this.activity = activity;
        this.telephony = telephony;
    }

    /**
     * Must run on the UI thread, because it inflates views and shows a dialog.
     */
    @Override
    public void run() {
        CellTowerLocator.dialog = CryptoHelper.createDialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert, null);
        MaterialTextView tv = dialogView.findViewById(R.id.alert);
        tv.setText("\u26a0 Unable to fetch Cell Towers");
        tv.setTextColor(activity.getResources().getColor(android.R.color.white));
        dialogView.setBackgroundColor(activity.getResources().getColor(R.color.red));
        CellTowerLocator.dialog.setCustomTitle(dialogView);
        CellTowerLocator.dialog.setMessage("You need to turn on Location to use Cell Tower mode");
        CellTowerLocator.dialog.setCancelable(true);
        CellTowerLocator.dialog.setCanceledOnTouchOutside(true);
        // Ok closes both the clicked dialog and the shared one, then opens the location settings
        // only if getCellLocation still returns null.
        CellTowerLocator.dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                CellTowerLocator.dialog.cancel();
                CellTowerLocator.dialog.dismiss();
                CellLocation loc = telephony.getCellLocation();
                if (loc == null) {
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });
        CellTowerLocator.dialog.show();
        // Centering the message is best effort; the exception from a missing message view is
        // ignored.
        try {
            ((TextView) CellTowerLocator.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        } catch (Exception ignored) {
        }
    }
}
