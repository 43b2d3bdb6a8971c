/*
 * Opens the Modules view on a live connection and checks the row of the loaded image target.elf.
 * It must be marked Loaded, and its host file must be the image path LiveConnection holds; the row
 * lookup and the cell text come from DataViews.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.debugger.views.modules.ModulesColumns;
import com.belbelio.debugger.views.modules.ModulesPage;
import com.belbelio.debugger.views.modules.ModulesView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** V13: the loaded image, its symbols loaded, its host file. */
class ModulesViewTest
{
    @Test
    void listsTheLoadedImage() throws Exception
    {
        ConnectionController connection = connect("V13");
        OutlinePanel panel = outline(page(ModulesView.ID, ModulesPage.class, connection).getControl());
        Row image = row(panel, "target.elf");
        assertEquals("Loaded", text(panel, image, ModulesColumns.LOADED));
        assertEquals(LiveConnection.IMAGE, text(panel, image, ModulesColumns.HOSTFILE));
    }
}
