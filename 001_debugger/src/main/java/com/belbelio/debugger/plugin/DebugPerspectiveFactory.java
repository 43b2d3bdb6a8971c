/*
 * Builds the starting layout of the debug perspective when the workbench asks this factory for it.
 * createInitialLayout places four view folders around the editor area. Each folder is positioned
 * against the editor area or a folder created before it, so the creation order matters. It then
 * registers Show View shortcuts, three action sets, a new-wizard shortcut and a perspective
 * shortcut. The two private helpers add each view together with a "viewId:*" placeholder, so extra
 * instances of a view (those with a secondary id) open in the same folder as the first.
 */
package com.belbelio.debugger.plugin;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DebugPerspectiveFactory implements IPerspectiveFactory
{
    public static final String ID = "com.belbelio.debugger.ux.debugPerspective";

    /**
     * Folder ids. Later folders are placed relative to TOP_LEFT, TOP_MIDDLE and EDITOR_RIGHT, so
     * each of those folders must exist before any folder that refers to it.
     */
    private static final String TOP_LEFT = "top.left";
    private static final String TOP_RIGHT = "top.right";
    private static final String TOP_MIDDLE = "top.middle";

    private static final String BOTTOM_RIGHT = "bottom.right";

    private static final String EDITOR_RIGHT = "editor.right";

    private static final String ERROR_VIEW = "org.eclipse.pde.runtime.LogView";

    private static final String DEBUG_ACTIONSET = "com.belbelio.debugger.ux.actionSet";

    private static final String CDT_PERSPECTIVE = "org.eclipse.cdt.ui.CPerspective";

    private static final String NEW_DS5_SCRIPT_WIZARD = "com.belbelio.debugger.wizards.newScriptWizard";

    private static final String DS5_BREAKPOINT_ACTIONS = "com.belbelio.debugger.ux.breakpointActionSet";

    private static final String DEBUG_LAUNCH_ACTION_SET = "com.belbelio.debugger.launchActionSet";

    private static final String RSE_SYSTEM_VIEW = "org.eclipse.rse.ui.view.systemView";
    private static final String RSE_TERMINALS = "org.eclipse.rse.terminals.ui.view.TerminalView";
    private static final String RSE_SHELLS = "org.eclipse.rse.shells.ui.view.commandsView";

    private static String RESOURCE_VIEW = "org.eclipse.ui.views.ResourceNavigator";

    public DebugPerspectiveFactory()
    {
    }

    public void createInitialLayout(IPageLayout layout)
    {
        // The ratio divides the reference part's space. For a TOP split, the new folder above gets
        // 35% of the height and the editor area keeps 65%.
        IFolderLayout sourceNav = layout.createFolder(TOP_LEFT, IPageLayout.TOP, 0.35f, IPageLayout.ID_EDITOR_AREA);
        sourceNav.addView("debugger.view.ControlView");
        sourceNav.addView("org.eclipse.ui.navigator.ProjectExplorer");
        sourceNav.addView(RSE_SYSTEM_VIEW);
        // Only a placeholder is added here, so the resource navigator starts closed but opens in
        // this folder if the user shows it later.
        sourceNav.addPlaceholder(RESOURCE_VIEW);

        // For a RIGHT split the reference part keeps the left share. TOP_LEFT keeps 30% of the top
        // width and this folder gets the other 70%.
        IFolderLayout comms = layout.createFolder(TOP_MIDDLE, IPageLayout.RIGHT, 0.30f, TOP_LEFT);
        addViewAndPlaceholder(comms, "debugger.view.DebugConsoleView");
        addViewAndPlaceholder(comms, "debugger.view.HistoryView");
        addViewAndPlaceholder(comms, "debugger.view.ScriptsView");
        // Passing true also reserves the primary instance with a plain placeholder, so these
        // terminal and shell views start closed, unlike the views added above.
        addWildcardPlaceholder(comms, RSE_TERMINALS, true);
        addWildcardPlaceholder(comms, RSE_SHELLS, true);

        // TOP_MIDDLE keeps 57% of its 70%, about 40% of the width, leaving about 30% for this
        // folder.
        IFolderLayout controls = layout.createFolder(TOP_RIGHT, IPageLayout.RIGHT, 0.57f, TOP_MIDDLE);
        addViewAndPlaceholder(controls, "debugger.view.VariableTreeView");
        addViewAndPlaceholder(controls, "debugger.view.BreakpointView");
        addViewAndPlaceholder(controls, "debugger.view.NewRegisterView");
        addViewAndPlaceholder(controls, "debugger.view.ExpressionsView");
        addViewAndPlaceholder(controls, "debugger.view.symbols.FunctionsView");
        addWildcardPlaceholder(controls, "debugger.view.DataView", true);

        // The editor area keeps 70% of its width, and this folder takes the right-hand 30%.
        IFolderLayout debug_editors = layout.createFolder(EDITOR_RIGHT, IPageLayout.RIGHT, 0.7f, IPageLayout.ID_EDITOR_AREA);
        addViewAndPlaceholder(debug_editors, "debugger.view.DisassemblyView");
        addViewAndPlaceholder(debug_editors, "debugger.view.MemoryView");
        addWildcardPlaceholder(debug_editors, "debugger.view.ScreenView", true);
        addWildcardPlaceholder(debug_editors, "debugger.view.TargetView", true);
        addWildcardPlaceholder(debug_editors, "debugger.view.TraceView", true);
        addViewAndPlaceholder(debug_editors, "debugger.view.ModulesView");
        addViewAndPlaceholder(debug_editors, "debugger.view.EventsView");
        addViewAndPlaceholder(debug_editors, "org.eclipse.ui.views.ContentOutline");

        // Debugging information views
        IFolderLayout bottom = layout.createFolder(BOTTOM_RIGHT, IPageLayout.BOTTOM, 0.6f, EDITOR_RIGHT);
        // EDITOR_RIGHT keeps the upper 60% of its height, and this folder takes the lower 40%.
        addViewAndPlaceholder(bottom, "debugger.view.SemihostingConsoleView");
        addViewAndPlaceholder(bottom, "debugger.view.TargetConsoleView");
        // The progress view gets a plain placeholder with no wildcard, so only its primary
        // instance is placed here.
        bottom.addPlaceholder("org.eclipse.ui.views.ProgressView");
        addViewAndPlaceholder(bottom, ERROR_VIEW);

        // Show View shortcuts only list these ids in the Show View menu while this perspective is
        // active. Where a view opens is decided by the folders and placeholders above.
        layout.addShowViewShortcut("debugger.view.ControlView");
        layout.addShowViewShortcut("debugger.view.VariableTreeView");
        layout.addShowViewShortcut("debugger.view.NewRegisterView");
        layout.addShowViewShortcut("debugger.view.MemoryView");
        layout.addShowViewShortcut("debugger.view.ModulesView");
        layout.addShowViewShortcut("debugger.view.ScreenView");

        layout.addShowViewShortcut("debugger.view.BreakpointView");
        layout.addShowViewShortcut("debugger.view.DebugConsoleView");

        layout.addShowViewShortcut("debugger.view.SemihostingConsoleView");
        layout.addShowViewShortcut("debugger.view.TargetConsoleView");

        layout.addShowViewShortcut("debugger.view.DisassemblyView");
        layout.addShowViewShortcut("debugger.view.ScriptsView");
        layout.addShowViewShortcut("debugger.view.HistoryView");
        layout.addShowViewShortcut("debugger.view.ExpressionsView");
        layout.addShowViewShortcut("debugger.view.TargetView");
        layout.addShowViewShortcut("debugger.view.TraceView");
        layout.addShowViewShortcut("debugger.view.symbols.FunctionsView");
        layout.addShowViewShortcut("debugger.view.EventsView");
        layout.addShowViewShortcut("debugger.view.DataView");

        layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
        layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");
        layout.addShowViewShortcut(RESOURCE_VIEW);

        layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer");
        layout.addShowViewShortcut(ERROR_VIEW);

        layout.addActionSet(DEBUG_ACTIONSET);
        layout.addActionSet(DEBUG_LAUNCH_ACTION_SET);
        layout.addActionSet(DS5_BREAKPOINT_ACTIONS);

        layout.addNewWizardShortcut(NEW_DS5_SCRIPT_WIZARD);

        // The editor area is the anchor of the top-left and editor-right folders, and it is kept
        // visible so source editors appear beside the debug views.
        layout.setEditorAreaVisible(true);

        // Offer the C/C++ perspective as a perspective shortcut
        layout.addPerspectiveShortcut(CDT_PERSPECTIVE);
    }

    /**
     * The view is opened now, so only the wildcard placeholder is needed to catch later instances
     * such as "debugger.view.MemoryView:2".
     */
    private void addViewAndPlaceholder(IFolderLayout folder, String viewID)
    {
        folder.addView(viewID);
        addWildcardPlaceholder(folder, viewID, false /* view will already be open */);
    }

    /**
     * When add_view is true, a plain placeholder reserves the primary instance without opening it.
     * The ":*" placeholder is added in every case.
     */
    private void addWildcardPlaceholder(IFolderLayout folder, String viewID, boolean add_view)
    {
        if (add_view)
            folder.addPlaceholder(viewID);
        folder.addPlaceholder(viewID + ":*");
    }
}
