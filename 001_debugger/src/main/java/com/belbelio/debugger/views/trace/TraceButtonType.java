package com.belbelio.debugger.views.trace;

/**
 * The set of supported button actions that are supported
 * for paging the trace timeline
 *
 * Each enumerated constant can also return a title and a filename
 * to be displayed to user
 *  HOME means 'go to begin' [of the trace],
 *  PAGE_FORWARD means 'go forward' [towards the end of the trace]
 *  PAGE_BACK means 'go backward' [towards the begin of trace]
 *  END means 'go to the end' [of the trace]
 *
 */
public enum TraceButtonType
{
    /** navigate to the trace start */
    HOME {
        @Override
        public String getImageName() {
            // Only a basename. The caller resolves it to an actual image.
            return "TraceHome.png";
        }

        @Override
        public String getTooltipText() {
            return TraceButtonType_LS.HOME_TOOLTIP;
        }
    }
    ,
    /** go a page backward */
    PAGE_BACK {
        @Override
        public String getImageName() {
            return "PageBack.png";
        }

        @Override
        public String getTooltipText() {
            return TraceButtonType_LS.PAGE_BACK_TOOLTIP;
        }
    }
    ,
    /** go a page forward */
    PAGE_FORWARD {
        @Override
        public String getImageName() {
            return "PageForward.png";
        }

        @Override
        public String getTooltipText() {
            return TraceButtonType_LS.PAGE_FORWARD_TOOLTIP;
        }
    }
    ,
    /** navigate to the trace end */
    END {
        @Override
        public String getImageName() {
            return "TraceEnd.png";
        }

        @Override
        public String getTooltipText() {
            return TraceButtonType_LS.END_TOOLTIP;
        }
    }
    /**
     * Declaration order HOME, PAGE_BACK, PAGE_FORWARD, END fixes ordinal() and values(). A new
     * constant must implement both abstract methods. It also needs its own case in
     * TraceButtonType_LS.toString, or its title is the bare enum name.
     */
    ;

    /**
     * Returns a displayable title of this enumerated item
     * @return a displayable title
     */
    public String getTitle()
    {
        // Title and tooltip use different keys, e.g. "HOME" and "HOME_TOOLTIP".
        return TraceButtonType_LS.toString(this);
    }

    /**
     * Returns a tooltip text to be displayed with this item
     * @return a tooltip text
     */
    public abstract String getTooltipText();

    /**
     * Returns a filename (just a basename)
     * of a graphical image to be displayed with this item
     * @return a filename
     */
    public abstract String getImageName();

}
