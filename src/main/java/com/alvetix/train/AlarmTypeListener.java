/*
 * Handles the choice of an alarm type from a list dialog: it records the choice, closes that
 * dialog and opens a second dialog with a minutes slider and a "Set Alarm" button. The slider's
 * label listener and the button's listener both receive this object, and through it they read the
 * chosen type, the options and the owner.
 */
package com.alvetix.train;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

public class AlarmTypeListener implements DialogInterface.OnClickListener {
    public final oldoptscroll owner;
    /**
     * One-element array shared with the listeners made here; slot 0 holds the chosen option text.
     */
    public final String[] selected;
    public final String[] options;

    public AlarmTypeListener(oldoptscroll owner, String[] selected, String[] options) {
        this.owner = owner;
        this.selected = selected;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes options, so options must be in the same order as the items the list dialog
        // shows.
        this.selected[0] = this.options[which];
        dialog.dismiss();
        AlertDialog.Builder alert = new AlertDialog.Builder(owner.activity);
        View view = this.owner.getLayoutInflater().inflate(R.layout.alert, null);
        ((MaterialTextView) view.findViewById(R.id.alert)).setText("Set Alarm Time");
        alert.setCustomTitle(view);
        view = owner.activity.getLayoutInflater().inflate(R.layout.seekbar, null);
        Slider slider = (Slider) view.findViewById(R.id.seeks);
        MaterialTextView slv = (MaterialTextView) view.findViewById(R.id.tsl);
        slv.setText((int) slider.getValue() + " mins before " + selected[0]);
        slider.addOnChangeListener(new AlarmMinutesLabelListener(this, slv));
        alert.setView(view);
        alert.setPositiveButton("Set Alarm", new LocationAlarmListener(this, slider));
        alert.show();
    }
}
