package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.codeCoverage.CodeCoveragePage;
import com.belbelio.debugger.views.codeCoverage.CodeCoverageView;

class CodeCoverageViewTest
{
    @Test
    void opensAPageForTheConnectionThatFreezes() throws Exception
    {
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("V21", "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        PageBookView view = ui(() -> (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(CodeCoverageView.ID));
        assertTrue(LiveConnection.await(() -> ui(() -> view.getCurrentPage() instanceof CodeCoveragePage
                && ((CodeCoveragePage) view.getCurrentPage()).getController() == connection)));
        CodeCoveragePage page = ui(() -> (CodeCoveragePage) view.getCurrentPage());
        IMenuManager menu = page.getSite().getActionBars().getMenuManager();
        Trace.action(menu, "Refresh");
        Trace.run(menu, "Freeze Data");
        assertTrue(page.isFrozen());
        Trace.run(menu, "Freeze Data");
        assertFalse(page.isFrozen());
    }
}
