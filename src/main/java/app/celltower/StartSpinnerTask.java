/*
 * Spins the screen's spinner view around its own centre, one full turn every 1.1 seconds at a
 * steady rate. It keeps turning until something clears the view's animation.
 */
package app.celltower;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.alvetix.train.optscroll;

public class StartSpinnerTask implements Runnable {

    public final optscroll screen;

    public StartSpinnerTask(optscroll screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Set the rotation animation
        RotateAnimation rotate = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1100);
        // With an infinite repeat the spinner never stops on its own.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        screen.spinner.startAnimation(rotate);
    }
}
