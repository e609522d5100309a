/*
 * Each click starts a new background thread that refreshes the options of the owner's outer
 * screen, keeping that work off the UI thread.
 */
package app.celltower;

import android.view.View;

import com.alvetix.train.oldoptscroll;

public class RefreshOnClick implements View.OnClickListener {

    public final com.alvetix.train.RefreshListener owner;

    public RefreshOnClick(com.alvetix.train.RefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                oldoptscroll.refreshOptions(owner.outer);
            }
        }).start();
    }
}
