/*
 * Runnable that passes the activity held by an optscroll.Refresher to optscroll.refreshHeader when
 * it runs.
 */
package app.celltower;

import com.alvetix.train.optscroll;

public class HeaderRefreshTask implements Runnable {
    public final optscroll.Refresher outer;

    public HeaderRefreshTask(optscroll.Refresher outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        optscroll.refreshHeader(outer.activity);
    }
}
