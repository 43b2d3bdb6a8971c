/*
 * Adds a Timestamps submenu to the events table's context menu and turns the chosen entries into
 * calls on the owning EventsPage. Each time the menu opens, prepareMenu reads the table selection,
 * the page's display mode and the controller's trace timestamps to decide which entries are
 * enabled. When an entry is chosen, the menu calls handleCommand with that entry's key, which is
 * matched against the same key strings used when the entries were created.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.MenuItem;

public class EventsContextMenuContributor implements ContextMenuContributor {

    /**
     * These command keys are given to the context menu when the entries are created and compared
     * again in handleCommand, so a key changed in only one place leaves its entry doing nothing.
     */
    private String SYNC_TIMESTAMPS_KEY                = "SYNC_TIMESTAMPS";
    private String SET_TIMESTAMP_ORIGIN_KEY           = "SET_TIMESTAMP_ORIGIN";
    private String CLEAR_TIMESTAMP_ORIGIN_KEY         = "CLEAR_TIMESTAMP_ORIGIN";

    /**
     * The cascade and its inner separator are named by this key, so the items land inside the
     * submenu.
     */
    private String TIMESTAMPS_MENU_KEY                = "TIMESTAMPS";
    private String TIMESTAMP_FORMAT_SECONDS_KEY       = "TIMESTAMP_FORMAT_SECONDS";
    private String TIMESTAMP_FORMAT_TICKS_KEY         = "TIMESTAMP_FORMAT_TICKS";

    private final EventsPage mPage;

    public EventsContextMenuContributor(EventsPage page) {
        mPage = page;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor#prepareMenu(
     *     com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu)
     */
    @Override
    public void prepareMenu(ContextMenu cm) {
        IStructuredSelection selection = mPage.getTable().getSelection();

        cm.createSeparator();
        cm.createCascadeMenu(EventsContextMenuContributor_LS.TIMESTAMPS_MENU_TEXT,
                             TIMESTAMPS_MENU_KEY,
                             true);
        // Sync and set-origin are enabled only when exactly one row is selected; with zero or
        // several rows they stay disabled.
        cm.createCascadeMenuItem(this,
                                 TIMESTAMPS_MENU_KEY,
                                 EventsContextMenuContributor_LS.SYNC_TIMESTAMPS_TEXT,
                                 SYNC_TIMESTAMPS_KEY,
                                 selection.size() == 1);
        cm.createCascadeMenuItem(this,
                                 TIMESTAMPS_MENU_KEY,
                                 EventsContextMenuContributor_LS.SET_TIMESTAMP_ORIGIN_TEXT,
                                 SET_TIMESTAMP_ORIGIN_KEY,
                                 selection.size() == 1 );
        // Clearing the origin does not depend on the selection and is always enabled.
        cm.createCascadeMenuItem(this,
                                 TIMESTAMPS_MENU_KEY,
                                 EventsContextMenuContributor_LS.CLEAR_TIMESTAMP_ORIGIN_TEXT,
                                 CLEAR_TIMESTAMP_ORIGIN_KEY,
                                 true );

        boolean secondsMode = mPage.isTimestampInSeconds();

        cm.createSeparator(TIMESTAMPS_MENU_KEY);
        // The last flag of the two format items is true for exactly one of them: ticks when
        // secondsMode is false, seconds when it is true.
        cm.createCascadeMenuItem(this,
                                 TIMESTAMPS_MENU_KEY,
                                 EventsContextMenuContributor_LS.TIMESTAMP_FORMAT_TICKS_TEXT,
                                 TIMESTAMP_FORMAT_TICKS_KEY,
                                 true,
                                 !secondsMode);

        ConnectionController controller = mPage.getController();
        // Seconds are offered only when a controller exists and its trace timestamps report a
        // clock frequency; ticks stay enabled in every case.
        boolean hasClockFreqency = (controller == null ? false : controller.getTraceTimestamps().hasClockFrequency());

        cm.createCascadeMenuItem(this,
                                 TIMESTAMPS_MENU_KEY,
                                 EventsContextMenuContributor_LS.TIMESTAMP_FORMAT_SECONDS_TEXT,
                                 TIMESTAMP_FORMAT_SECONDS_KEY,
                                 hasClockFreqency,
                                 secondsMode);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor#handleCommand(
     *     com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu,
     *     org.eclipse.swt.widgets.MenuItem,
     *     java.lang.String,
     *     java.lang.String)
     */
    @Override
    public void handleCommand(ContextMenu cm,
                              MenuItem menuItem,
                              String menuID,
                              String commandID) {

        // Dispatch uses commandID alone, and a command that matches no key is ignored. The format
        // entries only set the page's seconds flag, which prepareMenu reads back the next time the
        // menu opens.
        if (SYNC_TIMESTAMPS_KEY.equals(commandID)) {
            mPage.syncTimestamps();
        } else if (SET_TIMESTAMP_ORIGIN_KEY.equals(commandID)) {
            mPage.setOrigin();
        } else if (CLEAR_TIMESTAMP_ORIGIN_KEY.equals(commandID)) {
            mPage.clearOrigin();
        } else if (TIMESTAMP_FORMAT_TICKS_KEY.equals(commandID)) {
            mPage.setTimestampInSeconds(false);
        } else if (TIMESTAMP_FORMAT_SECONDS_KEY.equals(commandID)) {
            mPage.setTimestampInSeconds(true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor#cleanup(
     *     com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu)
     */
    @Override
    public void cleanup(ContextMenu cm) {

    }

    /**
     * Returns a fixed priority of 1 to the context menu framework.
     */
    public int getPriority() {

        return 1;
    }
}
