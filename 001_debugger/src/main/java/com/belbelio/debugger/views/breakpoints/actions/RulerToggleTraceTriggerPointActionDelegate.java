/*
 * Supplies the trace trigger point type to the shared tracepoint ruler action, which uses it for
 * its title and toggle.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.UXPointObject;

public class RulerToggleTraceTriggerPointActionDelegate extends RulerToggleTracepointActionDelegate {

    @Override
    UXPointObject.Type getType() {
        return UXPointObject.Type.TRACE_TRIGGER_POINT;
    }
}
