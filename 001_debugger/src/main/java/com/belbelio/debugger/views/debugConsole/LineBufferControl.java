/*
 * Keeps console text as a size-limited list of Line objects, each tagged with the stream (STD) it
 * came from, and paints it onto a scrolling canvas that supports mouse and keyboard selection.
 * Text enters through append, appendError and appendInput, which all go to addLine. addLine splits
 * the text on line ends and continues an unfinished stdout or stderr line through
 * mStandardOutPoint or mStandardErrorPoint. The remaining pieces go to LineBuffer.add, which drops
 * the oldest line once the limit is reached. Selection is held as SelectionPoint pairs that
 * adjustSelections shifts whenever lines leave the front of the buffer. Painting and adding are
 * coordinated through mLineAdded under the mLines lock, and a 500 ms task makes the caret blink
 * while input is awaited.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.control.STD;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.DebuggerFonts;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.task.FixedRateTask;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.DirectScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Slider;

/**
 * An SWT composite that handles the drawing and storing of a list of
 * text lines displayed in a single font and colour.
 * <p>
 * On reading data from the system the present implementation separates
 * new line characters and stores the text in relatively short strings.
 * The lines are stored in an {@link ArrayList} whose size is limited.
 * There are some anomalies when the text is discontiguous because the
 * underlying text has grown and lines have been discarded.
 * <p>
 * Currently new line characters are separated at read time. It
 * is possible that a new line character may be stored as an
 * error and the text from the pervious read may be stored as
 * standard out.
 */
@SuppressWarnings("nls")
public class LineBufferControl extends DirectScrollCanvas implements
        IPropertyChangeListener,
        MouseListener, MouseMoveListener, FocusListener, KeyListener, ThemeResponder,
        ClearConsoleAction.IClearable, SaveConsoleAction.ISaveable, ISelectionProvider
{
    /**
     * Set through setWaitingForInput and read by focusGained and Line.paint; while true the caret
     * is drawn two pixels wide and only when mCursorOn is set.
     */
    private boolean mWaitingForInput; // indicates whether input is awaited
    /**
     * Flipped by RedrawRunnable on each timer tick; Line.paint reads it only while
     * mWaitingForInput is true.
     */
    boolean mCursorOn; // indicates cursor state for flashing effect

    // values set in preference store
    private int mDebugSizeLimit;
    /**
     * Both limits stay zero until setSemihostingInstance or setDebugConsoleInstance loads them
     * from the preference store. internalAdd and updatePreferences use a limit only when the
     * matching instance flag is set.
     */
    private int mSemihostingSizeLimit;

    /**
     * while {@link #mWaitingForInput} is true
     * {@link #mCursorOn} is updated and {@link #redraw()}n every 500ms
     *
     * @return whether the console is waiting for input
     */
    public boolean isWaitingForInput()
    {
        return mWaitingForInput;
    }

    /**
     * ensures the cursor is displayed while {@link #mWaitingForInput} is true
     *
     * @param waitingForInput
     */

    public void setWaitingForInput(boolean waitingForInput)
    {
        // The flag is stored before the timer changes, because RedrawRunnable and Line.paint both
        // read it.
        mWaitingForInput = waitingForInput;
        if (mWaitingForInput)
            startTimer();
        else
            stopTimer();
    }

    /**
     * Runs on every tick of mRedrawTask. It flips the caret state and then repaints, or cancels
     * its own task once the control has been disposed.
     */
    class RedrawRunnable implements Runnable
    {
        @Override
        public void run() {
            // The flip happens before the disposal check, so every tick alternates the caret state
            // whatever the branch.
            mCursorOn = !mCursorOn;
            if (isDisposed())
                stopTimer();
            else
                redraw();
        }
    }

    /**
     * Cancels any running task first, so only one task toggles mCursorOn. Two tasks at the same
     * rate would flip it twice per period and the caret could look steady.
     */
    private void startTimer()
    {
        stopTimer(); // just in case
        // The two 500 values give the half-second blink period described on isWaitingForInput.
        mRedrawTask = FixedRateTask.scheduleAtFixedRate(mRedrawRunnable, true, 500, 500);
    }

    /**
     * Calling this again is harmless, because the field is nulled after cancel and a second call
     * sees null.
     */
    void stopTimer()
    {
        if (mRedrawTask != null)
        {
            mRedrawTask.cancel();
            mRedrawTask = null;
        }
    }

    /**
     * A private class that stores the position of a characer in
     * the text held in a LineBufferControl
     *
     * @see LineBufferControl.LineBuffer
     */
    static class SelectionPoint implements Comparable<SelectionPoint>

    {
        /**
         * The line index points into mLines and the char index is an offset into that line's
         * mText. Both are private with no setters, so a point never changes after it is built.
         */
        private int mLineIndex;
        private int mCharIndex;

        public SelectionPoint(int lineIndex, int charIndex)
        {
            this.mLineIndex = lineIndex;
            this.mCharIndex = charIndex;
        }

        /**
         * @param in is a SelectionPoint
         * @param numOfLines is the number of lines to erase from the start of the buffer
         * @return the adjusted SelectionPoint, or START_OF_FILE if a line from the SelectionPoint
         *         will be deleted, null if the input was null
         */

        public static SelectionPoint adjustSelection(SelectionPoint in, int numOfLines)
        {
            // Shifts a point up by the number of lines dropped from the front. For example, (5,3)
            // with 2 lines removed becomes (3,3), while (1,3) with 2 removed falls below zero and
            // collapses to START_OF_FILE, losing its column.
            if (in == null)
                return null;
            int newLine = in.mLineIndex - numOfLines;
            if (newLine < 0)
                return START_OF_FILE; // the line has been deleted
            return new SelectionPoint(newLine, in.mCharIndex);
        }

        /**
         * Returns the same instance when the offset is unchanged. This is harmless because points
         * cannot be modified.
         */
        public SelectionPoint newCharOffset(int charIndex)
        {
            if (charIndex == this.mCharIndex)
                return this;
            return new SelectionPoint(mLineIndex, charIndex);
        }

        /**
         * Orders points by line first and then by column, so (2,9) sorts before (3,0) and (3,1)
         * before (3,4).
         */
        @Override
        public int compareTo(SelectionPoint other)
        {
            if (mLineIndex == other.mLineIndex)
                return this.getCharIndex() - other.getCharIndex();
            return mLineIndex - other.mLineIndex;
        }

        public int getLineIndex()
        {
            return mLineIndex;
        }

        public int getCharIndex() {
            return mCharIndex;
        }

        @Override public
        String toString() { return new StringBuilder().append("Sel(").append(mLineIndex).append(", ").append(getCharIndex()).append(")").toString(); }

        /**
         * Hashes the same two fields that equals compares, so equal points land in the same
         * bucket.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + mCharIndex;
            result = prime * result + mLineIndex;
            return result;
        }

        /**
         * Because of the getClass check, only objects of exactly this class can be equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SelectionPoint other = (SelectionPoint) obj;
            if (mCharIndex != other.mCharIndex)
                return false;
            if (mLineIndex != other.mLineIndex)
                return false;
            return true;
        }

    }

    /**
     * Limit used by internalAdd when neither the semihosting nor the debug-console flag is set.
     */
    int SIZE_DEFAULT = 1000;
    public static final int    SIZE_MINIMUM     = 100;
    public static final int    SIZE_MAXIMUM     = 1000000;

    /**
     * contains a reference to a starting point when a drag select or terminal drag operation
     * is in progress
     */
    private SelectionPoint mDragDetectPoint = null;

    /**
     * Writes every stored line's text to a file chosen by the user, one println per line, and
     * drops the stream tags. It returns without doing anything when the plugin instance is null.
     */
    @Override
    public void saveAs()
    {
        DebuggerPlugin plugin = DebuggerPlugin.getInstance();
        if (plugin == null)
            return;

        IPreferenceStore store = plugin.getPreferenceStore();
        // The stored path is applied below only when it is non-empty and
        // "com.belbelio.debugger.plugin.consolebool" is set.
        String preferredPath = store.getString("com.belbelio.debugger.plugin.console");

        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText(LineBufferControl_LS.CONSOLE_DIALOG_TITLE);
        // Check whether there is a preferred path to use
        if (!preferredPath.equals("")
            && store.getBoolean("com.belbelio.debugger.plugin.consolebool"))
            dialog.setFilterPath(preferredPath);
        // EXPORT_NAMES and EXPORT_EXTENSIONS are parallel arrays, and filter index 1 preselects
        // the "Text (*.txt)" entry.
        dialog.setFilterExtensions(EXPORT_EXTENSIONS);
        dialog.setFilterNames(EXPORT_NAMES);
        dialog.setFilterIndex(1);
        // SWT then asks the user to confirm before an existing file is overwritten.
        dialog.setOverwrite(true);
        String fileName;
        // open returns null when the dialog is cancelled, which skips all writing.
        if ((fileName = dialog.open()) != null)
        {
            if (!fileName.isEmpty())
            {
                fileName = FilePath
                          .enforceExtension(fileName, LineBufferControl_LS.SAVE_CONSOLE_EXTENSION, true);
                PrintWriter writer = null;
                File file = new File(fileName);
                try
                {
                    // The PrintWriter constructor creates or truncates the file and throws if it
                    // cannot be opened; the catch only logs, leaving writer null so the loop below
                    // is skipped.
                    writer = new PrintWriter(file);
                }
                catch (Exception e)
                {
                    DebuggerPlugin.log("IO error during console SaveAs");
                }
                if (writer != null)
                {
                    // The line count is read once, and each line's text becomes one output line.
                    int lineCount = mLines.size();

                    for (int i = 0; i < lineCount; i++)
                        writer.println(mLines.get(i).mText);
                    writer.flush();
                    writer.close();
                }

                // The workspace refresh is attempted whether or not the write above took place.
                try
                {
                    WorkspaceUtils.refreshProject(file);
                }
                catch (CoreException exception)
                {
                    DebuggerPlugin.log(exception);
                }
            }
        }
    }

    /**
     * Selects from START_OF_FILE to the end of the last line. On an empty buffer both ends are
     * START_OF_FILE, so getSelection returns empty text.
     */
    public void selectAll()
    {
        setSelection(LineBufferControl.START_OF_FILE, endOfFile());
    }

    /**
     * Entry i of EXPORT_NAMES labels entry i of EXPORT_EXTENSIONS in the save dialog.
     */
    public static final String[] EXPORT_NAMES = { "All Files (*.*)", "Text (*.txt)" };
    public static final String[] EXPORT_EXTENSIONS = { "*", "*.txt" };

    /**
     * Shared instance that stands for the very start of the text. adjustSelection returns it when
     * a point's line is dropped, and callers compare against it with equals.
     */
    static final SelectionPoint START_OF_FILE = new SelectionPoint(0, 0);

    /**
     * the anchor of the current selection and the position of the caret
     */
    private SelectionPoint mDragStart;
    /**
     * The anchor stays fixed while mCaretPosition moves. Both are null until the first click,
     * after clear, and while no selection has been made, and the key helpers fall back to file
     * ends in that case.
     */
    private SelectionPoint mCaretPosition;

    /**
     * Start and end of highlighted text
     */
    SelectionPoint mSelectionStart = LineBufferControl.START_OF_FILE;
    /**
     * setSelection keeps mSelectionStart at or before mSelectionEnd. They are package-visible so
     * Line.paint can read them.
     */
    SelectionPoint mSelectionEnd = LineBufferControl.START_OF_FILE;

    /**
     * Non-null only while the last text on that stream ended without a line break, so the next
     * append on the stream continues that line rather than starting a new one.
     */
    private SelectionPoint mStandardOutPoint; // used as the target for appending pipe input to stdout
    private SelectionPoint mStandardErrorPoint; // used as the target for appending pipe input to stderr

    /**
     * Set by setSelection and cleared by clear. When it is false, getSelection returns an empty
     * selection and the navigation helpers treat the control as having no caret.
     */
    boolean mSelected = false;
    /**
     * Both flags are set in mouseDown from the click count and cleared in mouseUp; while set,
     * setSelection widens the selection to whole words or whole lines.
     */
    private boolean mWordExtend = false; // indicates whether word selected by double click
    private boolean mLineExtend = false; // indicates whether line selected by triple click

    /**
     * addLine treats a split piece that is exactly this one character as "delete the last
     * character of the continued line" instead of text to append.
     */
    private static final String BACKSPACE_STRING = new String(new char[]{8}); // create a string with a single backspace character

    /**
     * the stored lines of text, whose number is limited by the
     * preference settings.
     */
    LineBuffer mLines = new LineBuffer(this);

    /* Used to synchronise the addLine and paintIt */
    private boolean                       mLineAdded  = false;

    /**
     * Starts at 1 so the divisions in getSelection(Point) and paintCanvas never divide by zero.
     * paintCanvas replaces it with the measured font height on the first paint.
     */
    private int mFontHeight = 1; // this allows local overwriting of the font height
    /**
     * Left margin in pixels, applied when painting and hit-testing and added twice in computeSize.
     */
    private static final int    INDENT          = 5;

    /**
     * True from mouseDown to mouseUp; mouseMove extends the selection only while it is set.
     */
    private boolean mDraging;

    public static final String EMPTY_STRING = ""; //$NON-NLS-1$

    private boolean mDebugConsoleInstance = false;
    private boolean mSemihostingInstance = false;

    /**
     * When set, adjustView still updates the sliders but no longer scrolls the last line into
     * view.
     */
    private boolean mScrollLock;

    /**
     * Receives every key press before this control handles it, and can stop the navigation keys by
     * clearing e.doit.
     */
    private KeyLeach mKeyLeach;

    /**
     * Null whenever the caret is not blinking; startTimer and stopTimer keep it that way.
     */
    private FixedRateTask mRedrawTask;

    /**
     * One runnable is reused by every startTimer call.
     */
    private Runnable mRedrawRunnable = new RedrawRunnable();

    // ----------------------------------------------------------------------------
    // Constructor
    //
    // @param parent SWT parent
    // ----------------------------------------------------------------------------
    public LineBufferControl(Composite parent)
    {
        super(parent);
        // With automatic drag detection off, mouseDown calls dragDetect itself, and only for a
        // single press inside an existing selection.
        super.setDragDetect(false);

        // Registered here and unregistered in dispose, so themeChanged reaches only live controls.
        ThemeTracker.getInstance().register(this);
        // Applies the console colour and font. Both instance flags are still false here, so no
        // limit is loaded and no lines are trimmed.
        updatePreferences();
        addMouseListener(this);
        addMouseMoveListener(this);
        addFocusListener(this);
        addKeyListener(this);
        Slider verticalSlider = getVerticalSlider();
        // One scroll step equals one line. mFontHeight is still 1 at this point, and paintCanvas
        // resets both increments once it knows the real height.
        verticalSlider.setIncrement(mFontHeight);
        Display display = getDisplay();
        Cursor arrow = display.getSystemCursor(SWT.CURSOR_ARROW);
        verticalSlider.setCursor(arrow);
        Slider horizontalSlider = getHorizontalSlider();
        horizontalSlider.setIncrement(mFontHeight);
        horizontalSlider.setCursor(arrow);
        setEnabled(true);
        // The text area shows an I-beam cursor, while the two sliders keep the arrow set above.
        setCursor(display.getSystemCursor(SWT.CURSOR_IBEAM));

        setupDragAndDropSupport();

        // Matched by removePropertyChangeListener in dispose.
        DebuggerPlugin
                      .getPreferences().addPropertyChangeListener(this);
    }

    /**
     * Lets the selected text be dragged out as plain text, copy only.
     */
    private void setupDragAndDropSupport() {
        // set drag and drop transfer
        Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
        DragSource source = new DragSource(this, DND.DROP_COPY);
        source.setTransfer(types);
        source.addDragListener(new DragSourceListener() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // A drag starts only when there is a selection that covers at least one character.
                if (mSelected == true && mSelectionStart.equals(mSelectionEnd) == false)
                    event.doit = true;
                else
                    event.doit = false;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // getSelection() in this class always returns an LBCTextSelection, so the cast
                // holds.
                LBCTextSelection selection = (LBCTextSelection)getSelection();
                if (selection != null && selection.isEmpty() == false)
                    event.data = selection.getText();
                else
                    event.data = null;
            }

            @Override
            public void dragFinished(DragSourceEvent event)
            {
            }
        });
    }

    // ----------------------------------------------------------------------------
    // append
    //
    // Appends a string to the buffer of text
    // of class type OUT
    //
    // @param string the string to be added
    // ----------------------------------------------------------------------------
    public void append(String string) {
        // Adds the text as standard output; see addLine for how line breaks and an unfinished line
        // are handled.
        addLine(string, STD.OUT);
    }

    // ----------------------------------------------------------------------------
    // appendError
    //
    // Appends a string to the buffer of text
    // of class type ERR
    //
    // @param string the string to be added
    // ----------------------------------------------------------------------------
    public void appendError(String string) {
        // Adds the text as standard error, which has its own continuation point, so stdout and
        // stderr partial lines do not merge.
        addLine(string, STD.ERR);
    }

    // ----------------------------------------------------------------------------
    // appendInput
    //
    // Appends a string to the buffer of text
    // of class type IN
    //
    // @param string the string to be added
    // ----------------------------------------------------------------------------
    public void appendInput(String string) {
        // Input shares the stdout continuation point, so typed text can continue a pending stdout
        // line and keeps that line's colour.
        addLine(string, STD.IN);
    }

    // ----------------------------------------------------------------------------
    // dispose
    //
    // Overides the parent fully tidying up the line buffer
    // and makes sure the timer has been stopped.
    // ----------------------------------------------------------------------------
    @Override
    public void dispose()
    {
        // Detaches the theme and preference listeners, drops the key leach and the stored lines,
        // and cancels the blink task before the widget itself is disposed.
        ThemeTracker.getInstance().unregister(this);
        DebuggerPlugin
                      .getPreferences().removePropertyChangeListener(this);
        mKeyLeach = null;
        // Only the lines are cleared; the selection points keep their values.
        mLines.clear();
        if (mRedrawTask != null)
        {
            mRedrawTask.cancel();
            mRedrawTask = null;
        }
        super.dispose();
    }

    /**
     * Loads the debug-console limit and marks this control as a debug console. If the plugin
     * instance is null, neither the flag nor the limit changes.
     */
    public void setDebugConsoleInstance() {
        DebuggerPlugin plugin = DebuggerPlugin.getInstance();

        if (plugin != null) {
            // The stored value is used as it is.
            setDebugSizeLimit(plugin.getPreferenceStore().getInt("com.belbelio.debugger.plugin.debuglimit"));
            mDebugConsoleInstance = true;
        }
    }

    // ----------------------------------------------------------------------------
    // setSemihostingInstance
    // ----------------------------------------------------------------------------
    public void setSemihostingInstance() {
        // Same as setDebugConsoleInstance, but for the semihosting limit and flag.
        DebuggerPlugin plugin = DebuggerPlugin.getInstance();

        if (plugin != null) {
            setSemihostingSizeLimit(plugin.getPreferenceStore().getInt("com.belbelio.debugger.plugin.semihosting"));
            mSemihostingInstance = true;
        }
    }

    // ----------------------------------------------------------------------------
    // adjustSelections
    //
    // on deletion of lines from the buffer the display may
    // need to be redrawn. This adjusts the points that determine
    // the selection for any lines above to be removed
    //
    // @param numOfLines is the number of lines to be deleted
    // ----------------------------------------------------------------------------
    void adjustSelections(int numOfLines)
    {
        // All six points are shifted together so they keep naming the same text. Points whose line
        // was dropped collapse to START_OF_FILE, and null points stay null.
        this.mDragStart = SelectionPoint.adjustSelection(mDragStart, numOfLines);
        this.mCaretPosition = SelectionPoint.adjustSelection(mCaretPosition, numOfLines);
        this.mSelectionStart = SelectionPoint.adjustSelection(mSelectionStart, numOfLines);
        this.mSelectionEnd = SelectionPoint.adjustSelection(mSelectionEnd, numOfLines);
        this.mStandardOutPoint = SelectionPoint.adjustSelection(mStandardOutPoint, numOfLines);
        this.mStandardErrorPoint = SelectionPoint.adjustSelection(mStandardErrorPoint, numOfLines);
    }

    // ----------------------------------------------------------------------------
    // computeSize
    //
    // @overrides parent
    // ----------------------------------------------------------------------------
    @Override
    public Point computeSize(int wHint, int hHint)
    {
        // Ignores both hints. The width is the widest measured line plus INDENT on each side, and
        // the height is the line count times the line height, with a floor of 1; for example, 3
        // lines at 15 pixels give 45.
        int width = 1;
        int lineCount = mLines.size();
        Font font = getFont();
        for (int i = 0; i < lineCount; i++)
        {
            Line line = mLines.get(i);
            Point extent = TextMeasurer.getExtent(font, line.mText);
            if (extent.x > width)
                width = extent.x;
        }

        width += LineBufferControl.INDENT * 2;
        int height = lineCount * mFontHeight;
        if (height < 1)
            height = 1;
        return new Point(width, height);
    }

 /**
  * Clears all text and selections in the console, and resets
  * the sliders and redraws the area
  * <p>
  * Also marks the console cursor location for stdout and stderr
  * to null
  * </p>
  */
    @Override
    public void clear() {
        // Resets the buffer, the caret and all selection state, then resizes the sliders and
        // repaints. The two continuation points are nulled so the next output of either stream
        // starts a new line.
        mLines.clear();
        mLineAdded = false;
        mDragStart = null;
        mCaretPosition = null;
        mDraging = false;
        // setSelection leaves mSelected true and notifies listeners, so the flag is cleared again
        // on the next line.
        setSelection(LineBufferControl.START_OF_FILE, LineBufferControl.START_OF_FILE);
        mSelected = false;
        mWordExtend = false;
        mLineExtend = false;
        adjustSliders();
        redraw();
        mStandardErrorPoint = null;
        mStandardOutPoint = null;
    }

    /**
     * Both ends count as inside, and an empty selection contains nothing. For a selection
     * (1,2)-(1,5), the point (1,5) is inside and (1,6) is not.
     */
    public boolean isInSelection(SelectionPoint point) {
        if (mSelected == false)
            return false;
        if (mSelectionStart.equals(point) && mSelectionEnd.equals(point))
            return false;
        if (mSelectionStart.compareTo(point) <= 0 && mSelectionEnd.compareTo(point) >= 0)
            return true;
        else
            return false;
    }

    @Override
    public ISelection getSelection() {
        if (!mSelected)
            return new LBCTextSelection();

        // A collapsed selection keeps its position but carries empty text.
        if (mSelectionStart.equals(mSelectionEnd))
            return new LBCTextSelection(mSelectionStart, mSelectionEnd, EMPTY_STRING);

        int endLine = mSelectionEnd.getLineIndex();
        int startLine = mSelectionStart.getLineIndex();
        // getLine returns null for indexes outside the buffer. If both ends are missing, an empty
        // selection is returned; otherwise the missing end's index is stepped toward the other
        // end.
        Line firstLineInBuffer = mLines.getLine(startLine);
        Line lastLineInBuffer = mLines.getLine(endLine);
        if (firstLineInBuffer == null) {
            if (lastLineInBuffer == null)
                return new LBCTextSelection();
            startLine++;
            while (mLines.getLine(startLine++) == null)
                /* nothing */;
        } else if (lastLineInBuffer == null) {
            endLine--;
            while (mLines.getLine(endLine--) == null)
                /* nothing */;

        }

        StringBuilder out = new StringBuilder();

        int lineIndex;
        String t;

        // A line index beyond the buffer contributes empty text.
        for (lineIndex = startLine; lineIndex <= endLine; lineIndex++) {
            if (lineIndex < mLines.size())
                t = mLines.getLine(lineIndex).mText;
            else
                t = EMPTY_STRING;

            // For example, with lines "abc" and "defg" and a selection (0,1)-(1,2), this produces
            // "bc\nde".
            if (lineIndex == startLine) {
                if (lineIndex == endLine)
                    out.append(t.substring(mSelectionStart.getCharIndex(), mSelectionEnd.getCharIndex()));
                else {
                    out.append(t.substring(mSelectionStart.getCharIndex()));
                    out.append("\n");
                }
            } else if (lineIndex == endLine) {
                out.append(t.substring(0, mSelectionEnd.getCharIndex()));
            } else {
                out.append(t);
                out.append("\n");
            }
        }

        return new LBCTextSelection(mSelectionStart, mSelectionEnd, out.toString());
    }

    /*
     * Returns an array list of strings each representing a line from the input
     */
    private ArrayList<String> splitLines(String s)
    {
        // Splits at whichever of "\n" or "\r\n" comes first, while a lone "\r" stays in the text.
        // A trailing line end leaves a final empty piece: "a\r\nb\n" gives ["a","b",""], "x" gives
        // ["x"], and "" gives [""].
        ArrayList<String> out = new ArrayList<>();
        while (true) {
            int len = s.length();
            int i = s.indexOf("\n");
            int j = s.indexOf("\r\n");
            if (i == -1)
                i = len;
            if (j == -1)
                j = len;

            int min = i < j ? i : j;
            if (min == len) {
                out.add(s);
                return out;
            }
            out.add(s.substring(0, min));
            // Skips one character for "\n" and two for "\r\n", so the break characters never reach
            // the stored text.
            int x = i < j ? 1 : 2;
            s = s.substring(min + x);
        }
    }

    /*
     * Add a new line to end of buffer
     */
    void addLine(String string, STD colorID)
    {
        // Standard error continues at its own point, while every other stream continues at the
        // stdout point.
        SelectionPoint point = (colorID == STD.ERR) ? mStandardErrorPoint : mStandardOutPoint;

        ArrayList<String> lines = splitLines(string);

        boolean hangingLine = false;
        int lastIndex = lines.size() - 1;
        // splitLines always returns at least one piece, so this index exists. An empty last piece
        // means the text ended with a line break and is dropped; otherwise the last piece is an
        // unfinished (hanging) line.
        String lastString = lines.get(lastIndex);
        if (lastString.isEmpty()) {
            lines.remove(lastIndex);
        } else
            hangingLine = true;

        SelectionPoint endPoint = null;

        // Only the first piece can continue the pending line, because point is nulled after it is
        // used; every later piece becomes a new line through add1Line.
        for (String s : lines) {
            if (point != null) {
                int lineIndex = point.getLineIndex();
                Line line = mLines.getLine(lineIndex);
                if (line != null) {
                    // A piece that is exactly one backspace removes the last character of the
                    // continued line, and does nothing when the line is already empty.
                    if (s.equals(BACKSPACE_STRING)) {
                        int length = line.mText.length();

                        if (length > 0) {
                            line.mText = line.mText.substring(0, length - 1);
                        }
                    } else {
                        String mText = line.mText;
                        line.mText = mText + s;
                    }

                    // When this continued line is also the hanging end, the next append of this
                    // stream resumes at its new end.
                    if (hangingLine)
                        endPoint = point.newCharOffset(line.mText.length());
                    point = null;
                } else {
                    // The target line is no longer in the buffer, so the piece is not shown. point
                    // stays set, so any later pieces of this call take this branch as well.
                    endPoint = endOfFile();
                    /*
                     * typically the line has been deleted whilst this appending thread has been running
                     * don't show this string
                     */
                }
            } else {
                add1Line(s, colorID);
                endPoint = null;
            }
        }

        // If the last piece was added as a new line, its end is the end of the file. A text that
        // ended with a line break leaves no continuation, so the next append starts a new line;
        // for example, appending "" ends a pending line.
        if (hangingLine) {
            if (endPoint == null)
                endPoint = endOfFile();
        } else
            endPoint = null;

        // Standard error updates only its own point. Every other stream also moves the caret to
        // the continuation point, or to the end of the file, as a collapsed selection.
        if (colorID == STD.ERR) {
            mStandardErrorPoint = endPoint;
        } else {
            mStandardOutPoint = endPoint;

            if (endPoint == null)
                endPoint = endOfFile();
            setSelection(endPoint, endPoint);
        }

        SafeRedraw.exec(this);
    }

    /*
     * Takes a string and adds a line to the buffer
     */
    private void add1Line(String string, STD colorID)
    {
        // Tabs are expanded before storing, so character offsets and measured widths match the
        // painted text.
        string = expandTabs(string, 4);
        // The same lock guards paintCanvas and getSelection(Point). Setting mLineAdded inside it
        // tells the next paint to resize and scroll rather than draw.
        synchronized (mLines)
        {
            mLines.add(new Line(string, colorID));
            mLineAdded = true;
        }
        SafeRedraw.exec(this);
    }

    /**
     * Updates the sliders for the new line count and, unless scroll lock is on, scrolls the last
     * line into view before repainting. It is called from internalAdd and from the paint that
     * follows an add.
     */
    void adjustView() { adjustSliders(); if (!mScrollLock)
        scrollRectIntoView(getLastLineBounds(), true); redraw(); }

    /*
     * Removes tabs in a string by expanding them
     */
    private String expandTabs(String string, int tabWidth)
    {
        // Replaces only the first tab, padding it to the next multiple of tabWidth, then recurses,
        // so later tabs are measured against the already expanded columns. For example, with a
        // width of 4, "ab\tc" becomes "ab  c", and a tab at column 4 gets four spaces.
        int i = string.indexOf('\t');
        if (i == -1)
            return string;
        StringBuilder sb = new StringBuilder();
        sb.append(string, 0, i);
        for (int spaces = tabWidth - i % tabWidth; spaces > 0; spaces--)
            sb.append(' ');
        sb.append(string, i + 1, string.length());
        return expandTabs(sb.toString(), tabWidth);
    }

    /*
     * Returns the bounds of the 'last' line
     */
    private Rectangle getLastLineBounds()
    {
        // A 10-pixel-wide box on the last line. With 5 lines of height 15 it starts at y=60, and
        // with no lines y is -15.
        int h = mFontHeight;
        return new Rectangle(0, (mLines.size() - 1) * h, 10, h);
    }

    @Override
    protected void paintCanvas(OriginGraphics gc)
    {
        // When the measured font height differs from mFontHeight, this paint only stores the new
        // height, resets the scroll increments and sliders, and asks for another redraw. Every
        // line position depends on this height, so nothing is drawn with the old value.
        int realHeight = gc.getFontMetrics().getHeight();
        if (mFontHeight != realHeight) {
            mFontHeight = realHeight;
            getVerticalSlider().setIncrement(mFontHeight);
            getHorizontalSlider().setIncrement(mFontHeight);
            adjustSliders();
            redraw();
            return;
        }

        boolean lineAdded = false;

        synchronized (mLines)
        {

            // Normal path: fills the clip area with the background and paints only the lines that
            // overlap it. For example, a clip at y=40 with height 50 and 15-pixel lines gives
            // firstLine 2 and lastLine 90/15+1=7, capped at the buffer size.
            if (mLineAdded == false)
            {
                Rectangle clipping = gc.getClipping();

                gc.fillRectangle(clipping);
                int firstLine = clipping.y / mFontHeight;

                int size = mLines.size();

                int lastLine = (clipping.y + clipping.height) / mFontHeight + 1;
                lastLine = Math.min(lastLine, size);

                for (int i = firstLine; i < lastLine; i++)
                {
                    Line line = mLines.get(i);
                    line.paint(gc, i);
                }
            } else {
                // After an add, this paint only consumes the flag; adjustView runs outside the
                // lock and triggers the redraw that actually draws the lines.
                mLineAdded = false;
                lineAdded = true;
            }
        }

        if (lineAdded)
        {
            adjustView();
        }
    }


    private SelectionPoint getSelection(Point point)
    {
        int line = point.y / mFontHeight;
        if (line < 0)
            return LineBufferControl.START_OF_FILE;

        synchronized (mLines)
        {

            if (line < mLines.size())
            {
                Line l = mLines.getLine(line);
                if (l == null)
                    return LineBufferControl.START_OF_FILE;
                // The column is the character offset at the pixel x minus the left margin, as
                // found by TextMeasurer.
                int c = TextMeasurer.getCharOffset(getFont(), l.mText, point.x - LineBufferControl.INDENT);
                return new SelectionPoint(line, c);
            }

            if (mLines.size() != 0)
            {
                int i = mLines.size() - 1;
                Line l = mLines.getLine(i);
                if (l == null)
                    return LineBufferControl.START_OF_FILE;
                int c = l.mText.length();
                return new SelectionPoint(i, c);
            }
        }
        return LineBufferControl.START_OF_FILE;
    }

    /**
     * Returns the point on-screen.
     *
     * @param s the SelectionPoint
     * @return a Point giving the on-screen location of the selection point
     */
    private Point getLocation(SelectionPoint s) {
        // Inverse of getSelection(Point): x is the margin plus the width of the text before the
        // column, and y is the line index times the line height. A line outside the buffer keeps x
        // at the margin.
        int lineIndex = s.getLineIndex();
        int x = 0;
        if (lineIndex >= 0 && lineIndex < mLines.size()) {
            Line line = mLines.getLine(lineIndex);
            if (line == null)
                return new Point(0, 0);
            Point extent = TextMeasurer.getExtent(getFont(), line.mText.substring(0, s.getCharIndex()));
            x = extent.x;
        }
        return new Point(LineBufferControl.INDENT + x, lineIndex * mFontHeight);
    }

    /**
     * Puts the two points in order, widens them for word or line selection, notifies listeners,
     * marks the selection active and repaints; callers may pass the anchor and caret in either
     * order.
     */
    private void setSelection(SelectionPoint sel1, SelectionPoint sel2) {
        if (sel1.compareTo(sel2) < 0) {
            mSelectionStart = sel1;
            mSelectionEnd = sel2;
        } else {
            mSelectionStart = sel2;
            mSelectionEnd = sel1;
        }

        if (mLineExtend) {
            mSelectionStart = mSelectionStart.newCharOffset(0);
            Line line = mLines.getLine(mSelectionEnd.getLineIndex());
            int length = (line == null) ? 0 : line.mText.length();
            mSelectionEnd = mSelectionEnd.newCharOffset(length);
        } else if (mWordExtend) {
            Line line = mLines.getLine(mSelectionStart.getLineIndex());
            if (line != null)
                mSelectionStart = mSelectionStart.newCharOffset(getWordStart(line.mText, mSelectionStart.getCharIndex()));
            line = mLines.getLine(mSelectionEnd.getLineIndex());
            int we = (line == null) ? 0 : getWordEnd(line.mText, mSelectionEnd.getCharIndex());
            mSelectionEnd = mSelectionEnd.newCharOffset(we);
        }

        selectionChanged();

        mSelected = true;
        SafeRedraw.exec(this);
    }

    /**
     * Builds one event from the current selection and delivers it to each listener while the
     * listener list is locked.
     */
    private void selectionChanged() {
        synchronized (mSelectionChangedListeners) {
            SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
            for (ISelectionChangedListener listener : mSelectionChangedListeners) {
                listener.selectionChanged(event);
            }
        }
    }

    /**
     * A word character is any character that can appear in a Java identifier, such as letters,
     * digits, '_' and '$'.
     */
    private static boolean isWord(char c) { return Character.isJavaIdentifierPart(c); }

    private static boolean isNonWord(char c) { return !isWord(c); }

    /**
     * True at or past the end of the string, or at a non-word character that follows a word
     * character; offset 0 is never a word end.
     */
    private static boolean isAtEndOfWord(String s, int offset) {
        if (offset < 1)
            return false;
        if (s == null)
            return true;

        if (offset >= s.length())
            return true;

        if (isNonWord(s.charAt(offset))) {
            if (isWord(s.charAt(offset - 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves forward until isAtEndOfWord holds. For example, "foo bar" from offset 1 gives 3, and
     * "a  b" from offset 2 runs across the spaces to 4.
     */
    private static int getWordEnd(String s, int charOffset) {
        if (s == null)
            return 0;
        int l = s.length();
        if (charOffset == l)
            return charOffset;
        while (!isAtEndOfWord(s, charOffset)) {
            charOffset++;
        }
        return charOffset;
    }

    /**
     * Moves back while both the current and the previous characters are word characters. For
     * example, "foo bar" from offset 5 stops at 4, and an offset equal to the length is returned
     * unchanged.
     */
    private static int getWordStart(String s, int charOffset) {
        if (s == null)
            return 0;
        if (charOffset == s.length())
            return charOffset;
        while (charOffset > 0) {
            if (isNonWord(s.charAt(charOffset)))
                return charOffset;
            if (isNonWord(s.charAt(charOffset - 1)))
                return charOffset;
            charOffset--;
        }
        return 0;
    }

    // -------------------------------------------------------------------
    // Implementation of MouseListener
    // -------------------------------------------------------------------
    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    /**
     * Only the primary button (button 1) selects; higher button numbers are ignored.
     */
    @Override
    public void mouseDown(MouseEvent e)
    {
        if (e.button >= 2)
            return;

        SelectionPoint point = getSelection(toVirtual(new Point(e.x, e.y)));
        // A single press inside a selection starts drag detection instead of moving the caret.
        // mDragDetectPoint lets mouseUp turn a press with no drag into a caret placement.
        if (e.count == 1 && isInSelection(point))
        {
            mDragDetectPoint = point;
            dragDetect(e);
            return;
        }
        // The click count modulo 4 picks the mode: 2 selects words, 3 selects lines, 0 selects
        // all, and 1 is a plain click. For example, a fifth click acts as plain and a sixth as a
        // word selection.
        if (e.count % 4 == 2)
            mWordExtend = true;
        else if (e.count % 4 == 3)
            mLineExtend = true;

        setFocus();
        // Capturing the mouse keeps move and release events coming while the pointer is outside
        // the control during a drag.
        setCapture(true);
        mDraging = true;

        if (e.count % 4 == 0)
        {
            selectAll();
        }
        else if ((e.stateMask & SWT.SHIFT) == 0)
        {
            mDragStart = point;
            mCaretPosition = point;
            setSelection(mDragStart, mDragStart);
        }
        else
        {
            // Shift-click extends from the existing anchor, or from the clicked point when there
            // is no anchor yet.
            mCaretPosition = point;
            if (mDragStart == null)
                mDragStart = mCaretPosition;
            setSelection(mDragStart, mCaretPosition);
        }
    }

    @Override
    public void mouseUp(MouseEvent e)
    {
        setCapture(false);
        mDraging = false;
        SelectionPoint point = getSelection(toVirtual(new Point(e.x, e.y)));
        // Release at the point where drag detection began, meaning nothing was dragged, so the
        // click collapses the selection to a caret there.
        if (point.equals(mDragDetectPoint))
        {
            // The start selection was changed by a drag detect
            mDragDetectPoint = null;
            mDragStart = point;
            mCaretPosition = point;
            setSelection(mDragStart, mCaretPosition);
        }

        mDragDetectPoint = null;
        // The extend flags are cleared here, so word and line widening lasts only for a single
        // press and drag.
        mWordExtend = false;
        mLineExtend = false;
    }

    // -------------------------------------------------------------------
    // Implementation of MouseMoveListener
    // -------------------------------------------------------------------
    @Override
    public void mouseMove(MouseEvent e)
    {
        if (mDraging)
        {
            // The caret follows the pointer while the anchor from mouseDown stays fixed.
            mCaretPosition = getSelection(toVirtual(new Point(e.x, e.y)));
            setSelection(mDragStart, mCaretPosition);
        }
    }

    // -------------------------------------------------------------------
    // Implementation of FocusListener
    // -------------------------------------------------------------------
    @Override
    public void focusGained(FocusEvent e)
    {
        // The blink restarts only while input is awaited. Both focus handlers repaint because
        // Line.paint draws the caret only while the control has focus.
        if (mWaitingForInput)
            startTimer();
        redraw();
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        stopTimer();
        redraw();
    }

    // -------------------------------------------------------------------
    // Implementation of KeyListener
    // -------------------------------------------------------------------
    @Override
    public void keyPressed(KeyEvent e)
    {
        // The leach sees the key first; if it clears e.doit, none of the navigation below runs.
        if (mKeyLeach != null)
        {
            mKeyLeach.keyPressForwarded(e);
        }

        if (e.doit)
        {
            boolean noShift = (e.stateMask & SWT.SHIFT) == 0;
            // Without Shift, or with no active selection, a move collapses the selection to the
            // new caret. Shift with a selection moves only the caret and keeps the anchor.
            boolean dontExtend = !mSelected || noShift;

            switch (e.keyCode)
            {
                case SWT.ARROW_UP:
                {
                    SelectionPoint s = above();
                    extendSelection(s, dontExtend);
                    // Marks the key as handled here.
                    e.doit = false;
                    break;
                }
                case SWT.ARROW_DOWN:
                {
                    SelectionPoint s = below();
                    extendSelection(s, dontExtend);
                    e.doit = false;
                    break;
                }
                case SWT.ARROW_LEFT:
                {
                    SelectionPoint s = leftOf();
                    extendSelection(s, dontExtend);
                    e.doit = false;
                    break;
                }
                case SWT.ARROW_RIGHT:
                {
                    SelectionPoint s = rightOf();
                    extendSelection(s, dontExtend);
                    e.doit = false;
                    break;
                }
                case SWT.HOME:
                {
                    SelectionPoint s = startOfLine();
                    extendSelection(s, dontExtend);
                    e.doit = false;
                    break;
                }
                case SWT.END:
                {
                    SelectionPoint s = endOfLine();
                    extendSelection(s, dontExtend);
                    e.doit = false;
                    break;
                }
            }
        }
    }

    private SelectionPoint endOfLine() {
        SelectionPoint s;
        // With no caret the key goes to the end of the file. A caret past the last line gets
        // column 0.
        if (!mSelected || mCaretPosition == null)
            s = endOfFile();
        else {
            int lineIndex = mCaretPosition.getLineIndex();
            int c;
            if (lineIndex < mLines.size()) {
                Line line = mLines.getLine(lineIndex);
                if (line == null)
                    return null;
                c = line.mText.length();
            } else
                c = 0;
            s = mCaretPosition.newCharOffset(c);
        }
        return s;
    }

    private SelectionPoint startOfLine() {
        SelectionPoint s;
        // With no caret Home goes to START_OF_FILE; otherwise it goes to column 0 of the caret's
        // line.
        if (!mSelected || mCaretPosition == null)
            s = LineBufferControl.START_OF_FILE;
        else
            s = mCaretPosition.newCharOffset(0);
        return s;
    }

    private SelectionPoint above() {
        SelectionPoint s;
        // With no caret, Up goes to the end of the file, as Down, Right and End do.
        if (!mSelected || mCaretPosition == null)
            s = endOfFile();
        else
            s = above(mCaretPosition);
        return s;
    }

    private SelectionPoint below() {
        SelectionPoint s;
        if (!mSelected || mCaretPosition == null)
            s = endOfFile();
        else
            s = below(mCaretPosition);
        return s;
    }

    private SelectionPoint leftOf() {
        SelectionPoint s;
        // With no caret, Left goes to START_OF_FILE.
        if (!mSelected || mCaretPosition == null)
            s = LineBufferControl.START_OF_FILE;
        else
            s = leftOf(mCaretPosition);
        return s;
    }

    private SelectionPoint rightOf() {
        SelectionPoint s;
        if (!mSelected || mCaretPosition == null)
            s = endOfFile();
        else
            s = rightOf(mCaretPosition);
        return s;
    }

    /**
     * Moves the caret, and also the anchor when not extending, scrolls a one-pixel caret box into
     * view and reapplies the selection from anchor to caret.
     */
    private void extendSelection(SelectionPoint newSelectionPoint, boolean dontExtend) {
        mCaretPosition = newSelectionPoint;
        if (dontExtend) {
            mDragStart = newSelectionPoint;
        }
        Point location = getLocation(newSelectionPoint);
        scrollRectIntoView(new Rectangle(location.x, location.y, 1, mFontHeight), false);
        setSelection(mDragStart, mCaretPosition);
    }

    /**
     * Moves by pixels, not characters: the caret's x is kept and the point one line height up is
     * hit-tested, so the column follows the visual position. From the top line, y becomes -15 at
     * 15-pixel lines, which gives START_OF_FILE.
     */
    private SelectionPoint above(SelectionPoint sel) {
        Point p = getLocation(sel);
        p.y -= mFontHeight;
        return getSelection(p);
    }

    /**
     * From the last line the point falls below the text, and getSelection(Point) returns the end
     * of the last line.
     */
    private SelectionPoint below(SelectionPoint sel) {
        Point p = getLocation(sel);
        p.y += mFontHeight;
        return getSelection(p);
    }

    /**
     * Within a line the caret steps back one character; at column 0 it moves to the end of the
     * previous line.
     */
    private SelectionPoint leftOf(SelectionPoint selection) {
        /*
         * move left one character
         *
         * return START_OF_FILE if they tried that before
         */
        if (selection.equals(LineBufferControl.START_OF_FILE))
            return selection;

        int offset = selection.getCharIndex();
        if (offset > 0) {
            return selection.newCharOffset(offset - 1);
        }
        int lineIndex = selection.getLineIndex() - 1;
        return new SelectionPoint(lineIndex, mLines.getLine(lineIndex).mText.length());
    }

    /**
     * Stays put at the end of the file; at the end of a line it moves to column 0 of the next
     * line.
     */
    private SelectionPoint rightOf(SelectionPoint sel) {
        if (sel.equals(endOfFile()))
            return sel;

        if (sel.getCharIndex() < mLines.getLine(sel.getLineIndex()).mText.length()) {
            return sel.newCharOffset(sel.getCharIndex() + 1);
        }
        return new SelectionPoint(sel.getLineIndex() + 1, 0);
    }

    /**
     * The end of the last line, or START_OF_FILE when the buffer is empty.
     */
    private SelectionPoint endOfFile() {
        SelectionPoint sel;
        if (mLines.size() != 0) {
            int line = mLines.size() - 1;
            sel = new SelectionPoint(line, mLines.get(line).mText.length());
        } else
            sel = LineBufferControl.START_OF_FILE;
        return sel;
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    // ----------------------------------------------------------------------------
    // updatePreferences
    // ----------------------------------------------------------------------------
    private void updatePreferences()
    {
        // Reapplies the theme colour and font, and for a flagged console reloads its limit and
        // trims the buffer at once. It runs from the constructor, themeChanged and propertyChange.
        setBackground(DebuggerColors.getConsoleBackground());
        setFont(DebuggerFonts.getConsole());

        if (isSemihostingInstance())
        {
            setSemihostingInstance();
            removeExtraLines(getSemihostingSizeLimit());
        }
        else if (isDebugConsoleInstance())
        {
            setDebugConsoleInstance();
            removeExtraLines(getDebugSizeLimit());
        }
        redraw();
    }

    // ----------------------------------------------------------------------------
    // removeExtraLines
    // ----------------------------------------------------------------------------
    private void removeExtraLines(int maxSize) {
        int currentSize = mLines.size();

        if (currentSize > maxSize) {
            int linesToRemove = currentSize - maxSize;

            adjustSelections(linesToRemove);

            if (linesToRemove > 1) {
                // The tail is copied out because subList is a view of mLinesArray, and clearing
                // the backing list would otherwise empty it too.
                ArrayList<Line> lineSet = new ArrayList<>(currentSize - linesToRemove);

                lineSet.addAll(mLines.mLinesArray.subList(linesToRemove, currentSize));

                mLines.mLinesArray.clear();

                mLines.mLinesArray = lineSet;
            } else {
                mLines.mLinesArray.remove(0);
            }

            adjustSliders();
        }
    }

    /**
     * Warning and debug lines use these fixed colours rather than theme colours.
     */
    private static final Color COLOR_WARNING = Colors.COLORS.create(new RGB(204, 139, 10));
    private static final Color COLOR_DEBUG = Colors.COLORS.create(new RGB(155, 14, 194));

    /**
     * An inner class, so painting can read the enclosing control's selection, focus, font and
     * caret state.
     */
    class Line {
        /**
         * Changed in place by addLine when a pending line is continued or backspaced.
         */
        String mText;
        STD mColor;

        public Line(String string, STD colorID) {
            this.mText = string;
            this.mColor = colorID;
        }

        /**
         * Draws up to three pieces, the text before the selection, the selected text and the text
         * after it, and then the caret when this line holds a collapsed selection.
         */
        public void paint(OriginGraphics gc, int lineNumber) {
            int len = mText.length();

            int selStart = 0;
            int selEnd = 0;
            boolean onLine = false;

            // This default covers any STD value the switch does not list.
            Color color = DebuggerColors.getConsoleOutput();

            switch(mColor) {
            case IN:
                color = DebuggerColors.getConsoleInput();
                break;
            case OUT:
                color = DebuggerColors.getConsoleOutput();
                break;
            case ERR:
                color = DebuggerColors.getConsoleError();
                break;
            case WARNING:
                color = COLOR_WARNING;
                break;
            case DEBUG:
                color = COLOR_DEBUG;
                break;
            }

            if (mSelected) {
                if (lineNumber < mSelectionStart.getLineIndex())
                    selStart = len;
                else if (lineNumber == mSelectionStart.getLineIndex()) {
                    selStart = mSelectionStart.getCharIndex();
                    onLine = true;
                }

                if (lineNumber < mSelectionEnd.getLineIndex())
                    selEnd = len;
                else if (lineNumber == mSelectionEnd.getLineIndex())
                    selEnd = mSelectionEnd.getCharIndex();
            }

            // Line positions use the gc's current font height, the same value paintCanvas compares
            // with mFontHeight.
            int height = gc.getFontMetrics().getHeight();
            int y = height * lineNumber;
            int x = LineBufferControl.INDENT;
            // draw unselected start of line
            if (selStart != 0) {
                gc.setForeground(color);
                String s = mText.substring(0, selStart);
                gc.drawText(s, x, y);
                x += TextMeasurer.getExtent(getFont(), s).x;
            }

            // draw selected bit
            int caretX = x;
            // Selected text is drawn white on the system selection colour, which depends on focus,
            // and the background is restored afterwards.
            if (selStart != selEnd) {
                Color bg = getBackground();
                gc.setForeground(Colors.getSystemWhite());

                gc.setBackground(Colors.getSystemSelection(isFocusControl()));

                String s = mText.substring(selStart, selEnd);
                gc.drawText(s, x, y);
                x += TextMeasurer.getExtent(getFont(), s).x;
                gc.setBackground(bg);
            }

            // deal with background
            gc.setForeground(color);

            // draw unselected end of line
            gc.drawText(mText.substring(selEnd), x, y);

            // The caret appears only on the start line of a collapsed selection while focused. It
            // is a steady 1-pixel bar normally, or a 2-pixel bar that blinks with mCursorOn while
            // input is awaited.
            if (selStart == selEnd &&
                onLine &&
                isFocusControl())
            {
                gc.setForeground(DebuggerColors.getConsoleOutput());

                if (mWaitingForInput)
                {
                    if (mCursorOn)
                        gc.drawWithinRectangle(caretX, y, 2, height);
                }
                else
                    gc.drawWithinRectangle(caretX, y, 1, height);
            }
        }
    }

    /**
     * Wraps the line list. mLinesArray is package-visible because removeExtraLines replaces it
     * with a trimmed copy.
     */
    class LineBuffer {
        ArrayList<Line> mLinesArray = new ArrayList<>();
        private final LineBufferControl mLineBufferControl;

        public LineBuffer(LineBufferControl lineBufferControl) {
            mLineBufferControl = lineBufferControl;
        }

        public int size() {
            return mLinesArray.size();
        }

        /**
         * Called from add1Line. When the caller is not on the UI thread, the insert is handed to
         * UITask.callOnUIThread.
         */
        public void add(final Line line) {
            /*
             * adding lines to the buffer can change the sliders
             * which is not allowed on a non-UI thread
             */
            if (Display.getCurrent() == null) {
                UITask.callOnUIThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        internalAdd(line);
                    }
                });
            } else {
                internalAdd(line);
            }
        }

        /**
         * Picks the limit for this console type. At or above it, the selections are shifted by one
         * and the oldest line is dropped before the new line is added; for example, with a limit
         * of 1000, a full buffer stays at 1000 lines.
         */
        void internalAdd(Line line) {
            int bufferSizeLimit = SIZE_DEFAULT;
            if (isSemihostingInstance()) {
                bufferSizeLimit = getSemihostingSizeLimit();
            } else if (isDebugConsoleInstance()) {
                bufferSizeLimit = getDebugSizeLimit();
            }

            if (size() >= bufferSizeLimit) {
                adjustSelections(1);
                mLinesArray.remove(0);
            }
            mLinesArray.add(line);
            mLineBufferControl.adjustView();
        }

        /**
         * Returns null for any index outside the list, whereas get below throws for it.
         */
        public Line getLine(int i) {
            if (i < 0)
                return null;
            if (i >= mLinesArray.size())
                return null;
            return mLinesArray.get(i);
        }

        public Line get(int i) {
            return mLinesArray.get(i);
        }

        /**
         * Only the list is emptied; the callers reset the selection points themselves.
         */
        public void clear() {
            mLinesArray.clear();
        }
    }

    // ----------------------------------------------------------------------------
    // themeChanged
    //
    // @see com.belbelio.eclipse.toolkit.widget.ThemeResponder#themeChanged()
    // ----------------------------------------------------------------------------
    @Override
    public void themeChanged()
    {
        // A theme change reloads colours, fonts and the active limit.
        updatePreferences();
    }

    // ----------------------------------------------------------------------------
    // setScrollLock
    //
    // @param scrollLock true/false
    // ----------------------------------------------------------------------------
    public void setScrollLock(boolean scrollLock)
    {
        // Read by adjustView, so it applies from the next added line.
        this.mScrollLock = scrollLock;
    }

    // ----------------------------------------------------------------------------
    // addKeyLeach
    //
    // @param leach
    // ----------------------------------------------------------------------------
    public void addKeyLeach(KeyLeach leach)
    {
        // Only one leach is kept; a new one replaces the old, and null stops forwarding.
        this.mKeyLeach = leach;
    }

    // ----------------------------------------------------------------------------
    // KeyLeach
    // ----------------------------------------------------------------------------
    public interface KeyLeach
    {
        void keyPressForwarded(KeyEvent e);
    }

    /**
     * Every access locks the list itself, including the delivery loop in selectionChanged.
     */
    ArrayList<ISelectionChangedListener> mSelectionChangedListeners = new ArrayList<>();

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        synchronized (this.mSelectionChangedListeners) {
            this.mSelectionChangedListeners.add(listener);
        }
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        synchronized (this.mSelectionChangedListeners) {
            this.mSelectionChangedListeners.remove(listener);
        }
    }

    /**
     * Selection cannot be set from outside; only mouse, keyboard and the append methods change it.
     */
    @Override
    public void setSelection(ISelection selection) {}

    // ----------------------------------------------------------------------------
    //
    // static class LBCTextSelection
    //
    // this class is for the purpose of passing selected text of the console to other
    // classes when callback getSelection() is used
    // ----------------------------------------------------------------------------
    public static class LBCTextSelection implements ITextSelection {
        /**
         * The text is captured when the object is built, so later buffer changes do not alter it.
         */
        private SelectionPoint mStart;
        private SelectionPoint mEnd;
        private String         mText;

        public LBCTextSelection() {
        }

        public LBCTextSelection(SelectionPoint start, SelectionPoint end, String text) {
            this.mStart = start;
            this.mEnd = end;
            this.mText = text;
        }

        @Override
        public int getEndLine() {
            if (mEnd == null)
                return -1;
            return mEnd.getLineIndex();
        }

        @Override
        public int getLength() {
            // -1 marks the no-argument selection made when nothing is selected.
            if (mText == null)
                return -1;
            return mText.length();
        }

        @Override
        public int getOffset() {
            // There is no document offset for this text, so the offset is always -1.
            return -1;
        }

        @Override
        public int getStartLine() {
            if (mStart == null)
                return -1;
            return mStart.getLineIndex();
        }

        @Override
        public String getText() {
            if (mText == null)
                return null;
            return mText;
        }

        @Override
        public boolean isEmpty() {
            if (mText == null)
                return true;
            return mText.isEmpty();
        }

    }

    // ----------------------------------------------------------------------------
    // enableMouseTracking
    //
    // @overrides DirectScrollCanvas
    // ----------------------------------------------------------------------------
    @Override
    protected void enableMouseTracking()
    {
        // Both overrides only call the DirectScrollCanvas version.
        super.enableMouseTracking();
    }

    // ----------------------------------------------------------------------------
    // disableMouseTracking
    //
    // @overrides DirectScrollCanvas
    // ----------------------------------------------------------------------------
    @Override
    protected void disableMouseTracking()
    {
        super.disableMouseTracking();
    }

    /**
     * Reacts only to the limit property of this control's own type, rerunning updatePreferences to
     * load the new value and trim the buffer.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        Object propertyName = event.getProperty();

        if (propertyName == "com.belbelio.debugger.plugin.debuglimit" && isDebugConsoleInstance())
        {
            updatePreferences();
        }
        else if (propertyName == "com.belbelio.debugger.plugin.semihosting" && isSemihostingInstance())
        {
            updatePreferences();
        }
    }

    // ----------------------------------------------------------------------------
    // isSemihostingInstance
    // ----------------------------------------------------------------------------
    public boolean isSemihostingInstance()
    {
        return mSemihostingInstance;
    }

    // ----------------------------------------------------------------------------
    // setSemihostingInstance
    // ----------------------------------------------------------------------------
    public void setSemihostingInstance(boolean semihostingInstance)
    {
        // Sets only the flag; unlike the no-argument overload, it neither loads the semihosting
        // limit nor trims.
        mSemihostingInstance = semihostingInstance;
    }

    // ----------------------------------------------------------------------------
    // getSemihostingSizeLimit
    // ----------------------------------------------------------------------------
    public int getSemihostingSizeLimit()
    {
        return mSemihostingSizeLimit;
    }

    // ----------------------------------------------------------------------------
    // setSemihostingSizeLimit
    // ----------------------------------------------------------------------------
    public void setSemihostingSizeLimit(int semihostingSizeLimit)
    {
        // Does not trim. internalAdd removes only one line per add, so a buffer already above a
        // smaller limit keeps its current length.
        mSemihostingSizeLimit = semihostingSizeLimit;
    }

    // ----------------------------------------------------------------------------
    // isDebugConsoleInstance
    // ----------------------------------------------------------------------------
    public boolean isDebugConsoleInstance()
    {
        return mDebugConsoleInstance;
    }

    // ----------------------------------------------------------------------------
    // setDebugConsoleInstance
    // ----------------------------------------------------------------------------
    public void setDebugConsoleInstance(boolean debugConsoleInstance)
    {
        // Sets only the flag; the no-argument overload also loads the debug limit.
        mDebugConsoleInstance = debugConsoleInstance;
    }

    // ----------------------------------------------------------------------------
    // getDebugSizeLimit
    // ----------------------------------------------------------------------------
    public int getDebugSizeLimit()
    {
        return mDebugSizeLimit;
    }

    // ----------------------------------------------------------------------------
    // setDebugSizeLimit
    // ----------------------------------------------------------------------------
    public void setDebugSizeLimit(int debugSizeLimit)
    {
        // Like setSemihostingSizeLimit, this stores the value without trimming existing lines.
        mDebugSizeLimit = debugSizeLimit;
    }
}
