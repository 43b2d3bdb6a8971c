package com.belbelio.debugger.views.data;

import com.belbelio.debugger.util.SharedImages;

import org.eclipse.jface.action.Action;

/**
 * Link action.
 * When link is toggled the views content become linked to the front-end selection.
 */
public class LinkAction extends Action {
    /**
     * Page displayed with this menu
     */
    private DataPage mPage;

    public LinkAction(DataPage page) {
        // A check-box style action keeps its own toggle state, which run reads.
        super(LinkAction_LS.LINK_TITLE, AS_CHECK_BOX);
        setImageDescriptor(SharedImages.getImageDescriptor("IMG_ELCL_SYNCED"));
        mPage = page;
        setToolTipText(LinkAction_LS.LINK_TOOLTIP);
    }

    /**
     * Link or unlink data views to front-end
     */
    @Override
    public void run() {
        // When run from the UI, isChecked already holds the new toggle state.
        mPage.getController().setLinked(isChecked());
    }
}
