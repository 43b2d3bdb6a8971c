/*
 * Lists the three trace page layouts in the order ViewLayoutAction cycles them. NAV and TRACE
 * maximize one panel in the page's splitter and focus it. BOTH clears the maximized control to
 * show both and focuses the page, and each display name comes from ViewLayoutChoice_LS.
 */
package com.belbelio.debugger.views.trace;

public enum ViewLayoutChoice
{
    NAV
    {
        @Override
        public void  commit(TracePage owner) { TraceNavPanel panel = owner.getNavPanel(); owner.getSplitter().setMaximizedControl(panel); panel.setFocus(); }
        @Override
        public String toString() { return ViewLayoutChoice_LS.toString(this); }
    },
    
    TRACE
    {
        @Override
        public void  commit(TracePage owner) { TracePanel panel = owner.getTracePanel(); owner.getSplitter().setMaximizedControl(panel); panel.setFocus(); }
        @Override
        public String toString() { return ViewLayoutChoice_LS.toString(this); }
    },
    
    BOTH
    {
        @Override
        public void  commit(TracePage owner) { owner.getSplitter().setMaximizedControl(null); owner.setFocus(); }
        @Override
        public String toString() { return ViewLayoutChoice_LS.toString(this); }
    };
    
    
    public abstract void commit(TracePage owner);
}
