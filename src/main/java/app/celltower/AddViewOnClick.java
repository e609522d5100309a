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
        // The child is added once; a later click finds it already in place.
        if (child.getParent() == null) {
            parent.addView(child);
        }
    }
}
