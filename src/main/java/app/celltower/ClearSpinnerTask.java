/*
 * Stops whatever animation is running on the screen's spinner view, for use as a Runnable.
 */
package app.celltower;

import com.alvetix.train.optscroll;

public class ClearSpinnerTask implements Runnable {

    public final optscroll screen;

    public ClearSpinnerTask(optscroll screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.spinner.clearAnimation();
    }
}
