/*
 * Builds the right-click menu for a data table outline and carries out the chosen entry.
 * prepareMenu runs first. It stores the clicked Outline's model in mModel and adds Copy and Select
 * All. When rows are selected and the controller is not frozen, it also adds one entry per linked
 * field and one per table that links back to this table. Each entry's command ID is either a fixed
 * ID or a prefix plus a field or table ID. handleCommand decodes that ID and reads the selection
 * from mModel, so it depends on the preceding prepareMenu call.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;

public class MenuContributor implements ContextMenuContributor
{
    private static final String SELECT_ALL_ID = "Select All";
    private static final String COPY_ID = "Copy";
    /**
     * Neither prefix starts the other, so the startsWith checks in handleCommand cannot mistake a
     * linked entry for a reverse-linked one.
     */
    private static final String LINKED_FIELD_PREFIX = "linked.";
    private static final String REVERSE_LINKED_TABLE_PREFIX = "reverselinked.";
    private TablePanel mPanel;
    private DataController mController;
    private IDataModelTable mTable;

    /**
     * Model of the outline that was right-clicked; reset on each prepareMenu and left null when
     * the click was not on an Outline.
     */
    private OutlineModel mModel;

    public MenuContributor(final TablePanel outline_, final DataController controller_, final IDataModelTable table_)
    {
        mPanel = outline_;
        mController = controller_;
        mTable = table_;
    }

    public int getPriority()
    {
        return 0;
    }

    @Override
    public void prepareMenu(final ContextMenu cm_)
    {
        // Clear the previous menu's model so an old selection is not reused.
        mModel = null;
        Control clickControl = cm_.getClickControl();

        if (clickControl instanceof Outline)
        {

            Outline outline = (Outline) clickControl;
            mModel = outline.getModel();

            List<Row> selectedRows = mModel.getSelectionAsList();

            boolean anySelected = !selectedRows.isEmpty();
            // Select All is enabled only while some row is unselected; with an empty model both
            // counts are 0, so it is disabled.
            boolean allSelected = selectedRows.size() == mModel.getRowCount();

            Image copy = SharedImages.getImage("IMG_TOOL_COPY");
            cm_.createMenuItem(this, MenuContributor_LS.MENU_COPY, copy, COPY_ID, anySelected).setAccelerator(SWT.MOD1 | 'C');
            cm_.createSeparator();

            cm_.createMenuItem(this, MenuContributor_LS.MENU_SELECT_ALL, SELECT_ALL_ID, !allSelected).setAccelerator(SWT.CTRL | 'A');

            String tableId = mTable.getID();


            // Navigation entries need a selection to act on and are withheld while the controller
            // is frozen.
            if (anySelected && !mController.isFrozen())
            {
                // The separator is added only before the first entry of each group, so a group
                // with no entries leaves no separator.
                boolean needsSeperator = true;

                IDataModel dataModel = mController.getDataModel();
                Iterator<IDataModelField> ff = mTable.getFields().iterator();

                /* Linked Fields */

                while (ff.hasNext())
                {
                    IDataModelField field = ff.next();
                    String linkedTable = field.getLinkedTableID();
                    // Only fields whose linked table resolves in the data model get an entry; a
                    // link to an unknown table ID is skipped.
                    if (linkedTable != null)
                    {
                        IDataModelTable table = dataModel.getTable(linkedTable);
                        if (table != null)
                        {
                            if (needsSeperator)
                            {
                                cm_.createSeparator();
                                needsSeperator = false;
                            }
                            // Example: a field with ID "owner" gives the command ID
                            // "linked.owner", which handleCommand maps back to that field.
                            cm_.createMenuItem(this, MessageFormat.format(MenuContributor_LS.MENU_LINKED_TABLE, field.getTitle(), table.getTitle()), LINKED_FIELD_PREFIX
                                            + field.getID(), true);
                        }
                    }
                }

                /* Reverse Linked Fields */

                needsSeperator = true;

                // Scans every table in the data model, including the current one, for a field
                // whose linked table ID equals this table's ID.
                FILTER_TABLE:
                for (IDataModelTable table : dataModel.getTables())
                {
                    for (IDataModelField field : table.getFields())
                    {
                        // tableId is the receiver, so a field with no linked table simply fails
                        // the test.
                        if (tableId.equals(field.getLinkedTableID()))
                        {
                            if (needsSeperator)
                            {
                                cm_.createSeparator();
                                needsSeperator = false;
                            }
                            cm_.createMenuItem(this, MessageFormat.format(MenuContributor_LS.MENU_REVERSED_LINKED_TABLE, table.getTitle()), REVERSE_LINKED_TABLE_PREFIX + table.getID(),
                                            true);
                            // After the first matching field the loop moves on to the next table,
                            // so a table with several fields linking here still gets one entry.
                            continue FILTER_TABLE;
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the command ID built in prepareMenu; IDs that match none of the branches are
     * ignored.
     */
    @Override
    public void handleCommand(final ContextMenu cm_, final MenuItem menuItem_, final String menuID_, final String commandID_)
    {
        if (commandID_.equals(SELECT_ALL_ID))
        {
            mPanel.selectAll();
        }
        else if (commandID_.equals(COPY_ID))
        {
            mPanel.copyToClipboard();
        }
        else if (commandID_.startsWith(REVERSE_LINKED_TABLE_PREFIX))
        {
            // Strip the prefix to get the table ID; for example, "reverselinked.orders" gives
            // "orders".
            String table = commandID_.substring(REVERSE_LINKED_TABLE_PREFIX.length());
            List<Row> selectedRows = mModel.getSelectionAsList();
            mController.showRelatedRecords(table, selectedRows, true);
        }
        else if (commandID_.startsWith(LINKED_FIELD_PREFIX))
        {
            String sField = commandID_.substring(LINKED_FIELD_PREFIX.length());

            if (sField != null)
            {
                // Look up the field of this contributor's table whose ID was encoded in the
                // command; if none matches, nothing happens.
                Iterator<IDataModelField> ff = mTable.getFields().iterator();

                while (ff.hasNext())
                {
                    IDataModelField field = ff.next();
                    if (sField.equals(field.getID()))
                    {
                        List<Row> selectedRows = mModel.getSelectionAsList();
                        mController.showLinkedRecords(field, selectedRows, true);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Passes cleanup on to each selected row that is itself a ContextMenuContributor, reading the
     * selection from the panel's outline rather than from mModel.
     */
    @Override
    public void cleanup(final ContextMenu cm_)
    {

        OutlineModel model = mPanel.getOutline().getModel();

        if (model != null)
        {
            List<Row> rows = model.getSelectionAsList();
            if (rows != null)
            {
                for (Row row : rows)
                {
                    if (row instanceof ContextMenuContributor)
                    {
                        ContextMenuContributor cmc = (ContextMenuContributor) row;
                        cmc.cleanup(cm_);
                    }
                }
            }
        }
    }
}
