/*
 * Clears the screen's spinner animation, ending the endless rotation.
 */
package app.celltower;

import com.alvetix.train.optscroll;

public class StopSpinnerTask implements Runnable {

    public final optscroll screen;

    public StopSpinnerTask(optscroll screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.spinner.clearAnimation();
    }
}
