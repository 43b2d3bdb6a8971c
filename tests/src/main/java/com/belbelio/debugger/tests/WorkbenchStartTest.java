/*
 * Checks that the running workbench opens its active window in the debugger's perspective.
 */
package com.belbelio.debugger.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.plugin.DebugPerspectiveFactory;

class WorkbenchStartTest
{
    @Test
    void workbenchOpensInTheDebugPerspective()
    {
        AtomicReference<String> perspective = new AtomicReference<String>();
        // The page belongs to the UI thread, so the id is read inside syncExec and passed out
        // through the AtomicReference for the assertion.
        Display.getDefault().syncExec(() -> perspective.set(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().getPerspective().getId()));

        assertEquals(DebugPerspectiveFactory.ID, perspective.get());
    }
}
