/*
 * A Runnable that attaches a prebuilt TrainAdapter to newtrainlist's trainListView, so a worker
 * thread can post it to the UI thread instead of touching the RecyclerView itself.
 */
package app.celltower;

import com.alvetix.train.newtrainlist;

/**
 * Sets the adapter on newtrainlist's list. Post it to the UI thread.
 */
public class SetAdapterRunnable implements Runnable {
    public final newtrainlist screen;
    public final TrainAdapter adapter;

    public SetAdapterRunnable(newtrainlist screen, TrainAdapter adapter) {
        this.screen = screen;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        screen.trainListView.setAdapter(adapter);
    }
}
