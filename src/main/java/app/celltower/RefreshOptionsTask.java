/*
 * Refreshes the options of the owner's outer screen on whatever thread runs this task.
 */
package app.celltower;

import com.alvetix.train.oldoptscroll;

public class RefreshOptionsTask implements Runnable {

    public final com.alvetix.train.RefreshListener owner;

    public RefreshOptionsTask(com.alvetix.train.RefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        oldoptscroll.refreshOptions(owner.outer);
    }
}
