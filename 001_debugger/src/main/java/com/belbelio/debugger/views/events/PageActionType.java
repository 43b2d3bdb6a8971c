/*
 * Lists the four paging actions of the events view, each supplying its toolbar image file name and
 * its localized tooltip.
 */
package com.belbelio.debugger.views.events;

public enum PageActionType {
    HOME {
		@Override
        public String getImageName() 
        {
			return "TraceHome.png"; //$NON-NLS-1$
        }
    
        public String getTooltipText()
        {
            return PageActionType_LS.HOME_TOOLTIP;
        }
	},
	PAGE_BACK {
		@Override
        public String getImageName() 
        {
			return "PageBack.png"; //$NON-NLS-1$
        }
    
        public String getTooltipText()
        {
            return PageActionType_LS.PAGE_BACK_TOOLTIP;
        }
	},
	PAGE_FORWARD {
		@Override
		public String getImageName() 
        {
			return "PageForward.png"; //$NON-NLS-1$
        }
    
        public String getTooltipText()
        {
            return PageActionType_LS.PAGE_FORWARD_TOOLTIP;
        }
	},
	END {
		@Override
		public String getImageName() 
        {
			return "TraceEnd.png"; //$NON-NLS-1$
        }
    
        public String getTooltipText()
        {
            return PageActionType_LS.END_TOOLTIP;
        }
	};

    public String getTitle()
    {
        // The title comes from PageActionType_LS.toString for this constant; tooltips are
        // per-constant fields of that same class.
        return PageActionType_LS.toString(this);
    }
    
    /**
     * Each constant must supply both tooltip text and an image name.
     */
    public abstract String getTooltipText();
	public abstract String getImageName();
}
