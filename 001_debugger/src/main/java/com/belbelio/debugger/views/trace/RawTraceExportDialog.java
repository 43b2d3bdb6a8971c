/*
 * Exports a trace capture that is no longer active to disk, as a raw byte dump plus a text
 * summary. The user edits a base file name, an output folder and a timestamp option. Each edit
 * rebuilds the read-only final name through getDisplayName and revalidates, and OK is enabled only
 * when validate2 reports no error. On OK the final path is read from the widgets before the dialog
 * closes. exportTo then creates a directory of that name and writes info.txt (via
 * writeDumpInfoFile) and RAW_TRACE, copied through a borrowed source reader. Parameters holds the
 * starting field values and can convert them to and from a string map.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.IETMTraceSource;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.AbstractTraceCommand;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Uses TitleAreaDialog so validation results appear in the title area through setMessage, while
 * validate toggles the OK button to match.
 */
public class RawTraceExportDialog extends TitleAreaDialog
{
    /**
     * Joins each label to its value on a line of info.txt, giving lines such as "Has Wrapped:
     * true".
     */
    private static final String SEPERATOR 			  = ": ";
    public  static final String EMPTY        		  = "";
    public  static final String UNDERLINE    		  = "_";
    public  static final String DOT          		  = ".";
    public  static final String NEWLINE      		  = "\n";

    /**
     * Supplies the parent shell and the anchor that exportTo uses to look up the trace capture.
     */
    private TracePage            mPage;
    private Text                 mNameText;
    /**
     * Shows the final name exactly as getDisplayName builds it; updateDisplayName refreshes it.
     */
    private Text                 mDisplayName;
    private Button               mTimeDateButton;

    /**
     * Starting values for the widgets, read only while createFile and createFileWidget build the
     * controls.
     */
    private Parameters           mParameters          = new Parameters();

    private Text mOutputPathText;
    private Button mBrowse;

	/**
	 * The dialog is parented on the trace page's shell, and setDialogHelpAvailable turns on the
	 * dialog's help button.
	 */
	public RawTraceExportDialog(TracePage page)
	{
		super(page.getSite().getShell());
		mPage = page;

        setDialogHelpAvailable(true);
	}

	protected Control createDialogArea(Composite parent)
	{
        // The default dialog area is built inside a scrolled composite so every control stays
        // reachable in a small shell.
        ScrolledComposite scrollWrapper = createScrollWrapper(parent);
        Composite wrapper = (Composite) super.createDialogArea(scrollWrapper);
        // A ScrolledComposite shows only the control given to setContent, so the wrapper must be
        // set before it is sized below.
        scrollWrapper.setContent(wrapper);

        DebuggerHelp.register(wrapper, "com.belbelio.debugger.ux.traceExportDialog");

        Shell shell = getShell();
		shell.setImage(DebuggerPlugin.getImage("Debugger.png"));
		shell.setText(RawTraceExportDialog_LS.EXPORT_TITLE);

		setTitle(RawTraceExportDialog_LS.EXPORT_DIALOG_TITLE);
		setMessage(RawTraceExportDialog_LS.EXPORT_DIALOG_HEADER, IMessageProvider.NONE);

        GridLayoutFactory.swtDefaults().spacing(0, 10).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        createFile(wrapper);

        // Runs after createFile so the measured size includes every field; when the shell is
        // smaller than this, scroll bars appear instead of the fields being clipped.
        scrollWrapper.setMinSize(wrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return wrapper;
	}

    private ScrolledComposite createScrollWrapper(Composite parent)
    {
        ScrolledComposite scrollWrapper = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // With both expand flags set, the content stretches to fill the visible area but never
        // shrinks below the minimum size set in createDialogArea.
        scrollWrapper.setExpandHorizontal(true);
        scrollWrapper.setExpandVertical(true);

        GridLayoutFactory.swtDefaults().applyTo(scrollWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(scrollWrapper);

        return scrollWrapper;
    }

	private void createFile(Composite parent)
	{
        Group wrapper = new Group(parent, SWT.LEFT | 1);
        wrapper.setText(RawTraceExportDialog_LS.REPORT_NAME);
        wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Two columns: labels on the left and inputs on the right, with the checkbox row below
        // spanning both.
        wrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(2).create());

        // Create the base name text.

        createLabel(wrapper, RawTraceExportDialog_LS.BASE_FILENAME, RawTraceExportDialog_LS.BASE_FILENAME_TOOLTIP);

        // Each edit of the base name rebuilds the final name and revalidates. The listener is
        // attached after createText has set the initial text, so building the field does not call
        // updateDisplayName before mDisplayName exists.
        mNameText = createText(wrapper, mParameters.mFileName, RawTraceExportDialog_LS.BASE_FILENAME_TOOLTIP);
        mNameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateDisplayName();
            }
        });

        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).
                       applyTo(mNameText);

        // Create the output folder widgets

        createFileWidget(wrapper);

        // Create the date and time stamp check box

        Composite wrapper2 = new Composite(wrapper, SWT.DOUBLE_BUFFERED);
        // The checkbox gets its own composite spanning both columns; the negative indent shifts it
        // left and up within the group.
        wrapper2.setLayoutData(GridDataFactory.fillDefaults().indent(-5,-1).span(2,1).
                               grab(true, false).create());
        wrapper2.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(2).create());

        mTimeDateButton = createCheckBox(wrapper2, RawTraceExportDialog_LS.INCLUDE_TIMEDATE,
                                         RawTraceExportDialog_LS.INCLUDE_TIMEDATE_TOOLTIP, mParameters.mTimeDate);

        // Finally the display name for the file to be created.

        createLabel(wrapper, RawTraceExportDialog_LS.FILENAME, RawTraceExportDialog_LS.FILENAME_TOOLTIP);
        // Built from the checkbox's initial state. This borderless field is made read-only because
        // its value is always derived from the other fields.
        mDisplayName = createText(wrapper, getDisplayName(mTimeDateButton.getSelection()),
                                           RawTraceExportDialog_LS.FILENAME_TOOLTIP, false);
        mDisplayName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        mDisplayName.setEditable(false);

        // Toggling the timestamp changes the final name, so it also goes through
        // updateDisplayName. This listener is added only after mDisplayName exists.
        mTimeDateButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateDisplayName();
            }
        });
	}

    /**
     * Carries a message text together with its IMessageProvider severity, so validate2 can return
     * both from whichever check decides the result.
     */
    private static class Message implements IMessageProvider
    {
        private String mMessage;
        private int    mMessageType;

        public Message(String message, int messageType)
        {
            mMessage     = message;
            mMessageType = messageType;
        }

        public String getMessage()
        {
            return(mMessage);
        }

        public int getMessageType()
        {
            return(mMessageType);
        }
    }

    /**
     * Shows the deciding message in the title area and disables OK only for ERROR severity; a NONE
     * result restores the normal header and re-enables OK.
     */
    protected void validate()
    {
        Message message = validate2();
        setMessage(message.getMessage(), message.getMessageType());
        Button ok = getButton(IDialogConstants.OK_ID);
        ok.setEnabled(message.getMessageType() != IMessageProvider.ERROR);
    }

    /**
     * Checks run in order and the first failure wins: the folder exists, the folder is writable,
     * the final name stays directly inside the folder, the target does not exist yet, and its
     * canonical path resolves.
     */
    private Message validate2()
    {
        // The folder must exist and we must be allowed to write to it.

        File outputFolder = new File(mOutputPathText.getText());
        if (!outputFolder.exists())
            return(new Message(RawTraceExportDialog_LS.OUTPUT_FOLDER_DOES_NOT_EXIST, IMessageProvider.ERROR));
        if (!outputFolder.canWrite())
            return(new Message(RawTraceExportDialog_LS.CANT_WRITE_FOLDER, IMessageProvider.ERROR));

        // The name is rebuilt from the widgets rather than read from mDisplayName, using the
        // current checkbox state.
        String displayName = getDisplayName(mTimeDateButton.getSelection());
        File   outputFile  = new File(outputFolder, displayName);

        // The output file must lie directly inside the output folder.

        try
        {
            // Comparing canonical paths rejects names that leave the folder. With folder /out, a
            // base name sub/trace (no dot, so no extension split) gives parent /out/sub, which
            // differs from /out, so OUTPUT_FILE_BAD is returned.
            String parent = outputFile.getCanonicalFile().getParent();
            String canonicalFile = outputFolder.getCanonicalPath();
            if (!parent.equals(canonicalFile))
                return(new Message(RawTraceExportDialog_LS.OUTPUT_FILE_BAD, IMessageProvider.ERROR));
        }
        catch (Exception exception)
        {
            // Canonical path resolution can throw IOException; its localized text becomes the
            // error shown in the title area.
            return(new Message(exception.getLocalizedMessage(), IMessageProvider.ERROR));
        }

        // The output file must not already exist.

        if (outputFile.exists())
            return(new Message(RawTraceExportDialog_LS.OUTPUT_FILE_ALREADY_EXISTS, IMessageProvider.ERROR));

        // We should be able to create the file if all the previous checks have passed.

        try
        {
            // Resolving the canonical path once more turns any IOException into an error message
            // before OK can be enabled.
            File canonicalOutputFile = outputFile.getCanonicalFile();
            canonicalOutputFile.canWrite();
        }
        catch (Exception exception)
        {
            return(new Message(exception.getLocalizedMessage(), IMessageProvider.ERROR));
        }

        // Success restores the standard header with no severity, which validate treats as allowing
        // OK.
        return(new Message(RawTraceExportDialog_LS.EXPORT_DIALOG_HEADER, IMessageProvider.NONE));
    }

    /**
     * Adds the path label in the left column and, in the right column, a nested two-column
     * composite holding the path field and the Browse button.
     */
    private Composite createFileWidget(Composite parent)
    {
        Label label = createLabel(parent, RawTraceExportDialog_LS.OUTPUT_PATH_LABEL,
                                          RawTraceExportDialog_LS.OUTPUT_PATH_TOOL_TIP);
        GridDataFactory.swtDefaults().applyTo(label);

        Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
        wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        wrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).margins(0, 0).numColumns(2).create());

        Text text = createText(wrapper, EMPTY, RawTraceExportDialog_LS.OUTPUT_PATH_TOOL_TIP);
        // The stored path is set before the listener is attached, so building the dialog does not
        // run updateDisplayName while mDisplayName is still null.
        text.setText(mParameters.mOutputPath);
        text.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateDisplayName();
            }
        });
        // minSize keeps the path field at least 400 pixels wide, which also widens the size
        // measured in createDialogArea.
        GridDataFactory.swtDefaults().grab(true, false).minSize(400, SWT.DEFAULT).applyTo(text);
        mOutputPathText = text;

        mBrowse = createButton(wrapper, RawTraceExportDialog_LS.BROWSE);
        mBrowse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                browse();
            }
        });

        return(wrapper);
    }

    private Button createButton(Composite parent, String title)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(title);

        return(button);
    }

    private Label createLabel(Composite parent, String title, String tooltip)
    {
        Label label = new Label(parent, SWT.LEFT);
        label.setToolTipText(tooltip);
        label.setText(title);

        return(label);
    }

    private Text createText(Composite parent, String contents, String tooltip)
    {
        return(createText(parent, contents, tooltip, true));
    }

	/**
	 * addBorder picks SWT.BORDER or SWT.SINGLE as the style; the display-name field is the only
	 * caller that passes false.
	 */
	private Text createText(Composite parent, String contents, String tooltip, boolean addBorder)
	{
        Text text = TripleClick.createText(parent, addBorder ? SWT.BORDER : SWT.SINGLE);
        text.setToolTipText(tooltip);
        text.setText(contents);

        return(text);
    }

    private Button createCheckBox(Composite parent, String title, String toolTipText, boolean checked)
    {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(title);
        button.setToolTipText(toolTipText);
        button.setSelection(checked);

        return(button);
    }

	/**
	 * Splits the trimmed base name at its last dot and inserts an underscore plus a timestamp
	 * before the extension. So trace.bin becomes trace_<stamp>.bin, a name with no dot gets no
	 * extension, and a.b.c keeps a.b as the stem with .c as the extension. With timeDate false,
	 * the trimmed name comes back whole.
	 */
	String getDisplayName(boolean timeDate)
	{
		String extention = EMPTY;

		String name = mNameText.getText().trim();
		int extentionStart = name.lastIndexOf(DOT);
		if (extentionStart >= 0)
		{
			extention = name.substring(extentionStart);
			name = name.substring(0, extentionStart);
		}

		if (timeDate)
		{
			name += UNDERLINE + getDateTimeForFile();
		}

		name += extention;

		return(name);
	}

    /**
     * Builds year, month and day, then an underscore, then hour, minute and second on a 24-hour
     * clock, from a default-locale Calendar. The month is the locale's short month name when one
     * exists; otherwise it is the numeric Calendar.MONTH field passed through zeroPad with width
     * 2.
     */
    private String getDateTimeForFile()
    {
        Calendar calendar = Calendar.getInstance();
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        if (month == null)
            month = NumberUtils.zeroPad(calendar.get(Calendar.MONTH)+"", 2);

        String day  = NumberUtils.zeroPad(calendar.get(Calendar.DAY_OF_MONTH)+"", 2);
        String year = calendar.get(Calendar.YEAR)+"";

        String hour   = NumberUtils.zeroPad(calendar.get(Calendar.HOUR_OF_DAY)+"", 2);
        String minute = NumberUtils.zeroPad(calendar.get(Calendar.MINUTE)+"", 2);
        String second = NumberUtils.zeroPad(calendar.get(Calendar.SECOND)+"", 2);

        // The parts are joined with no separators except the single underscore between date and
        // time.
        String fileName = year + month + day;
        fileName += UNDERLINE + hour + minute + second;

        return(fileName);
    }

    /**
     * Choose the output folder.
     */
    protected void browse()
    {
        // Opens in the folder currently typed. open returns null on cancel, which leaves the field
        // unchanged; otherwise setText fires the modify listener, so the final name and validation
        // refresh.
        DirectoryDialog fileDialog = new DirectoryDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterPath(mOutputPathText.getText());

        String fileName = fileDialog.open();
        if (fileName != null)
        {
            mOutputPathText.setText(fileName);
        }
    }

    @Override
	protected void okPressed()
	{
        // The widgets are read before super.okPressed, which closes the dialog and disposes them;
        // reading them afterwards would fail.
        File   outputFolder = new File(mOutputPathText.getText());
		String displayName  = getDisplayName(mTimeDateButton.getSelection());
		File   outputFile   = new File(outputFolder, displayName);

		super.okPressed();

		// The final name is used as a new directory, not a file: exportTo creates it and writes
		// both export files inside it.
		exportTo(outputFile);
	}

    /**
     * Update the display name after a change.
     */
	void updateDisplayName()
	{
	    mDisplayName.setText(getDisplayName(mTimeDateButton.getSelection()));
	    validate();
	}

	/**
	 * Defaults: the platform form of the plugin's default document path, the default trace file
	 * name, and timestamps turned on.
	 */
	private static class Parameters
	{
		private static final String KEY_OUTPUT_PATH   = "OUTPUT_PATH";
		private static final String KEY_FILE          = "FILE";
		private static final String KEY_INCLUDE_TIMEDATE = "TIMEDATE";

        String mOutputPath = FilePath.getPathForPlatform(DebuggerPlugin.getDefaultDocumentPath());
        String mFileName = RawTraceExportDialog_LS.DEFAULT_TRACE_FILE_NAME;
		boolean     mTimeDate               = true;

		public Parameters()
		{
			// Do nothing.
		}

		/**
		 * Each key is read in its own try, so a bad entry leaves only that field at its default. A
		 * file name is accepted only if FilePath.getLeafName returns it unchanged, so values with
		 * folder parts are dropped. A missing TIMEDATE key yields false, because
		 * Boolean.parseBoolean returns false for null.
		 */
		public Parameters(Map<String, String> parameterMap)
		{
			try
			{
				String path = parameterMap.get(KEY_OUTPUT_PATH);
				if (path != null) mOutputPath = path;
			}
			catch (Exception exception)
			{
			}
			try
			{
				String path = parameterMap.get(KEY_FILE);
				if (FilePath.getLeafName(path).equals(path))
					mFileName = path;
			}
			catch (Exception exception)
			{
			}
			try
			{
				mTimeDate = Boolean.parseBoolean(parameterMap.get(KEY_INCLUDE_TIMEDATE));
			}
			catch (Exception exception)
			{
			}
		}

		/**
		 * Writes the three fields under the same keys the map constructor reads, with the flag
		 * stored as "true" or "false".
		 */
		public Map<String, String> parameterMap()
		{
			HashMap<String, String> out = new HashMap<String, String>();

			out.put(KEY_OUTPUT_PATH,   mOutputPath);
			out.put(KEY_FILE,          mFileName);
			out.put(KEY_INCLUDE_TIMEDATE, Boolean.toString(mTimeDate));

			return out;
		}
	}

	/**
	 * Copies the trimmed widget values into mParameters; it must run while the widgets are still
	 * alive.
	 */
	private void getParametersFromDialog()
	{
		mParameters.mOutputPath = mOutputPathText.getText().trim();
		mParameters.mFileName   = mNameText.getText().trim();
		mParameters.mTimeDate   = mTimeDateButton.getSelection();
	}

	/**
	 * Receives the final path from okPressed. Nothing is written unless mkdirs creates that
	 * directory and the capture is inactive, so an existing or uncreatable directory skips the
	 * export. The two files are separate attempts: a failed info.txt is reported, but the raw copy
	 * still runs.
	 */
	private void exportTo(File outputFolder)
	{
		if (outputFolder.mkdirs())
		{
	        ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(mPage.getAnchor());
			if (!traceCapture.isActive())
			{
				// RAW_TRACE receives the capture bytes unchanged, while info.txt records the
				// capture and source settings next to it.
				File rawFile = new File(outputFolder, "RAW_TRACE");

				try
                {
				    writeDumpInfoFile(outputFolder, traceCapture);
                }
                catch (DTSLException | IOException exception)
                {
                    DebuggerPlugin.showError(RawTraceExportDialog_LS.EXPORT_TITLE, RawTraceExportDialog_LS.CANNOT_WRITE, exception, true);
                }

				try
				{
				    rawFile.createNewFile();

				    FileOutputStream fileOutputStream = new FileOutputStream(rawFile);

	                try
	                {
                        ISourceReader sourceReader = traceCapture.borrowSourceReader(RawTraceExportDialog_LS.EXPORT_DIALOG_TITLE, -1);
                        try
                        {

                        // pos is the reader position. nextPos is an out-parameter through which
                        // read reports where the next read starts. The buffer holds 1048576 bytes.
                        long pos = 0;
                        long read;
                        byte[] buffer = new byte[1048576];

                        long[] nextPos = new long[1];

                        // Copy the raw trace until a short read marks the end.
                        do
                        {
                            // A full buffer keeps the loop going and a shorter read ends it. A
                            // 2621440-byte capture reads 1048576, 1048576 and then 524288 bytes
                            // and stops; an exact multiple of the buffer size needs one more read
                            // that comes back short.
                            read = sourceReader.read(pos, buffer.length, buffer, nextPos);
                            pos  = nextPos[0];
                            fileOutputStream.write(buffer, 0, (int) read);
                        }
                        while (read == buffer.length);

                        fileOutputStream.close();
                        }
                        finally
                        {
                            // Returned in finally so the capture gets its reader back even when a
                            // read or a write throws.
                            traceCapture.returnSourceReader(sourceReader);
                        }
	                }
	                catch (DTSLException exception)
	                {
	                    // Reader failures surface as DTSLException here, and file creation or
	                    // write failures as IOException in the outer catch; both are reported
	                    // through the same error dialog.
	                    DebuggerPlugin.showError(RawTraceExportDialog_LS.EXPORT_TITLE, RawTraceExportDialog_LS.CANNOT_WRITE, exception, true);
	                }
				}
				catch (IOException exception)
				{
				    DebuggerPlugin.showError(RawTraceExportDialog_LS.EXPORT_TITLE, RawTraceExportDialog_LS.CANNOT_WRITE, exception, true);
				}
			}
		}
	}

	/**
	 * Writes one "Label: value" line per property: capture-wide facts first, then one block per
	 * trace source. PrintWriter(File) creates or truncates info.txt, and the date uses the default
	 * locale's date-only format.
	 */
	private void writeDumpInfoFile(File outputFolder, ITraceCapture traceCapture) throws IOException, DTSLException
    {
	    File dumpInfoFile = new File(outputFolder, "info.txt");
	    PrintWriter out = new PrintWriter(dumpInfoFile);

	    out.println("Raw Trace Export");

	    String date = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
	    out.println("Date Generated" + SEPERATOR + date);

	    out.println("Trace Capture Name" + SEPERATOR + traceCapture.getName());
	    out.println("Max Capture size" + SEPERATOR + traceCapture.getMaxCaptureSize());
	    out.println("Capture size" + SEPERATOR + traceCapture.getCaptureSize());
	    out.println("Has Wrapped" + SEPERATOR + traceCapture.hasWrapped());


	    Collection<ITraceSource> traceSources = traceCapture.getTraceSources();
	    // The source count comes before the blocks, so anyone reading the file knows how many
	    // blocks follow.
	    out.println("Number of Trace Sources" + SEPERATOR + traceSources.size());

	    for (ITraceSource source : traceSources)
	    {
	        out.println("Trace Source Name" + SEPERATOR + source.getName());
	        out.println("Encoding Display Name" + SEPERATOR + source.getEncodingDisplayName());
	        out.println("Stream ID" + SEPERATOR + source.getStreamID());
	        out.println("Is Enabled" + SEPERATOR + source.isEnabled());

	        // Only sources that are ARM core sources get the extra architecture block.
	        if (source instanceof IARMCoreTraceSource)
	        {
	            IARMCoreTraceSource armSource = (IARMCoreTraceSource) source;
	            writeARMCoreTraceSource(out, armSource);
	        }
	    }

	    out.close();
    }

    /**
     * Each optional detail is read only after its has-flag is true, and the flag line is always
     * printed, so the file shows false instead of silently omitting a block. Each list prints its
     * count, then one group of lines per ID.
     */
    private void writeARMCoreTraceSource(PrintWriter out, IARMCoreTraceSource source) throws DTSLException
    {
        out.println("Major Version" + SEPERATOR + source.getMajorVersion());
        out.println("Minor Version" + SEPERATOR + source.getMinorVersion());

        boolean hasContextIDs = source.hasContextIDs();
        out.println("Has Context IDs" + SEPERATOR + hasContextIDs);

        if (hasContextIDs)
        {
            out.println("Context IDs Enabled" + SEPERATOR + source.contextIDsEnabled());
            out.println("Context ID Size" + SEPERATOR + source.getContextIDSize().name());
        }

        out.println("Has 32 bit Thumb" + SEPERATOR + source.has32bitThumb());

        boolean hasCycleAccurate = source.hasCycleAccurate();
        out.println("Has Cycle Accurate" + SEPERATOR + hasCycleAccurate);
        if (hasCycleAccurate)
            out.println("Is Cycle Accurate" + SEPERATOR + source.isCycleAccurate());

        out.println("Has Security Extensions" + SEPERATOR + source.hasSecurityExtensions());

        boolean hasTimestamping = source.hasTimestamping();
        out.println("Has Timestamping" + SEPERATOR + hasTimestamping);
        if (hasTimestamping)
            out.println("Timestamp Encoding" + SEPERATOR + source.getTimestampEncoding().name());

        boolean hasTraceRanges = source.hasTraceRanges();
        out.println("Has Trace Ranges" + SEPERATOR + hasTraceRanges);
        if (hasTraceRanges)
        {
            Collection<Integer> traceRangeIDs = source.getTraceRangeIDs();
            out.println("Number of Trace Ranges" + SEPERATOR + traceRangeIDs.size());

            for (int rangeID : traceRangeIDs)
            {
                out.println("Trace Range ID" + SEPERATOR + rangeID);
                // Each range ID is followed by its start and end values, looked up by that ID.
                out.println("Trace Range Start" + SEPERATOR + source.getTraceRangeStart(rangeID));
                out.println("Trace Range End" + SEPERATOR + source.getTraceRangeEnd(rangeID));
            }
        }

        boolean hasTraceStartPoints = source.hasTraceStartPoints();
        out.println("Has Trace Start Points" + SEPERATOR + hasTraceStartPoints);
        if (hasTraceStartPoints)
        {
            Collection<Integer> traceStartPointIDs = source.getTraceStartPointIDs();
            out.println("Number of Start Points" + SEPERATOR + traceStartPointIDs.size());

            for (int id : traceStartPointIDs)
            {
                out.println("Trace Start Point ID" + SEPERATOR + id);
                out.println("Trace Start Point Address" + SEPERATOR + source.getTraceStartPoint(id));
            }
        }

        boolean hasTraceStopPoints = source.hasTraceStopPoints();
        out.println("Has Trace Stop Points" + SEPERATOR + hasTraceStopPoints);
        if (hasTraceStopPoints)
        {
            Collection<Integer> traceStopPointIDs = source.getTraceStopPointIDs();
            out.println("Number of Stop Points" + SEPERATOR + traceStopPointIDs.size());

            for (int id : traceStopPointIDs)
            {
                out.println("Trace Stop Point ID" + SEPERATOR + id);
                out.println("Trace Stop Point Address" + SEPERATOR + source.getTraceStopPoint(id));
            }
        }

        boolean hasTriggers = source.hasTriggers();
        out.println("Has Triggers" + SEPERATOR + hasTriggers);
        if (hasTriggers)
        {
            Collection<Integer> ids = source.getTriggerIDs();
            out.println("Number of Triggers" + SEPERATOR + ids.size());

            for (int id : ids)
            {
                out.println("Trigger ID" + SEPERATOR + id);
                out.println("Trigger Address" + SEPERATOR + source.getTriggerAddress(id));
            }
        }

        out.println("Has Virtualization" + SEPERATOR + source.hasVirtualization());

        // The ETM data-trace flags are checked only here, so they appear only for sources that are
        // both ARM core and ETM sources.
        if (source instanceof IETMTraceSource)
        {
            IETMTraceSource etmSource = (IETMTraceSource) source;
            writeETMTraceSource(out, etmSource);
        }
    }

    /**
     * Appends three data-trace capability flags to the end of the ARM core block for the same
     * source.
     */
    private void writeETMTraceSource(PrintWriter out, IETMTraceSource source)
    {
        out.println("Has Data Trace" + SEPERATOR + source.hasDataTrace());
        out.println("Has Data Address Trace" + SEPERATOR + source.hasDataAddressTrace());
        out.println("Has Data Value Trace" + SEPERATOR + source.hasDataValueTrace());
    }
}
