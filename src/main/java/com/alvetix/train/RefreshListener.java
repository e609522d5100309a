/*
 * Waits for the first layout pass of oldoptscroll's list and removes itself so it fires only once,
 * then starts a RefreshOptionsTask on a new thread, keeping the location lookup off the UI thread.
 */
package com.alvetix.train;

import android.view.ViewTreeObserver;

import app.celltower.RefreshOptionsTask;

/**
 * Refreshes oldoptscroll's expected times once its list is laid out.
 */
public class RefreshListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final oldoptscroll outer;

    public RefreshListener(oldoptscroll outer) {
        this.outer = outer;
    }

    @Override
    public void onGlobalLayout() {
        outer.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        new Thread(new RefreshOptionsTask(this)).start();
    }
}
