/*
 * Static tooltip state: one handler field shared by the whole process, plus the empty ViewSlot
 * type.
 */
package app.celltower;

import android.os.Handler;

/**
 * Shared state of the tooltip: the handler of the pending hide, replaced by each TooltipTask.
 */
public class TooltipHolder {
    public static Handler tooltipHandler;

    /**
     * Passed to AddViewOnClick, which does not keep it.
     */
    public static class ViewSlot {
    }
}
