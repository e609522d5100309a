/*
 * Shows a message as a tooltip along with its mark image, then hides both after 2.5 seconds. The
 * handler for the delayed hide is kept in TooltipHolder.tooltipHandler, which every tooltip
 * shares, so showing a new tooltip cancels the pending hide of the one before it.
 */
package app.celltower;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textview.MaterialTextView;
import com.alvetix.train.R;

public class TooltipTask implements Runnable {

    public final Activity activity;
    public final String message;
    public final boolean errorStyle;

    public TooltipTask(Activity activity, String message, boolean errorStyle) {
        this.activity = activity;
        this.message = message;
        this.errorStyle = errorStyle;
    }

    @Override
    public void run() {
        MaterialTextView tooltip = activity.findViewById(R.id.tooltip_container);
        ImageView markimg = activity.findViewById(R.id.mark);
        tooltip.setVisibility(View.VISIBLE);
        markimg.setVisibility(View.VISIBLE);
        // The message is read as HTML, so tags in it become formatting.
        tooltip.setText(Html.fromHtml(message));
        ViewCompat.setElevation(tooltip, 5000);

        int errorcolor = Color.parseColor("#e32636");

        // An error gets the red background, any other message the layout's blue.
        tooltip.setBackgroundColor(errorStyle ? errorcolor : activity.getResources().getColor(R.color.oblue));

        if (TooltipHolder.tooltipHandler != null) {
            // Without this, an earlier tooltip's timer could hide the new message before its 2.5
            // seconds are up.
            TooltipHolder.tooltipHandler.removeCallbacksAndMessages(null);
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        TooltipHolder.tooltipHandler = new Handler();
        TooltipHolder.tooltipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tooltip.setText("");
                tooltip.setVisibility(View.GONE);
                markimg.setVisibility(View.GONE);
            }
        }, 2500);
    }
}
