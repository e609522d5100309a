/*
 * Runs when "Set Alarm" is pressed in the slider dialog. It reads the chosen alarm type, the
 * options, the owner's activity, the slider's minutes and the shared values map, then only shows a
 * long toast saying the location alarm is not yet available.
 */
package com.alvetix.train;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import app.data.SharedValues;

import com.google.android.material.slider.Slider;

import java.util.HashMap;

public class LocationAlarmListener implements DialogInterface.OnClickListener {
    public final AlarmTypeListener parent;
    public final Slider slider;

    public LocationAlarmListener(AlarmTypeListener parent, Slider slider) {
        this.parent = parent;
        this.slider = slider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String alarmType = parent.selected[0];
        String[] options = parent.options;
        Activity activity = parent.owner.activity;
        float minutes = this.slider.getValue();
        HashMap<String, Object> ls = SharedValues.values;
        Toast.makeText(activity, "Location Alarm Feature will be available soon...", Toast.LENGTH_LONG).show();
    }
}
