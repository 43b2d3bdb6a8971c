/*
 * Builds and answers the right-click menu of an outline table in the debugger views. prepareMenu
 * reads the clicked Outline's selection and sets a series of flags from the types of the selected
 * rows: formattable rows, value-tree nodes, modules, sections and functions. From those flags it
 * adds clipboard, navigation, breakpoint, watchpoint, filter and data-format items, each tagged
 * with a string command ID. handleCommand branches on that ID and reads the selection again,
 * rather than reusing the flags. Rows that are themselves ContextMenuContributors receive
 * prepareMenu, any command ID not matched here, and cleanup. The only state kept is the owning
 * OutlinePanel, which supplies editability, the frozen and pastable state, the page and the
 * debugger controller.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.IRegister;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXModule;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.ElementGroupNode;
import com.belbelio.debugger.model.SortedValueGroupNode;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueNode;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.ShowInSource;
import com.belbelio.debugger.source.ShowInSource_LS;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;
import com.belbelio.debugger.views.breakpoints.UXWatchpoint;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.ViewUtils;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.debugger.views.expressions.ExpressionsPage;
import com.belbelio.debugger.views.expressions.ExpressionsView;
import com.belbelio.debugger.views.memory.MemoryView;
import com.belbelio.debugger.views.modules.ModuleRow;
import com.belbelio.debugger.views.modules.SectionRow;
import com.belbelio.debugger.views.register.RegisterPanel;
import com.belbelio.debugger.views.register.RegisterView;
import com.belbelio.debugger.views.symbols.functions.FunctionRow;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;
import com.belbelio.eclipse.toolkit.widget.browser.FileBrowser;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;

/**
 * DataFormatterContributor is an implementation of the ContextMenuContributor interface for
 * the Outline panel.
 */
public class DataFormatterContributor implements ContextMenuContributor {
    // Menu items.
    private static final String SHOW_IN_REGISTERS = "SHOW_IN_REGISTERS";
    /**
     * Command IDs attached to menu items. handleCommand compares commandID against these with
     * equals, so every ID this contributor creates must be distinct; the visible labels come from
     * DataFormatterContributor_LS instead.
     */
    private static final String SHOW_IN_MEMORY = "SHOW_IN_MEMORY";
    private static final String SHOW_IN_SOURCE = "SHOW_IN_SOURCE";
    private static final String SHOW_DEREFERENCE_IN_MEMORY = "SHOW_DEREFERENCE_IN_MEMORY";
    private static final String SHOW_IN_DISASSEMBLY = "SHOW_IN_DISASSEMBLY";
    private static final String SHOW_DEREFERENCE_IN_DISASSEMBLY = "SHOW_DEREFERENCE_IN_DISASSEMBLY";
    private static final String FILTER = "FILTER";

    /**
     * Clipboard and selection IDs. These read like words, but like the rest they are only matched
     * as IDs in handleCommand and are never shown to the user.
     */
    private static final String SELECT_ALL = "Select All";
    private static final String DELETE = "Delete";
    private static final String PASTE = "Paste";
    private static final String COPY = "Copy";
    private static final String CUT = "Cut";

    // Watchpoint items.
    private static final String TOGGLE_WATCHPOINT = "TOGGLE_WATCHPOINT";
    /**
     * Watchpoint IDs. prepareMenu adds them only while a single value node is selected, and
     * handleCommand applies them to every VTNodeRow in the selection.
     */
    private static final String WATCHPOINT_PROPERTIES = "WATCHPOINT_PROPERTIES";
    private static final String ENABLE_WATCHPOINT = "ENABLE_WATCHPOINT";
    private static final String DISABLE_WATCHPOINT = "DISABLE_WATCHPOINT";
    private static final String RESOLVE_WATCHPOINT = "RESOLVE_WATCHPOINT";

    // New expressions view.
    private static final String VIEW_ID_KEY = "EXPRESSIONS_VIEW_ID_KEY";

    // Breakpoint items.
    private static final String ENABLE_BREAKPOINT = "ENABLE_BREAKPOINT";
    /**
     * Breakpoint IDs. prepareMenu derives their enablement from FunctionRow selections, while
     * handleCommand also looks up breakpoints for value nodes.
     */
    private static final String DISABLE_BREAKPOINT = "DISABLE_BREAKPOINT";
    private static final String RESOLVE_BREAKPOINT = "RESOLVE_BREAKPOINT";
    private static final String BREAKPOINT_PROPERTIES = "BREAKPOINT_PROPERTIES";
    private static final String TOGGLE_BREAKPOINT = "TOGGLE_BREAKPOINT";
    private static final String TOGGLE_HARDWARE_BREAKPOINT = "TOGGLE_HARDWARE_BREAKPOINT";
    private static final String REMOVE_BREAKPOINT = "REMOVE_BREAKPOINT";

    // Tracepoint items.
    private static final String TOGGLE_TRACEPOINT = "TOGGLE_TRACEPOINT";

    // Modules.
    private static final String LOAD_SYMBOLS_ID = "LOAD_SYMBOLS";
    /**
     * Module symbol IDs. prepareMenu adds these items only when exactly one ModuleRow is selected.
     */
    private static final String UNLOAD_SYMBOLS_ID = "UNLOAD_SYMBOLS";
    private static final String ADD_SYMBOL_FILE_ID = "ADD_SYMBOL_FILE";

    // Context menu items.
    private static final String SET_PC_TO_SELECTION = "SET_PC_TO_SELECTION";
    /**
     * Run-to and set-PC IDs, offered only when a selected FunctionRow has a non-null address.
     */
    private static final String RUN_TO_SELECTION = "RUN_TO_SELECTION";

    // Keys.
    private static final String FORMATTER = "formatter";

    /**
     * Panel whose outline this contributor serves. It is dereferenced without null checks
     * throughout, so it must be non-null for the life of the contributor.
     */
    private OutlinePanel mOutlinePanel;



    /**
     * Constructs a new instance.
     */
    public DataFormatterContributor(OutlinePanel outlinePanel) {
        // Keeps the panel for later queries of editability, frozen and pastable state, page,
        // controller and outline. Nothing else is initialised here.
        mOutlinePanel = outlinePanel;
    }



    /**
     * Reports the same constant 0 for every menu; it does not depend on the selection or the
     * panel.
     */
    public int getPriority() {
        return 0;
    }



    /**
     * Prepares the context menu.
     */
    @Override
    public void prepareMenu(ContextMenu cm) {
        // The click control decides everything below. Menus opened over any control other than an
        // Outline get no items from this contributor.
        Control clickControl = cm.getClickControl();

        // Only an Outline exposes the OutlineModel whose selection drives every flag computed
        // below.
        if (clickControl instanceof Outline) {
            OutlineModel model = ((Outline) clickControl).getModel();

            // Check for a selection.
            List<Row> selectedRows = model.getSelectionAsList();
            // anySelected gates Cut, Copy and Delete. On an empty selection all three are created
            // but disabled.
            boolean anySelected = !selectedRows.isEmpty();
            // True when at least one row is left unselected, which is what enables Select All. For
            // example, 3 of 5 rows selected gives true and 5 of 5 gives false; an empty outline
            // gives 0 == 0, so Select All is disabled there.
            boolean allSelected = selectedRows.size() != model.getRowCount();

            // Add standard items.
            Image copy = SharedImages.getImage("IMG_TOOL_COPY");

            // Editable panels get the full set of clipboard items. Read-only panels get only Copy
            // and Select All in the else branch.
            if (mOutlinePanel.isEditable()) {
                Image cut = SharedImages.getImage("IMG_TOOL_CUT");
                Image paste = SharedImages.getImage("IMG_TOOL_PASTE");
                Image delete = SharedImages.getImage("IMG_TOOL_DELETE");

                // Cut is disabled while the panel is frozen even with rows selected, so a frozen
                // panel can still copy but cannot alter its rows.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_CUT,
                    cut,
                    CUT,
                    anySelected && !mOutlinePanel.isFrozen()).setAccelerator(SWT.MOD1 | 'X');

                // Copy depends only on the selection, not on the frozen state, since it leaves the
                // panel unchanged.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_COPY,
                    copy,
                    COPY,
                    anySelected).setAccelerator(SWT.MOD1 | 'C');

                // Paste enablement comes only from the panel's isPastable and ignores the
                // selection, so it can be enabled with nothing selected.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_PASTE,
                    paste,
                    PASTE,
                    mOutlinePanel.isPastable()).setAccelerator(SWT.MOD1 | 'V');

                // Separates the clipboard items from the destructive Delete and the selection
                // command.
                cm.createSeparator();

                // Delete follows the same rule as Cut: a non-empty selection and a panel that is
                // not frozen. Its accelerator is the Delete key rather than a modifier chord.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_DELETE,
                    delete,
                    DELETE,
                    anySelected && !mOutlinePanel.isFrozen()).setAccelerator(SWT.DEL);

                // Created through the overload without an image. Ctrl+A is set with SWT.CTRL here,
                // whereas the other accelerators use SWT.MOD1.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_SELECT_ALL,
                    SELECT_ALL,
                    allSelected).setAccelerator(SWT.CTRL | 'A');
            } else {
                // Read-only branch. Copy keeps its accelerator so the user can still extract text
                // from a panel that cannot be edited.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_COPY,
                    copy,
                    COPY,
                    anySelected).setAccelerator(SWT.MOD1 | 'C');

                // Mirrors the editable layout, so Select All stays below a separator in both
                // branches.
                cm.createSeparator();

                // Same enablement rule as in the editable branch: enabled only while some row
                // remains unselected.
                cm.createMenuItem(
                    this,
                    DataFormatterContributor_LS.MENU_SELECT_ALL,
                    SELECT_ALL,
                    allSelected).setAccelerator(SWT.CTRL | 'A');
            }

            // Track selection state.
            TreeSet<DataFormatter> set = new TreeSet<>();
            // set holds every non-default formatter the selected rows offer, in TreeSet order,
            // without duplicates; a TreeSet without a comparator needs mutually comparable
            // elements. inUse holds the formatter each row currently applies and is used later to
            // pick the single checked item.
            HashSet<DataFormatter> inUse = new HashSet<>();

            // These flags start false and are mostly only ever set to true, so across several rows
            // they combine as an OR. The exceptions are canToggleWatchpoint, canToggleBreakpoint
            // and canToggleHardwareBreakpoint, which are assigned, so the last matching row
            // decides them.
            boolean hasWatchpoint = false;
            boolean hasBreakpoint = false;
            boolean canToggleWatchpoint = false;
            boolean canEnableWatchpoint = false;
            boolean canDisableWatchpoint = false;
            boolean canResolveWatchpoint = false;
            boolean canToggleBreakpoint = false;
            boolean canToggleHardwareBreakpoint = false;
            boolean canEnableBreakpoint = false;
            boolean canDisableBreakpoint = false;
            boolean canResolveBreakpoint = false;
            boolean canRemoveBreakpoint = false;
            boolean showInMemory = false;
            boolean showInRegisters = false;
            boolean showDereference = false;
            boolean showMemoryAtRegister = false;
            boolean canFilter = false;
            boolean canSetPC = false;
            boolean showInSource = false;
            // Holds the short register name shown in the "memory at register" labels. It stays
            // null unless a single selected value is a register.
            String registerName = null;

            // Collect formatters and selection state.
            for (Iterator iterator = selectedRows.iterator(); iterator.hasNext();) {
                Row row = (Row) iterator.next();

                // Any row that supports formatting contributes its active formatter to inUse, even
                // a default one. Only its non-default alternatives become menu entries.
                if (row instanceof FormattableRow) {
                    FormattableRow rr = (FormattableRow) row;
                    inUse.add(rr.getFormatter());

                    for (DataFormatter formatter : rr.getFormatters()) {
                        // DefaultDataFormatter instances are left out of the menu, so a row that
                        // offers only the default produces no format items.
                        if (!(formatter instanceof DefaultDataFormatter)) {
                            set.add(formatter);
                        }
                    }
                }

                // Lets each row add its own items immediately. The same rows later receive
                // handleCommand for IDs this class does not recognise, and cleanup when the menu
                // closes.
                if (row instanceof ContextMenuContributor) {
                    ContextMenuContributor cmc = (ContextMenuContributor) row;
                    cmc.prepareMenu(cm);
                }

                // Memory, register, dereference and watchpoint flags are computed only when
                // exactly one row is selected. In a multi-selection, value nodes contribute
                // nothing here except the filter flag.
                if (selectedRows.size() == 1 && row instanceof VTNodeRow) {
                    VTNode node = ((VTNodeRow) row).getNode();

                    if (node instanceof ValueNode) {
                        ValueNode vNode = (ValueNode) node;
                        Location location = vNode.getLocation();

                        // A value with no Location cannot be located in memory or registers, so
                        // neither navigation flag is set for it.
                        if (location != null) {
                            if (!location.getAddressLocations().isEmpty()) {
                                showInMemory = true;
                            }

                            // A value held in a register offers Show In Registers, except inside
                            // the register panel itself, where that would point back at the same
                            // view.
                            if (!location.getRegisterLocations().isEmpty()) {
                                if (!(mOutlinePanel instanceof RegisterPanel)) {
                                    showInRegisters = true;
                                }

                                // A register can also have a memory address. The first register
                                // whose registerAddress returns non-null enables Show In Memory,
                                // and the loop stops there.
                                for (RegisterLocation regLoc : location.getRegisterLocations()) {
                                    IRegister register = regLoc.getRegister();

                                    if (register != null) {
                                        IAddress address = null;

                                        // A DebugException is printed and swallowed, leaving
                                        // address null, so that register simply does not enable
                                        // Show In Memory and menu construction carries on.
                                        try {
                                            address = register.registerAddress();
                                        } catch (DebugException exception) {
                                            exception.printStackTrace();
                                        }

                                        if (address != null) {
                                            showInMemory = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        BaseValue value = vNode.getValue();

                        if (value != null) {
                            // A register value whose getSize is 32 or more enables the "memory at
                            // register" items. For example, a size of 64 qualifies and a size of
                            // 16 does not; the short name feeds the labels.
                            if (value.isRegister() && value.getSize() >= 32) {
                                registerName = value.getShortName();
                                showMemoryAtRegister = true;
                            }

                            // Pointer types, tested after stripping qualifiers, enable the
                            // dereference items for the memory and disassembly views.
                            if (value.getUnqualifiedType().isPointerType()) {
                                showDereference = true;
                            }
                        }

                        // Asks the breakpoint controller for this panel's debugger controller
                        // whether the node can take a watchpoint. Existing watchpoints are looked
                        // up only when it can.
                        BreakpointController bpController = BreakpointController.getController(mOutlinePanel.getController());
                        canToggleWatchpoint = bpController.canSetWatchpoint(node);

                        if (canToggleWatchpoint) {
                            Collection<UXWatchpoint> watchpoints = ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node);
                            // hasWatchpoint controls whether the enable, disable, resolve and
                            // properties items appear at all. The per-watchpoint loop below
                            // decides which of them are enabled.
                            hasWatchpoint = !watchpoints.isEmpty();

                            // With mixed states, for example one enabled and one disabled
                            // watchpoint, both Enable and Disable become enabled. Resolve is
                            // enabled if any watchpoint can resolve.
                            for (UXWatchpoint wp : watchpoints) {
                                if (wp.canResolve()) {
                                    canResolveWatchpoint = true;
                                }

                                if (wp.isEnabled()) {
                                    canDisableWatchpoint = true;
                                } else {
                                    canEnableWatchpoint = true;
                                }
                            }
                        }
                    }
                }

                // Runs for every selected value-tree row, not just single selections, so any
                // eligible row in a multi-selection enables the filter cascade.
                if (row instanceof VTNodeRow) {
                    VTNode myNode = ((VTNodeRow) row).getNode();

                    // Element group nodes are excluded from filtering unless they are also sorted
                    // value group nodes, which are accepted.
                    if (!(myNode instanceof ElementGroupNode)
                    || (myNode instanceof SortedValueGroupNode)) {
                        canFilter = true;
                    }
                }

                // Module and section rows always offer Show In Memory, and therefore Show In
                // Disassembly too, without any address check here.
                if (row instanceof ModuleRow || row instanceof SectionRow) {
                    showInMemory = true;
                }

                // Module symbol items are created inside the loop as the row is visited. They
                // therefore appear ahead of the navigation and breakpoint sections added after the
                // loop.
                if (selectedRows.size() == 1 && row instanceof ModuleRow) {
                    ModuleRow mRow = (ModuleRow) row;
                    UXModule module = mRow.getModule();
                    boolean loaded = module.isLoaded();

                    cm.createSeparator();

                    // Load Symbols needs a module that is not yet loaded and a known host file.
                    // Add Symbol File needs only the not-loaded state, because the user picks the
                    // file.
                    cm.createMenuItem(
                        this,
                        DataFormatterContributor_LS.LOAD_SYMBOLS,
                        LOAD_SYMBOLS_ID,
                        !loaded && module.getHostFile() != null);

                    cm.createMenuItem(
                        this,
                        DataFormatterContributor_LS.ADD_SYMBOL_FILE,
                        ADD_SYMBOL_FILE_ID,
                        !loaded);

                    // Unload is enabled only for a loaded module, so exactly one of Load or Unload
                    // is usable for a module with a host file.
                    cm.createMenuItem(
                        this,
                        DataFormatterContributor_LS.UNLOAD_SYMBOLS,
                        UNLOAD_SYMBOLS_ID,
                        loaded);
                }

                // A function symbol with an address enables memory and disassembly navigation,
                // run-to, set-PC and show-source together. Without an address, only the breakpoint
                // checks below apply.
                if (row instanceof FunctionRow) {
                    FunctionRow symbol = (FunctionRow) row;
                    IAddress address = symbol.getAddress();

                    if (address != null) {
                        showInMemory = true;
                        canSetPC = true;
                        showInSource = true;
                    }

                    // These assignments replace earlier values, so with several function rows
                    // selected the breakpoint toggles reflect the last FunctionRow in the
                    // selection.
                    BreakpointController bpController = BreakpointController.getController(mOutlinePanel.getController());
                    canToggleBreakpoint = bpController.canToggleBreakpoint(symbol);
                    canToggleHardwareBreakpoint = bpController.canToggleHardwareBreakpoint(symbol);

                    if (canToggleBreakpoint) {
                        Collection<UXBreakpoint> breakpoints = ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol);
                        // Existing breakpoints on the symbol decide whether the enable, disable,
                        // remove, resolve and properties items appear. Their states set which of
                        // those are enabled.
                        hasBreakpoint = !breakpoints.isEmpty();

                        for (UXBreakpoint bp : breakpoints) {
                            if (bp.canResolve()) {
                                canResolveBreakpoint = true;
                            }

                            if (bp.isEnabled()) {
                                canDisableBreakpoint = true;
                            } else {
                                canEnableBreakpoint = true;
                            }

                            // Remove is enabled as soon as at least one breakpoint exists,
                            // whatever its enabled or resolvable state.
                            canRemoveBreakpoint = true;
                        }
                    }
                }
            }


            // Add options to run and set PC to selected function.
            if (canSetPC) {
                // A conditional separator; how it collapses next to other separators is decided by
                // ContextMenu.
                cm.createConditionalSeparator();

                // Listed whenever some function has an address, but enabled only for a single-row
                // selection. handleCommand acts on the first FunctionRow that has an address.
                cm.createMenuItem(
                        this,
                        DataFormatterContributor_LS.MENU_RUN_TO_SELECTION,
                    RUN_TO_SELECTION,
                    selectedRows.size() == 1);

                // Same single-row rule as run-to. handleCommand passes the function's expression
                // rather than its address.
                cm.createMenuItem(
                        this,
                        DataFormatterContributor_LS.MENU_SET_PC_TO_SELECTION,
                    SET_PC_TO_SELECTION,
                    selectedRows.size() == 1);
            }


            // Add items to show in registers, memory and breakpoints.
            if (showInMemory || showInRegisters || showDereference || showMemoryAtRegister ||
                canToggleWatchpoint || canToggleBreakpoint || showInSource) {

                // One separator leads the whole navigation and breakpoint block, which is entered
                // if any of the flags in the condition above is set.
                cm.createConditionalSeparator();

                // Show Source is offered only for function rows that have an address, and enabled
                // only for a single-row selection.
                if (showInSource) {
                    cm.createMenuItem(
                            this,
                            ShowInSource_LS.SHOW_SOURCE,
                        SHOW_IN_SOURCE,
                        selectedRows.size() == 1);
                }

                // Add options to show expressions in memory and disassembly views.
                if (showInMemory) {
                    // Memory and disassembly items share the showInMemory flag. Any row that can
                    // be shown in memory is therefore also offered in the disassembly view.
                    cm.createMenuItem(
                            this,
                            DataFormatterContributor_LS.SHOW_IN_MEMORY_VIEW,
                        SHOW_IN_MEMORY,
                        selectedRows.size() == 1);

                    // handleCommand resolves this per row type: value nodes by expression, modules
                    // and sections by address and scaled size, functions by expression.
                    cm.createMenuItem(
                            this,
                            DataFormatterContributor_LS.SHOW_IN_DISASSEMBLY_VIEW,
                        SHOW_IN_DISASSEMBLY,
                        selectedRows.size() == 1);
                }

                // Add option to show expressions in register view.
                if (showInRegisters) {
                    // Offered only for a single value held in a register and outside the register
                    // panel, as worked out in the loop.
                    cm.createMenuItem(
                            this,
                            DataFormatterContributor_LS.SHOW_IN_REGISTER_VIEW,
                        SHOW_IN_REGISTERS,
                        selectedRows.size() == 1);
                }

                // Add options to show dereferenced expression values in
                // memory and disassembly view.
                if (showDereference) {
                    // The dereference pair reuses the memory and disassembly views; handleCommand
                    // passes false as their boolean argument, where the plain items pass true.
                    cm.createMenuItem(
                            this,
                            DataFormatterContributor_LS.SHOW_DEREFERENCE_IN_MEMORY_VIEW,
                        SHOW_DEREFERENCE_IN_MEMORY,
                        selectedRows.size() == 1);

                    cm.createMenuItem(
                            this,
                            DataFormatterContributor_LS.SHOW_DEREFERENCE_IN_DISASSEMBLY_VIEW,
                        SHOW_DEREFERENCE_IN_DISASSEMBLY,
                        selectedRows.size() == 1);
                }

                // Add options to show contents of a register in memory and
                // disassembly view.
                if (showMemoryAtRegister) {
                    // The label fills registerName into the localized format string, while the
                    // command ID is the unformatted format string itself. handleCommand compares
                    // against that same constant, so the ID is independent of the register name.
                    cm.createMenuItem(
                            this,
                            String.format(DataFormatterContributor_LS.SHOW_MEMORY_AT_REGISTER, registerName),
                            DataFormatterContributor_LS.SHOW_MEMORY_AT_REGISTER,
                        selectedRows.size() == 1);

                    // Same pattern as the memory item: the formatted label differs per register,
                    // but the ID is the raw SHOW_DISASSEMBLY_AT_REGISTER string.
                    cm.createMenuItem(
                            this,
                            String.format(DataFormatterContributor_LS.SHOW_DISASSEMBLY_AT_REGISTER, registerName),
                            DataFormatterContributor_LS.SHOW_DISASSEMBLY_AT_REGISTER,
                        selectedRows.size() == 1);
                }


                // Add options to toggle breakpoints and watchpoints.
                if (canToggleWatchpoint || canToggleBreakpoint || canToggleHardwareBreakpoint) {
                    // A plain separator opens the breakpoint and watchpoint group whenever any
                    // toggle applies.
                    cm.createSeparator();

                    // Add toggle breakpoint option.
                    if (canToggleBreakpoint) {
                        // The enabled argument is the same flag that guards this block, so the
                        // item is always enabled when shown.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_TOGGLE_BREAKPOINT,
                            UXBreakpoint.getStaticImage(),
                            TOGGLE_BREAKPOINT,
                            canToggleBreakpoint);
                    }

                    // Add toggle hardware breakpoint option.
                    if (canToggleHardwareBreakpoint) {
                        // Same pattern as the software toggle, using the hardware flag both to
                        // create the item and to enable it.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_TOGGLE_HARDWARE_BREAKPOINT,
                            UXBreakpoint.getStaticHardwareImage(),
                            TOGGLE_HARDWARE_BREAKPOINT,
                            canToggleHardwareBreakpoint);
                    }

                    // Add toggle tracepoint option.
                    if (canToggleBreakpoint) {
                        // Adds one tracepoint item per type in UXTracepoint.TYPES, all sharing
                        // TOGGLE_TRACEPOINT. The type stored with setData is how handleCommand
                        // tells them apart.
                        for (UXPointObject.Type type : UXTracepoint.TYPES) {
                            String title = UXTracepoint.getTracepointMenuTitle(type);
                            Image image = UXTracepoint.getTracepointImage(type);

                            MenuItem item = cm.createMenuItem(this, title, image, TOGGLE_TRACEPOINT, canToggleBreakpoint);
                            item.setData(type);
                        }
                    }

                    // Add toggle watchpoint option.
                    if (canToggleWatchpoint) {
                        // Watchpoint toggle; like the others it is always enabled when present,
                        // because its guard and its enabled flag are the same variable.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_TOGGLE_WATCHPOINT,
                            UXWatchpoint.getStaticImage(),
                            TOGGLE_WATCHPOINT,
                            canToggleWatchpoint);
                    }

                    // Add additional breakpoint menu items.
                    if (hasBreakpoint) {
                        // Breakpoint management items come after a separator. Their enablement
                        // reflects the mix of states found across the existing breakpoints.
                        cm.createSeparator();

                        // The enable and disable items are created with a null image, so they show
                        // text only.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_ENABLE_BREAKPOINT,
                            null,
                            ENABLE_BREAKPOINT,
                            canEnableBreakpoint);

                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_DISABLE_BREAKPOINT,
                            null,
                            DISABLE_BREAKPOINT,
                            canDisableBreakpoint);

                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_REMOVE_BREAKPOINT,
                            DebuggerPlugin.getImage("Remove.gif"),
                            REMOVE_BREAKPOINT,
                            canRemoveBreakpoint);
                    }

                    // Add additional watchpoint menu items.
                    if (hasWatchpoint) {
                        // The watchpoint enable and disable items mirror the breakpoint pair but
                        // are placed without a separator of their own.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_ENABLE_WATCHPOINT,
                            null,
                            ENABLE_WATCHPOINT,
                            canEnableWatchpoint);

                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_DISABLE_WATCHPOINT,
                            null,
                            DISABLE_WATCHPOINT,
                            canDisableWatchpoint);
                    }

                    // Add resolve menu items.
                    if (hasBreakpoint) {
                        // Resolve items are grouped after the enable and disable items and enabled
                        // only when at least one existing point reports canResolve.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_RESOLVE_BREAKPOINT,
                            null,
                            RESOLVE_BREAKPOINT,
                            canResolveBreakpoint);
                    }

                    if (hasWatchpoint) {
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_RESOLVE_WATCHPOINT,
                            null,
                            RESOLVE_WATCHPOINT,
                            canResolveWatchpoint);
                    }

                    // Add properties menu items.
                    if (hasBreakpoint) {
                        // Properties opens a dialog for just one point, so it is enabled only for
                        // a single-row selection; handleCommand opens the first breakpoint found.
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_BREAKPOINT_PROPERTIES,
                            UXBreakpoint.getStaticImage(),
                            BREAKPOINT_PROPERTIES,
                            selectedRows.size() == 1);
                    }

                    if (hasWatchpoint) {
                        cm.createMenuItem(
                                this,
                                DataFormatterContributor_LS.MENU_WATCHPOINT_PROPERTIES,
                            UXWatchpoint.getStaticImage(),
                            WATCHPOINT_PROPERTIES,
                            selectedRows.size() == 1);
                    }
                }
            }

            // Add items to add selection to exisiting or new expressions view.
            if (canFilter) {
                // The filter cascade is added whenever any eligible value-tree row was selected,
                // independent of the breakpoint block.
                cm.createConditionalSeparator();

                // The localized MENU_FILTER text serves both as the cascade label and as the key
                // by which later cascade items and separators are attached to it.
                cm.createCascadeMenu(
                        DataFormatterContributor_LS.MENU_FILTER,
                        DataFormatterContributor_LS.MENU_FILTER,
                    true);

                // Finds the expressions views open in the active workbench page; each becomes a
                // "send to existing view" entry under the cascade.
                List<IViewReference> views = ViewUtils.getViewRefrences(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                    "debugger.view.ExpressionsView");

                // Each entry keeps its view reference under VIEW_ID_KEY. handleCommand reads it
                // back to decide whether to reuse that view or open a new one.
                for (IViewReference view : views) {
                    cm.createCascadeMenuItem(
                            this,
                            DataFormatterContributor_LS.MENU_FILTER,
                            MessageFormat.format(DataFormatterContributor_LS.EXISTING_EXPRESSIONS_VIEW, view.getPartName()),
                        FILTER,
                        true).setData(VIEW_ID_KEY, view);
                }

                // The separator inside the cascade appears only when at least one existing view
                // was listed, so a lone "new view" item has none above it.
                if (!views.isEmpty()) {
                    cm.createSeparator(DataFormatterContributor_LS.MENU_FILTER);
                }

                // This item has no VIEW_ID_KEY data, so handleCommand sees a null reference and
                // opens a new expressions view.
                cm.createCascadeMenuItem(
                        this,
                        DataFormatterContributor_LS.MENU_FILTER,
                        DataFormatterContributor_LS.NEW_EXPRESSIONS_VIEW,
                    FILTER,
                    true);
            }

            // Format items appear only when some selected row offered a non-default formatter.
            if (!set.isEmpty()) {
                cm.createConditionalSeparator();

                DataFormatter current = null;

                // A formatter is marked current only when every formatting row uses the same one.
                // For example, two rows using two different formatters give inUse.size() == 2, and
                // no item is marked.
                if (inUse.size() == 1) {
                    current = inUse.iterator().next();
                }

                for (DataFormatter formatter : set) {
                    String name = formatter.toString();
                    // The formatter's toString is both the filtered label and the command ID. Such
                    // an ID matches no fixed constant, so handleCommand reaches its final branch,
                    // where the FORMATTER data identifies the choice; the current one is matched
                    // by reference with ==.
                    MenuItem item = cm.createMenuItem(this, TextFilter.filterForMenu(name), name, true, current == formatter);
                    item.setData(FORMATTER, formatter);
                }
            }
        }
    }



    /**
     * Handles context menu commands.
     */
    @Override
    public void handleCommand(
            ContextMenu cm,
            MenuItem menuItem,
            String menuID,
            String commandID) {

        // The page may be null, in which case context stays null and is passed as null to the
        // view-opening calls below.
        DebuggerPage debuggerPage = mOutlinePanel.getPage();
        UXContext context = null;

        // Pages are anchored to a context.
        if (debuggerPage != null) {
            context = debuggerPage.getAnchor();
        }

        Control clickControl = cm.getClickControl();

        // Commands from menus over other controls are ignored. Every branch re-reads the selection
        // from this model instead of reusing state from prepareMenu.
        if (clickControl instanceof Outline) {
            Outline outline = (Outline) clickControl;
            OutlineModel model = outline.getModel();

            // select() with no arguments is called for SELECT_ALL; the clipboard and delete
            // commands are handed straight to the panel.
            if (commandID.equals(SELECT_ALL)) {
                model.select();
            } else if (commandID.equals(CUT)) {
                mOutlinePanel.cutToClipboard();
            } else if (commandID.equals(COPY)) {
                mOutlinePanel.copyToClipboard();
            } else if (commandID.equals(PASTE)) {
                mOutlinePanel.clipboardPaste();
            } else if (commandID.equals(DELETE)) {
                mOutlinePanel.deleteSelectedRows();
            } else if (commandID.equals(RUN_TO_SELECTION)) {
                // Resumes to the first selected function with a non-null address and then stops,
                // so only one resume command is issued even in a multi-selection.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof FunctionRow){
                        FunctionRow function = (FunctionRow) row;
                        IAddress address = function.getAddress();

                        if (address != null) {
                            mOutlinePanel.getController().commands().resumeToHere(address);
                            break;
                        }
                    }
                }
            } else if (commandID.equals(SET_PC_TO_SELECTION)) {
                // Uses the first FunctionRow regardless of its address, passing its expression to
                // the set-PC command, then stops.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof FunctionRow){
                        FunctionRow function = (FunctionRow) row;
                        mOutlinePanel.getController().commands().setPCCommand(function.getExpression());
                        break;
                    }
                }
            } else if (commandID.equals(SHOW_IN_MEMORY) ||
                       commandID.equals(SHOW_DEREFERENCE_IN_MEMORY) ||
                       commandID.equals(DataFormatterContributor_LS.SHOW_MEMORY_AT_REGISTER)) {

                // Opens a memory view for each qualifying row, so a multi-selection can open
                // several views. Three commands share this branch and differ only in the boolean
                // passed below.
                List<Row> rows = model.getSelectionAsList();

                // Open memory view.
                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;
                            Location location = vNode.getLocation();

                            if (location != null) {
                                NodeTransferObject nto = vtNodeRow.getNodeTransfer();

                                if (nto != null) {
                                    if (commandID.equals(SHOW_IN_MEMORY)) {
                                        // Show In Memory passes true. The dereference and
                                        // register-content commands both pass false, so they
                                        // behave the same here.
                                        MemoryView.openMemoryView(nto, true, context);
                                    } else if (commandID.equals(SHOW_DEREFERENCE_IN_MEMORY)) {
                                        MemoryView.openMemoryView(nto, false, context);
                                    } else if (commandID.equals(DataFormatterContributor_LS.SHOW_MEMORY_AT_REGISTER)) {
                                        MemoryView.openMemoryView(nto, false, context);
                                    }
                                }
                            }
                        }
                    } else if (row instanceof FunctionRow) {
                        // Function symbols are wrapped in a SymbolTransfer for the memory view.
                        // Rows implementing IMemoryRange, checked last, are passed directly.
                        SymbolTransfer symbol = new SymbolTransfer((FunctionRow) row);
                        MemoryView.openMemoryView(symbol, context);
                    } else if (row instanceof IMemoryRange) {
                        MemoryView.openMemoryView((IMemoryRange) row, context);
                    }
                }
            } else if (commandID.equals(SHOW_IN_DISASSEMBLY) ||
                       commandID.equals(SHOW_DEREFERENCE_IN_DISASSEMBLY) ||
                       commandID.equals(DataFormatterContributor_LS.SHOW_DISASSEMBLY_AT_REGISTER)) {

                // The disassembly commands mirror the memory branch. Module, section and function
                // rows take their own paths below.
                List<Row> rows = model.getSelectionAsList();

                // Open disassembly view.
                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;
                            Location location = vNode.getLocation();

                            if (location != null) {
                                NodeTransferObject nto = vtNodeRow.getNodeTransfer();

                                if (nto != null) {
                                    if (commandID.equals(SHOW_IN_DISASSEMBLY)) {
                                        // Value nodes are shown by expression. As in the memory
                                        // branch, true is passed only for the plain Show In
                                        // Disassembly command.
                                        DisassemblyView.showDisassemblyView(nto.getExpression(), true, context);
                                    } else if (commandID.equals(SHOW_DEREFERENCE_IN_DISASSEMBLY)) {
                                        DisassemblyView.showDisassemblyView(nto.getExpression(), false, context);
                                    } else if (commandID.equals(DataFormatterContributor_LS.SHOW_DISASSEMBLY_AT_REGISTER)) {
                                        DisassemblyView.showDisassemblyView(nto.getExpression(), false, context);
                                    }
                                }
                            }
                        }
                    } else if (row instanceof ModuleRow) {
                        ModuleRow mRow = (ModuleRow) row;
                        // The module size is divided by 4 to produce the second argument. For
                        // example, a size of 4096 gives "1024", and a size of 3 gives 0, which is
                        // passed as null.
                        long size = mRow.getModule().getSize() / 4;

                        DisassemblyView.showDisassemblyView(
                            mRow.getModule().getAddress().toString(),
                            size > 0 ? Long.toString(size) : null,
                            context);
                    } else if (row instanceof SectionRow) {
                        SectionRow mRow = (SectionRow) row;
                        // Sections follow the module rule: address as text plus size divided by 4,
                        // or null when that rounds down to 0.
                        long size = mRow.getSection().getSize() / 4;

                        DisassemblyView.showDisassemblyView(
                            mRow.getSection().getAddress().toString(),
                            size > 0 ? Long.toString(size) : null,
                            context);
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        // The boolean is false only for SHOW_DEREFERENCE_IN_DISASSEMBLY. That
                        // command is offered only for pointer values, so for functions it normally
                        // comes out true.
                        DisassemblyView.showDisassemblyView(
                            symbol.getExpression(),
                            !commandID.equals(SHOW_DEREFERENCE_IN_DISASSEMBLY),
                            context);
                    }
                }
            } else if (commandID.equals(SHOW_IN_REGISTERS)) {
                // Collects the register locations of each selected value that has a Location and
                // asks the register view to show them; rows without a Location are skipped.
                List<Row> rows = model.getSelectionAsList();

                // Open register view.
                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;
                            Location location = vNode.getLocation();

                            if (location != null) {
                                Set<RegisterLocation> registerLocations = location.getRegisterLocations();
                                RegisterView.showRegister(registerLocations, context);
                            }
                        }
                    }
                }
            } else if (commandID.equals(BREAKPOINT_PROPERTIES)) {
                // For each qualifying row, opens the properties of only the first breakpoint the
                // model returns. Later breakpoints on the same node or symbol are not shown.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;
                            Location location = vNode.getLocation();

                            // Open breakpoint properties.
                            if (location != null) {
                                // Value nodes need a non-null Location before their breakpoints
                                // are looked up; function rows below are looked up by symbol
                                // directly.
                                Collection<UXBreakpoint> breakpoints = ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), node);
                                Iterator iterator = breakpoints.iterator();

                                if (iterator.hasNext()) {
                                    UXBreakpoint breakpoint = (UXBreakpoint) iterator.next();
                                    breakpoint.openPropertiesDialog();
                                }
                            }
                        }
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;
                        Collection<UXBreakpoint> breakpoints = ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol);
                        Iterator iterator = breakpoints.iterator();

                        if (iterator.hasNext()) {
                            UXBreakpoint breakpoint = (UXBreakpoint) iterator.next();
                            breakpoint.openPropertiesDialog();
                        }
                    }
                }
            } else if (commandID.equals(WATCHPOINT_PROPERTIES)) {
                // Watchpoint properties follow the same first-match rule and apply only to
                // value-tree rows.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;
                            Location location = vNode.getLocation();

                            // Open watchpoint properties.
                            if (location != null) {
                                Collection<UXWatchpoint> watchpoints = ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node);
                                Iterator iterator = watchpoints.iterator();

                                if (iterator.hasNext()) {
                                    UXWatchpoint watchpoint = (UXWatchpoint) iterator.next();
                                    watchpoint.openPropertiesDialog();
                                }
                            }
                        }
                    }
                }
            } else if (commandID.equals(TOGGLE_BREAKPOINT)) {
                // The whole selection goes to the breakpoint controller. The false argument marks
                // a software toggle, as opposed to the hardware branch below, which passes true.
                List<Row> rows = model.getSelectionAsList();
                BreakpointController controller = BreakpointController.getController(mOutlinePanel.getController());
                controller.toggleBreakpoint(rows, false);
            } else if (commandID.equals(TOGGLE_TRACEPOINT)) {
                List<Row> rows = model.getSelectionAsList();
                BreakpointController controller = BreakpointController.getController(mOutlinePanel.getController());
                // The tracepoint type comes from the clicked item's data, set when the item was
                // created in prepareMenu.
                controller.toggleTracepoint(rows, (UXPointObject.Type) menuItem.getData());
            } else if (commandID.equals(TOGGLE_HARDWARE_BREAKPOINT)) {
                List<Row> rows = model.getSelectionAsList();
                BreakpointController controller = BreakpointController.getController(mOutlinePanel.getController());
                controller.toggleBreakpoint(rows, true);
            } else if (commandID.equals(TOGGLE_WATCHPOINT)) {
                // Watchpoints are toggled one value node at a time, using the node's engine value,
                // Location and name.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        if (node instanceof ValueNode) {
                            ValueNode vNode = (ValueNode) node;

                            // Toggle watchpoint.
                            Location location = vNode.getLocation();

                            if (location != null) {
                                BreakpointController controller = BreakpointController.getController(mOutlinePanel.getController());
                                // vNode.getValue() is dereferenced here without a null check.
                                // prepareMenu offers this command only when canSetWatchpoint
                                // accepted the node.
                                controller.toggleWatchpoint(vNode.getValue().getEngineValue(), location, vNode.getName());
                            }
                        }
                    }
                }
            } else if (commandID.equals(ENABLE_BREAKPOINT)) {
                // Enables every breakpoint attached to each selected value node or function
                // symbol, not only the first.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), node)) {
                            breakpoint.enable(true);
                        }
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol)) {
                            breakpoint.enable(true);
                        }
                    }
                }
            } else if (commandID.equals(REMOVE_BREAKPOINT)) {
                // For value nodes this removes breakpoints and also watchpoints; for function rows
                // it removes breakpoints only.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), node)) {
                            breakpoint.remove();
                        }

                        for (UXWatchpoint watchpoint : ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node)) {
                            watchpoint.remove();
                        }
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol)) {
                            breakpoint.remove();
                        }
                    }
                }
            } else if (commandID.equals(ENABLE_WATCHPOINT)) {
                // Watchpoint enabling applies only to value-tree rows, since function rows have no
                // watchpoints in this code.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXWatchpoint watchpoint : ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node)) {
                            watchpoint.enable(true);
                        }
                    }
                }
            } else if (commandID.equals(DISABLE_BREAKPOINT)) {
                // Disables every breakpoint on each selected row, with the same row handling as
                // enabling.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), node)) {
                            breakpoint.enable(false);
                        }
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol)) {
                            breakpoint.enable(false);
                        }
                    }
                }
            } else if (commandID.equals(DISABLE_WATCHPOINT)) {
                // Disables every watchpoint on each selected value-tree row.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXWatchpoint watchpoint : ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node)) {
                            watchpoint.enable(false);
                        }
                    }
                }
            } else if (commandID.equals(RESOLVE_BREAKPOINT)) {
                // Calls resolve on every breakpoint of each selected row, whether or not that
                // breakpoint reported canResolve.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), node)) {
                            breakpoint.resolve();
                        }
                    } else if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        for (UXBreakpoint breakpoint : ConnectionManager.getInstance().getBreakpointModel().getUXBreakpointsFor(mOutlinePanel.getController(), symbol)) {
                            breakpoint.resolve();
                        }
                    }
                }
            } else if (commandID.equals(RESOLVE_WATCHPOINT)) {
                // Calls resolve on every watchpoint of each selected value-tree row.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof VTNodeRow) {
                        VTNodeRow vtNodeRow = (VTNodeRow) row;
                        VTNode node = vtNodeRow.getNode();

                        for (UXWatchpoint watchpoint : ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(mOutlinePanel.getController(), node)) {
                            watchpoint.resolve();
                        }
                    }
                }
            } else if (commandID.equals(FILTER)) {
                // A PartInitException from showing or restoring a view is logged and the paste is
                // skipped.
                try {
                    IViewReference reference = (IViewReference) menuItem.getData(VIEW_ID_KEY);
                    IViewPart part;

                    // A null reference means the "new view" item was chosen, so a new expressions
                    // view is opened and activated.
                    if (reference == null) {
                        part = ViewUtils.showView("debugger.view.ExpressionsView", IWorkbenchPage.VIEW_ACTIVATE);
                    } else {
                        // getView(true) restores the referenced view if needed, and it is then
                        // activated on its own page.
                        part = reference.getView(true);
                        part.getSite().getPage().activate(part);
                    }

                    // Nothing is pasted unless the part is an ExpressionsView whose current page
                    // is an ExpressionsPage.
                    if (part instanceof ExpressionsView) {
                        ExpressionsView view = (ExpressionsView) part;
                        IPage page = view.getCurrentPage();

                        if (page instanceof ExpressionsPage) {
                            ArrayList<NodeTransferObject> transfers = new ArrayList<>();

                            // Only value-tree rows with a non-null node transfer are forwarded, so
                            // rows of other kinds in the selection are dropped.
                            for (Row row : model.getSelectionAsList()) {
                                if (row instanceof VTNodeRow) {
                                    VTNodeRow vtNodeRow = (VTNodeRow) row;
                                    NodeTransferObject transfer = vtNodeRow.getNodeTransfer();

                                    if (transfer != null) {
                                        transfers.add(transfer);
                                    }
                                }
                            }

                            // The pasteExpressions call is skipped when no selected row produced a
                            // transfer object.
                            if (!transfers.isEmpty()) {
                                ((ExpressionsPage) page).pasteExpressions(transfers.toArray(new NodeTransferObject[transfers.size()]));
                            }
                        }
                    }
                } catch (PartInitException exception) {
                    // Failures from opening the view are logged through the plugin rather than
                    // shown to the user.
                    DebuggerPlugin.log(exception);
                }
            } else if (commandID.equals(LOAD_SYMBOLS_ID)) {
                // Loads symbols for each selected module, passing null as the file so that loading
                // relies on the module's dynamic object alone.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof ModuleRow) {
                        ModuleRow mRow = (ModuleRow) row;
                        UXModule module = mRow.getModule();

                        mOutlinePanel.getController().commands().loadDynamicObject(module.getDynamicObject(), null);
                    }
                }
            } else if (commandID.equals(ADD_SYMBOL_FILE_ID)) {
                // Each selected module opens its own file browser, so a multi-selection prompts
                // once per module.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof ModuleRow) {
                        ModuleRow mRow = (ModuleRow) row;
                        UXModule module = mRow.getModule();
                        String hostFile = module.getHostFile();
                        FileBrowser browser;

                        // Browse for file.
                        if (hostFile != null && !hostFile.isEmpty()) {
                            browser = new FileBrowser();
                            browser.setSelection(new StructuredSelection(hostFile));
                            hostFile = browser.open();
                        } else {
                            browser = new FileBrowser();
                            hostFile = browser.open();
                        }

                        if (hostFile != null && !hostFile.isEmpty()) {
                            File loadFile = new File(hostFile);

                            // Only an existing regular file is loaded. Otherwise the error status
                            // says either invalid file, when the path exists but is not a file, or
                            // file not found.
                            if (loadFile.isFile()) {
                                mOutlinePanel.getController().commands().loadDynamicObject(module.getDynamicObject(), loadFile.getPath());
                            } else {
                                Status status = new Status(
                                    IStatus.ERROR,
                                    "com.belbelio.debugger.ux",
                                    loadFile.exists() ? DataFormatterContributor_LS.INVALID_FILE : DataFormatterContributor_LS.FILE_NOT_FOUND,
                                    null);

                                // The error message names the chosen path, and the status detail
                                // carries the reason picked above.
                                String message = MessageFormat.format(DataFormatterContributor_LS.LOAD_FILE_ERROR_MESSAGE, hostFile);
                                DebuggerPlugin.showErrorWithStatus(DataFormatterContributor_LS.LOAD_FILE_ERROR_TITLE, message, status, true);
                            }
                        }
                    }
                }
            } else if (commandID.equals(UNLOAD_SYMBOLS_ID)) {
                // Unloads symbols for each selected module through its dynamic object.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof ModuleRow) {
                        ModuleRow mRow = (ModuleRow) row;
                        UXModule module = mRow.getModule();

                        mOutlinePanel.getController().commands().unloadDynamicObject(module.getDynamicObject());
                    }
                }
            } else if (commandID.equals(SHOW_IN_SOURCE)) {
                // Calls showInSource for every selected function row. It passes the symbol's
                // address, which may be null for rows without one.
                List<Row> rows = model.getSelectionAsList();

                for (Row row : rows) {
                    if (row instanceof FunctionRow) {
                        FunctionRow symbol = (FunctionRow) row;

                        ShowInSource.showInSource(
                            mOutlinePanel.getController(),
                            symbol.getAddress());
                    }
                }
            } else {
                // Update format for selection.
                List<Row> rows = model.getSelectionAsList();
                // Any command ID not matched above is either a formatter choice, identified by
                // this data, or an ID owned by a row contributor.
                Object data = menuItem.getData(FORMATTER);

                if (data instanceof DataFormatter) {
                    // Data formatter menu item.
                    DataFormatter formatter = (DataFormatter) data;
                    boolean adjust = false;

                    for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                        Row row = (Row) iterator.next();

                        if (row instanceof FormattableRow) {
                            // Each formattable row receives the chosen formatter. Columns are
                            // resized only once, after the loop, and only if at least one row's
                            // setFormatter returned true.
                            if (((FormattableRow) row).setFormatter(formatter)) {
                                adjust = true;
                            }
                        }
                    }

                    if (adjust) {
                        // Column widths and scroll bars are adjusted together so that newly
                        // formatted values fit.
                        outline.sizeColumnsToFit();
                        outline.adjustScrollBarsForContent();
                    }
                } else {
                    // Pass command to contributors.
                    for (Row row : rows) {
                        if (row instanceof ContextMenuContributor) {
                            ContextMenuContributor cmc = (ContextMenuContributor) row;
                            cmc.handleCommand(cm, menuItem, menuID, commandID);
                        }
                    }
                }
            }
        }
    }



    /* (non-Javadoc)
     * @see com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor#cleanup(com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu)
     */
    @Override
    public void cleanup(ContextMenu cm) {
        // Selected contributor rows are cleaned up as well. The selection is taken from the
        // panel's outline at cleanup time, not from the menu's click control.
        OutlineModel model = mOutlinePanel.getOutline().getModel();
        List<Row> rows = model.getSelectionAsList();

        for (Row row : rows) {
            if (row instanceof ContextMenuContributor) {
                ContextMenuContributor cmc = (ContextMenuContributor) row;
                cmc.cleanup(cm);
            }
        }
    }
}
