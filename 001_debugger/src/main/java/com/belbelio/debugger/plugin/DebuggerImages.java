/*
 * Names image files as public string constants and provides one helper that makes a colour-capped
 * copy of an SWT image. Each constant is a plain file name with its extension. Nothing in this
 * class loads those files, so any lookup keys on the exact string, letter case included.
 * createColorImage takes an Image that is already loaded and reads its pixel data on the workbench
 * display. It lowers each colour channel to a given limit and builds a new Image from the edited
 * data, keeping no state between calls.
 */
package com.belbelio.debugger.plugin;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Every member is static. The constants act as shared keys and the one method works only on its
 * arguments, so callers use the class directly and never need an instance.
 */
public class DebuggerImages {

    /**
     * Each value is a bare file name with no folder. The extension is part of the string, so
     * moving an icon between .png and .gif means changing the value here as well as the file.
     */
    public static final String A_BLUE = "A_Blue.png"; //$NON-NLS-1$
    public static final String ADD_NEW_PAGE = "AddNewPage.png"; //$NON-NLS-1$
    public static final String ADD_PREVIOUS_PAGE = "AddPreviousPage.png"; //$NON-NLS-1$
    public static final String ARRAY = "Array.png"; //$NON-NLS-1$
    public static final String BACKWARD_NAV = "BackwardNav.gif"; //$NON-NLS-1$
    public static final String BANKED = "Banked.png"; //$NON-NLS-1$

    public static final String BLANK_PROCESS = "BlankProcess.png"; //$NON-NLS-1$
    public static final String BLANK_THREAD = "BlankThread.png"; //$NON-NLS-1$
    public static final String BLANK_VALUE = "BlankValue.png"; //$NON-NLS-1$
    /**
     * The value is the Target file, not a file named after the constant. Throughout this class the
     * string value, not the constant name, decides which file is meant.
     */
    public static final String BLUE_DIAMOND = "Target.gif"; //$NON-NLS-1$
    public static final String BLUE_DOT = "BlueDot.gif"; //$NON-NLS-1$
    public static final String BLUE_SLASH = "BlueSlash.gif"; //$NON-NLS-1$
    public static final String BRANCH_BACKWARD_INTERNAL = "BranchBackwardInternal.png"; //$NON-NLS-1$
    public static final String BRANCH_FORWARD_INTERNAL = "BranchForwardInternal.png"; //$NON-NLS-1$
    public static final String BRANCH_TO_FUNCTION = "BranchToFunction.png"; //$NON-NLS-1$
    public static final String BREAKPOINT = "Breakpoint.png"; //$NON-NLS-1$

    /**
     * Breakpoint icons come in families: a base file plus Disabled, Partial, Slash or Temporary
     * forms, each its own file. A new variant needs its own constant and its own file.
     */
    public static final String BREAKPOINT_BINARY = "BreakpointBinary.png"; //$NON-NLS-1$
    /**
     * This holds the same file name as EXPRESSION, so both constants name one image. Changing
     * either value splits them apart.
     */
    public static final String BREAKPOINT_CONDITION = "Expression.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_DISABLED = "BreakpointDisabled.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_ERROR = "ErrorCircleSmall.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GRAY = "BreakpointGray.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GRAY_DISABLED = "BreakpointGrayDisabled.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GRAY_PARTIAL = "BreakpointGrayPartial.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GRAY_TEMP = "BreakpointGrayTemporary.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GREEN = "BreakpointGreen.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GREEN_DISABLED = "BreakpointGreenDisabled.gif"; //$NON-NLS-1$
    public static final String BREAKPOINT_GREEN_SLASH = "BreakpointGreenSlash.gif"; //$NON-NLS-1$

    /**
     * These breakpoint kinds use .png files, while the gray and green ones above all use .gif.
     * Check the extension for each constant rather than assuming one per family.
     */
    public static final String BREAKPOINT_HARDWARE = "HardwareBreakpoint.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_WATCH = "Watchpoint.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_ORANGE = "BreakpointOrange.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_ORANGE_DISABLED = "BreakpointOrangeDisabled.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_PARTIAL = "BreakpointPartial.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_SLASH = "BreakpointSlash.png"; //$NON-NLS-1$
    public static final String BREAKPOINTS_VIEW = "Breakpoints.png"; //$NON-NLS-1$

    public static final String BUCKET_SIZE = "BucketSize.png"; //$NON-NLS-1$
    public static final String CLEAR_CONSOLE = "ClearConsole.png"; //$NON-NLS-1$
    public static final String CLOCK = "Clock.png"; //$NON-NLS-1$
    public static final String CLONE = "Clone.gif"; //$NON-NLS-1$
    public static final String COLLAPSE_ALL = "CollapseAll.gif"; //$NON-NLS-1$
    public static final String CONTEXT_ID = "ContextID.png"; //$NON-NLS-1$
    public static final String DATA_SIZE = "DataSize.png"; //$NON-NLS-1$
    public static final String DATA_VIEW = "DataView.gif"; //$NON-NLS-1$

    /**
     * DEBUG, DEBUG_ICON and DEBUGGER_CONNECTION_BASE point at three different files: Debugger.png,
     * Debug.gif and DebuggerConnection.png. Similar names here do not mean a shared image.
     */
    public static final String DEBUG = "Debugger.png"; //$NON-NLS-1$
    public static final String DEBUGGER_CONNECTION_BASE = "DebuggerConnection.png"; //$NON-NLS-1$
    public static final String DEBUG_CONNECT = "DebuggerConnect.png"; //$NON-NLS-1$
    public static final String DEBUG_CONNECTED = "DebuggerConnected.png"; //$NON-NLS-1$
    public static final String DEBUG_CONSOLE = "Console.png"; //$NON-NLS-1$
    public static final String DEBUG_DISCONNECT = "DebuggerDisconnect.png";	 //$NON-NLS-1$
    public static final String DEBUG_ICON = "Debug.gif"; //$NON-NLS-1$
    public static final String DEBUG_SCRIPT = "DebugScript.png"; //$NON-NLS-1$
    public static final String DISABLED = "Disabled.gif"; //$NON-NLS-1$
    public static final String DISASSEMBLY_VIEW = "DisassemblyView.png"; //$NON-NLS-1$

    public static final String DISCONNECT = "Disconnect.gif"; //$NON-NLS-1$
    public static final String DOWN_NAV = "DownNav.gif"; //$NON-NLS-1$
    public static final String DROP_TO_STACK_FRAME = "RunningStackFrame.gif"; //$NON-NLS-1$
    public static final String ENABLED = "Enabled.gif"; //$NON-NLS-1$
    public static final String EVENTS_VIEW = "EventsView.gif"; //$NON-NLS-1$
    public static final String EXPAND_ALL = "ExpandAll.gif"; //$NON-NLS-1$
    public static final String EXPORT = "Export.gif"; //$NON-NLS-1$
    public static final String EXPORT_SCRIPT = "ExportScript.png"; //$NON-NLS-1$
    public static final String EXPRESSION = "Expression.gif"; //$NON-NLS-1$
    public static final String EXPRESSION_NEW = "ExpressionNew.png"; //$NON-NLS-1$

    public static final String EXPRESSIONS_VIEW = "ExpressionsView.png"; //$NON-NLS-1$
    public static final String FILE = "File.gif"; //$NON-NLS-1$
    public static final String FILE_FOLDER = "FileFolder.gif"; //$NON-NLS-1$
    public static final String FILL = "Fill.gif"; //$NON-NLS-1$
    public static final String FILTER = "Filter.gif"; //$NON-NLS-1$
    public static final String FOLDER = "Folder.gif"; //$NON-NLS-1$
    public static final String FORMAT = "Format.png"; //$NON-NLS-1$
    public static final String FORWARD_NAV = "ForwardNav.gif"; //$NON-NLS-1$
    public static final String FUNCTIONS = "Functions.png"; //$NON-NLS-1$
    public static final String GOTO_FILE = "GotoFile.gif"; //$NON-NLS-1$
    public static final String GREEN_DOT = "GreenDot.gif"; //$NON-NLS-1$
    /**
     * The green dot family mixes formats. GREEN_DOT is a .gif, while its Disabled, X2 and
     * X2Disabled forms are .png files.
     */
    public static final String GREEN_DOT_DISABLED = "GreenDotDisabled.png"; //$NON-NLS-1$
    public static final String GREEN_DOT_X2 = "GreenDotX2.png"; //$NON-NLS-1$
    public static final String GREEN_DOT_X2_DISABLED = "GreenDotX2Disabled.png"; //$NON-NLS-1$
    public static final String H_BLUE = "H_Blue.png"; //$NON-NLS-1$
    public static final String HELP = "Help.png"; //$NON-NLS-1$
    /**
     * This file name starts in lower case, unlike most here. Resource names inside a jar match
     * case-sensitively, so the value must keep this exact spelling.
     */
    public static final String HIGHLIGHT = "highlight.gif"; //$NON-NLS-1$
    public static final String HISTORY = "History.gif"; //$NON-NLS-1$
    public static final String HOME = "Home.gif"; //$NON-NLS-1$
    public static final String IMAGE = "ImageFile.png"; //$NON-NLS-1$
    public static final String IMPORT = "Import.gif"; //$NON-NLS-1$
    public static final String IMPORT_DISABLED = "ImportDisabled.gif"; //$NON-NLS-1$
    public static final String INSTRUCTIONS = "Instructions.png"; //$NON-NLS-1$
    public static final String K_BLACK = "K_Black.png"; //$NON-NLS-1$
    public static final String KERNEL_MODULE = "KernelModule.png"; //$NON-NLS-1$
    public static final String LEFT_STOP = "LeftStop.gif"; //$NON-NLS-1$
    public static final String MARKER = "Marker.png"; //$NON-NLS-1$
    public static final String MEMORY_VIEW = "MemoryView.png"; //$NON-NLS-1$
    /**
     * Six of the nine constants ending in _VIEW name .png files. This one, DATA_VIEW and
     * EVENTS_VIEW name .gif files instead.
     */
    public static final String MODULES_VIEW = "Modules.gif"; //$NON-NLS-1$
    public static final String M_CIRCLE = "MCircle.gif"; //$NON-NLS-1$
    public static final String NEW = "New.png"; //$NON-NLS-1$
    public static final String NEW_WIZARD = "NewWizard.png"; //$NON-NLS-1$
    public static final String ORANGE_SLASH = "OrangeSlash.png"; //$NON-NLS-1$
    public static final String PAGE_FORWARD = "PageForward.png"; //$NON-NLS-1$
    public static final String PAGE_BACK = "PageBack.png"; //$NON-NLS-1$

    /**
     * These five TRACE_ constants sit apart from the other TRACE_ entries further down. Their
     * position in the source has no effect, since each constant stands alone.
     */
    public static final String TRACE_BACK = "TraceBack.png"; //$NON-NLS-1$
    public static final String TRACE_END = "TraceEnd.png"; //$NON-NLS-1$
    public static final String TRACE_FORWARD = "TraceForward.png"; //$NON-NLS-1$
    public static final String TRACE_HOME = "TraceHome.png"; //$NON-NLS-1$
    public static final String TRACE_PAUSE = "TracePause.png"; //$NON-NLS-1$
    public static final String PLUS = "Plus.gif"; //$NON-NLS-1$
    public static final String PLUS_DISABLED = "PlusDisabled.gif"; //$NON-NLS-1$
    public static final String POPUP_MARKER = "PopupMarker.png"; //$NON-NLS-1$
    public static final String R_BLUE = "R_Blue.png"; //$NON-NLS-1$
    public static final String RED_SLASH = "RedSlash.png"; //$NON-NLS-1$
    public static final String REFRESH = "Refresh.gif"; //$NON-NLS-1$
    public static final String REGISTER_MODE = "SwitchRegisterMode2.png"; //$NON-NLS-1$
    public static final String REGISTER_VIEW = "RegisterView.png"; //$NON-NLS-1$
    public static final String REMOVE = "Remove.gif"; //$NON-NLS-1$
    public static final String REMOVE_ALL = "RemoveAll.gif"; //$NON-NLS-1$
    public static final String REMOVE_DISABLED = "RemoveDisabled.gif"; //$NON-NLS-1$
    public static final String REMOVE_ALL_DISABLED = "RemoveAllDisabled.gif"; //$NON-NLS-1$
    public static final String RESET = "Reset.gif"; //$NON-NLS-1$
    public static final String RESTART = "Restart.gif"; //$NON-NLS-1$
    public static final String RESUME = "Resume.gif"; //$NON-NLS-1$
    public static final String RIGHT_STOP = "RightStop.gif"; //$NON-NLS-1$
    public static final String RUN_OBJ = "RunObj.gif"; //$NON-NLS-1$
    public static final String RUN_SCRIPT = "RunScript.png"; //$NON-NLS-1$
    public static final String RUN_SCRIPT_DISABLED = "RunScriptDisabled.png"; //$NON-NLS-1$
    public static final String RUN_TO_LINE = "RunToLine.gif"; //$NON-NLS-1$
    public static final String RUNNING_STACK_FRAME = "DropToStackFrame.gif"; //$NON-NLS-1$
    public static final String SCREEN = "ScreenView.png"; //$NON-NLS-1$
    public static final String SCREEN_EDIT = "ScreenViewEditPref.png"; //$NON-NLS-1$
    public static final String SCRIPT = "Script.png"; //$NON-NLS-1$
    public static final String SCRIPT_FILE = "ScriptFile.png"; //$NON-NLS-1$
    public static final String SCROLL_LOCK = "ScrollLock.png"; //$NON-NLS-1$
    public static final String SEARCH = "Search.gif"; //$NON-NLS-1$
    public static final String SEARCH_DISABLED = "SearchDisabled.gif"; //$NON-NLS-1$
    public static final String SEARCH_NEXT = "SearchNext.gif"; //$NON-NLS-1$
    public static final String SEARCH_PREVIOUS = "SearchPrevious.gif"; //$NON-NLS-1$
    public static final String SECTION = "Section.gif"; //$NON-NLS-1$
    public static final String SEMIHOSTING_CONSOLE = "SemihostingConsole.png"; //$NON-NLS-1$
    public static final String SHARED_LIBRARY = "SharedLibrary.png"; //$NON-NLS-1$
    public static final String SHOW_CHARS = "ShowChars.png"; //$NON-NLS-1$
    public static final String SHOW_TOOLTIPS = "LightBulb.gif"; //$NON-NLS-1$
    public static final String SMALL_BLUE_ARROW = "SmallBlueArrow.gif"; //$NON-NLS-1$
    public static final String SMALL_BLUE_CHECK = "LittleBlueCheck.gif"; //$NON-NLS-1$
    public static final String SMALL_BLUE_HOLLOW_ARROW = "SmallBlueHollowArrow.gif"; //$NON-NLS-1$
    public static final String SMALL_BLUE_LEFT_ARROW = "SmallBlueLeftArrow.gif"; //$NON-NLS-1$
    public static final String SMALL_CLOCK = "LittleClock.gif"; //$NON-NLS-1$
    public static final String SMALL_DARK_ARROW = "SmallDarkArrow.gif"; //$NON-NLS-1$
    public static final String SMALL_ERROR = "LittleRedEx.gif"; //$NON-NLS-1$
    public static final String SMALL_FILE = "SmallFile.gif"; //$NON-NLS-1$
    public static final String SMALL_GREEN_CHECK = "LittleGreenCheck.gif"; //$NON-NLS-1$
    public static final String SMALL_GREEN_PLAY = "LittleGreenArrow.gif"; //$NON-NLS-1$
    public static final String SMALL_LINK = "LittleLink.gif"; //$NON-NLS-1$
    public static final String SMALL_NO = "LittleNo.gif"; //$NON-NLS-1$
    public static final String SMALL_QUESTION = "LittleQuestion.gif"; //$NON-NLS-1$
    public static final String SMALL_RED_BOX = "LittleRedBox.gif"; //$NON-NLS-1$
    public static final String SMALL_SUSPEND = "LittleSuspend.png"; //$NON-NLS-1$
    public static final String SMALL_WARNING = "LittleWarning.gif"; //$NON-NLS-1$
    public static final String SOURCE_ATTACH = "SourceAttach.gif"; //$NON-NLS-1$
    public static final String SMALL_POPUP = "SmallPopup.gif"; //$NON-NLS-1$

    public static final String SPLIT_VIEW_LAYOUT = "SplitViewLayout.png"; //$NON-NLS-1$
    public static final String CONFIGURE = "Configure.gif"; //$NON-NLS-1$
    /**
     * These twelve CONTEXT_ constants each name a Chip file of one colour. The set is fixed here,
     * so another colour needs both a new constant and a new file.
     */
    public static final String CONTEXT_AQUA = "ChipAqua.png"; //$NON-NLS-1$
    public static final String CONTEXT_BLACK = "ChipBlack.png"; //$NON-NLS-1$
    public static final String CONTEXT_BLUE = "ChipBlue.png"; //$NON-NLS-1$
    public static final String CONTEXT_BURGUNDY = "ChipBurgundy.png"; //$NON-NLS-1$
    public static final String CONTEXT_DARK_GREEN = "ChipDarkGreen.png";  //$NON-NLS-1$
    public static final String CONTEXT_GOLD = "ChipGold.png"; //$NON-NLS-1$
    public static final String CONTEXT_GREY = "ChipGrey.png"; //$NON-NLS-1$
    public static final String CONTEXT_LIGHT_GREEN = "ChipLightGreen.png"; //$NON-NLS-1$
    public static final String CONTEXT_PINK = "ChipPink.png"; //$NON-NLS-1$
    public static final String CONTEXT_RED = "ChipRed.png"; //$NON-NLS-1$
    public static final String CONTEXT_VIOLET = "ChipViolet.png"; //$NON-NLS-1$
    public static final String CONTEXT_WHITE = "ChipWhite.png"; //$NON-NLS-1$
    public static final String PROCESS = "Process.png"; //$NON-NLS-1$
    public static final String S_BLUE = "S_Blue.png"; //$NON-NLS-1$
    public static final String STACK_FRAME = "StackFrame.gif"; //$NON-NLS-1$
    public static final String STACK_FRAME_EXTENSION = "StackFrameExtension.gif"; //$NON-NLS-1$
    public static final String START = "Start.gif"; //$NON-NLS-1$
    public static final String START_THROB1 = "StartEmp1.gif"; //$NON-NLS-1$
    /**
     * Like the write_obj pair and sleeping_black.gif further down, these names use lower case and
     * underscores. They must be kept exactly as written.
     */
    public static final String START_TASK = "start_task.gif"; //$NON-NLS-1$
    public static final String START_TASK_DISABLED = "start_task_dis.gif"; //$NON-NLS-1$
    public static final String STEP_INTO = "StepInto.gif"; //$NON-NLS-1$
    public static final String STEP_MODE_INACTIVE = "StepModeInactive.png"; //$NON-NLS-1$
    public static final String STEP_MODE_INSTRUCTION = "StepModeB.png"; //$NON-NLS-1$
    public static final String STEP_MODE_SOURCE = "StepModeA.png"; //$NON-NLS-1$

    public static final String STEP_OVER = "StepOver.gif"; //$NON-NLS-1$
    public static final String STEP_RETURN = "StepReturn.gif"; //$NON-NLS-1$
    public static final String REVERSE_START = "ReverseStart.gif"; //$NON-NLS-1$
    public static final String REVERSE_STEP_INTO = "ReverseStepInto.gif"; //$NON-NLS-1$
    public static final String REVERSE_STEP_OVER = "ReverseStepOver.gif"; //$NON-NLS-1$
    public static final String REVERSE_STEP_RETURN = "ReverseStepReturn.gif"; //$NON-NLS-1$
    public static final String UNDO_DB = "UndoDB.gif"; //$NON-NLS-1$
    public static final String STM_TRIGGER = "STMTrigger.png"; //$NON-NLS-1$
    public static final String SUBSTITUTE_PATH = "SubstitutePath.gif"; //$NON-NLS-1$
    public static final String SUSPEND = "Suspend.gif"; //$NON-NLS-1$
    public static final String T_BLUE = "T_Blue.png"; //$NON-NLS-1$
    public static final String THREAD = "Thread.gif"; //$NON-NLS-1$
    public static final String THREAD_GROUP = "ThreadGroup.gif"; //$NON-NLS-1$
    public static final String THREAD_PAUSED = "ThreadPaused.gif"; //$NON-NLS-1$
    public static final String THREAD_RUNNING = "ThreadRunning.gif"; //$NON-NLS-1$
    public static final String THREAD_STOPPED = "ThreadStopped.gif"; //$NON-NLS-1$
    public static final String TRACE = "TraceView.png"; //$NON-NLS-1$
    public static final String TRACE_CANCEL = "TraceCancel.png"; //$NON-NLS-1$
    public static final String TRACE_DATA_TRACE = "TraceDataTrace.png"; //$NON-NLS-1$
    public static final String TRACE_ERROR = "TraceError.png"; //$NON-NLS-1$
    public static final String TRACE_EXCEPTION = "TraceException.png"; //$NON-NLS-1$
    public static final String TRACE_INFO = "TraceInfo.png"; //$NON-NLS-1$
    public static final String TRACE_NAV = "TraceNavView.png"; //$NON-NLS-1$
    public static final String TRACE_WARNING = "TraceWarning.png"; //$NON-NLS-1$

    /**
     * There are three point kinds, each with an enabled file and a Disabled file, giving six
     * constants in matching pairs.
     */
    public static final String TRACE_START_POINT = "TraceStartPoint.png"; //$NON-NLS-1$
    public static final String TRACE_START_POINT_DISABLED = "TraceStartPointDisabled.png"; //$NON-NLS-1$
    public static final String TRACE_STOP_POINT = "TraceStopPoint.png"; //$NON-NLS-1$
    public static final String TRACE_STOP_POINT_DISABLED = "TraceStopPointDisabled.png"; //$NON-NLS-1$
    public static final String TRACE_TRIGGER_POINT = "TraceTriggerPoint.png"; //$NON-NLS-1$
    public static final String TRACE_TRIGGER_POINT_DISABLED = "TraceTriggerPointDisabled.png"; //$NON-NLS-1$

    /**
     * There are twelve TYPE_ constants, all .png, one for each listed type kind. Each names its
     * own file and none shares a value with another constant.
     */
    public static final String TYPE_STRUCT = "Struct.png"; //$NON-NLS-1$
    public static final String TYPE_CLASS = "Class.png"; //$NON-NLS-1$
    public static final String TYPE_UNION = "Union.png"; //$NON-NLS-1$
    public static final String TYPE_ENUM = "Enum.png"; //$NON-NLS-1$
    public static final String TYPE_POINTER = "Pointer.png"; //$NON-NLS-1$
    public static final String TYPE_BOOLEAN = "Boolean.png"; //$NON-NLS-1$
    public static final String TYPE_INTEGER = "Integer.png"; //$NON-NLS-1$
    public static final String TYPE_FLOATING_POINT = "FloatingPoint.png"; //$NON-NLS-1$
    public static final String TYPE_REGISTER = "Register.png"; //$NON-NLS-1$
    public static final String TYPE_REFERENCE = "Reference.png"; //$NON-NLS-1$
    public static final String TYPE_FUNCTION = "Function.png"; //$NON-NLS-1$
    public static final String TYPE_MEMBER_POINTER = "MemberPointer.png"; //$NON-NLS-1$

    public static final String UP_NAV = "UpNav.gif"; //$NON-NLS-1$
    public static final String VARIABLES_VIEW = "VariableView.png"; //$NON-NLS-1$
    public static final String VIEW_MENU = "ViewMenu.gif"; //$NON-NLS-1$
    public static final String VMID = "VMID.png"; //$NON-NLS-1$
    public static final String W_BLUE = "W_Blue.png"; //$NON-NLS-1$
    public static final String WRITE_OBJ = "write_obj.gif"; //$NON-NLS-1$
    public static final String WRITE_OBJ_DISABLED = "write_obj_disabled.gif"; //$NON-NLS-1$

    /**
     * These constants follow the same bare-file-name rule as the rest. padlock.png below is
     * another name that starts in lower case.
     */
    public static final String STREAMLINE_CAPTURE_POSTER = "CapturePoster.png"; //$NON-NLS-1$
    public static final String STREAMLINE_CAPTURE_START = "StreamlineStart.png"; //$NON-NLS-1$
    public static final String STREAMLINE_CAPTURE_STOP = "StreamlineStop.png"; //$NON-NLS-1$
    public static final String YELLOW_DOT = "YellowDot.gif"; //$NON-NLS-1$
    public static final String READ_ONLY_BREAKPOINT_POSTER = "ReadOnlyBreakpointPoster.png"; //$NON-NLS-1$
    public static final String SMALL_PADLOCK = "padlock.png"; //$NON-NLS-1$

    /**
     * CLOCK2 names Clock2.gif, a separate file from CLOCK, which is Clock.png. SLEEPING is another
     * lower-case name.
     */
    public static final String SLEEPING = "sleeping_black.gif";
    public static final String CLOCK2 = "Clock2.gif";

    public static final String FLAG = "Flag.png";
    public static final String PARAMS = "Params.png";

    /**
     * Creates a new image from an existing one, limiting each colour channel
     * of every pixel to the matching channel of the given colour.
     *
     *  @param srcImage The source image.
     *  @param rgb The limiting colour, or null to leave the image unchanged.
     *  @return The new image (remember to dispose it), or srcImage if rgb is null.
     */
    public static Image createColorImage(Image srcImage, RGB rgb) {

        // With no colour, the source Image itself is returned, not a copy. Disposing the result
        // then disposes srcImage too, so the caller must track which case it got. Only a non-null
        // rgb yields a new Image that the caller owns.
        if (rgb == null)
            return srcImage;

        // This needs a running workbench, because the display comes from PlatformUI. The new Image
        // is created on this display, not on whatever device srcImage belongs to.
        Display display = PlatformUI.getWorkbench().getDisplay();
        // The lock is on the Display object, so this work is serialized with any other code that
        // synchronizes on the same display. It does not by itself move the work onto the UI
        // thread.
        synchronized (display) {
            // SWT returns image data that is separate from the source. Every edit below changes
            // only this ImageData, and srcImage keeps its colours.
            ImageData data = srcImage.getImageData();
            // An indexed palette is capped entry by entry, since a capped colour may not be in it.
            if (!data.palette.isDirect) {
                // Capping the palette entries recolours every pixel that indexes them without
                // touching the pixel values. The cost therefore follows the palette size rather
                // than width times height. Two entries may end up equal, which is harmless because
                // pixels keep their own indices.
                RGB[] colors = data.palette.colors;
                // Each entry is replaced by its capped form. For example, an entry of (200, 50,
                // 255) capped by (128, 128, 128) becomes (128, 50, 128), while an entry already
                // below the limit is unchanged.
                for (int i = 0; i < colors.length; i++)
                    colors[i] = new RGB(Math.min(colors[i].red, rgb.red), Math.min(colors[i].green, rgb.green), Math.min(colors[i].blue, rgb.blue));
            } else
            for(int x = 0; x < data.width; x++) {
                for(int y = 0; y < data.height; y++) {
                    // This is the raw stored value, whose bit layout depends on the palette masks.
                    // That is why it is decoded before its channels are compared with rgb.
                    int pixel = data.getPixel(x, y);
                    // The pixel value is decoded through the image's own direct palette.
                    RGB oldRGB = data.palette.getRGB(pixel);
                    // Channels are only lowered, never raised. For example, a pixel decoding to
                    // (255, 0, 10) capped by (0, 128, 255) becomes (0, 0, 10).
                    oldRGB.red = Math.min(oldRGB.red, rgb.red);
                    oldRGB.green = Math.min(oldRGB.green, rgb.green);
                    oldRGB.blue = Math.min(oldRGB.blue, rgb.blue);
                    // The palette encodes the capped colour back through the same masks, so the
                    // stored value keeps the image's bit layout. Alpha data is never read or
                    // written here, so transparency stays as it was.
                    data.setPixel(x, y, data.palette.getPixel(oldRGB));
                }
            }
            // The Image is built from the edited data on the workbench display. It is a new native
            // resource, distinct from srcImage, and the display lock is released as the method
            // returns.
            return new Image(display, data);
        }
    }
}
