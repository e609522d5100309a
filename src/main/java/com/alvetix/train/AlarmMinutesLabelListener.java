/*
 * Keeps a slider's label in step with its value. Each change writes the value cut to whole minutes
 * plus the alarm type in the parent's selected[0], so 12.7 shows as "12 mins before " followed by
 * that type.
 */
package com.alvetix.train;

import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

public class AlarmMinutesLabelListener implements Slider.OnChangeListener {
    public final AlarmTypeListener parent;
    public final MaterialTextView minutesLabel;

    public AlarmMinutesLabelListener(AlarmTypeListener parent, MaterialTextView minutesLabel) {
        this.parent = parent;
        this.minutesLabel = minutesLabel;
    }

    @Override
    public void onValueChange(Slider slider, float val, boolean fromUser) {
        this.minutesLabel.setText((int) val + " mins before " + this.parent.selected[0]);
    }
}
