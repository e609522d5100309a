package app.celltower;

import android.view.View;
import android.view.ViewGroup;

public class AddViewOnClick implements View.OnClickListener {

    public final ViewGroup parent;
    public final View child;

    /**
     * slot is not stored.
     */
    public AddViewOnClick(TooltipHolder.ViewSlot slot, ViewGroup parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public void onClick(View v) {
        // A second click with the same child throws IllegalStateException, because the child
        // already has a parent.
        parent.addView(child);
    }
}
