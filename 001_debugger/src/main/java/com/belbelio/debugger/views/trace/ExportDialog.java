package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.AbstractTraceCommand;
import com.belbelio.debugger.trace.TraceReportCommand;
import com.belbelio.debugger.trace.TraceReporter;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Show dialog to get parameters for saving of trace results to a file.
 *
 */
@SuppressWarnings("deprecation")
public class ExportDialog extends TitleAreaDialog implements SelectionListener,
                FocusListener, ModifyListener
{
	public static final String EMPTY = "";
	public static final String UNDERLINE = "_";
	public static final String DOT = ".";
	public static final String NEWLINE = "\n";

	/**
	 * Loose indicator the source of the trace data for export.
	 */
	private enum TraceSource
	{
		TRACE_WINDOW,
		TRACE_BUFFER
	}

	/** Dialog settings identifier */
	static final String TRACE_EXPORT_PARAMETERS = "TRACE_EXPORT_PARAMETERS"; //$NON-NLS-1$

	/**
	 * Parameters to export dialog.
	 */
	private static class Parameters
	{
		private static final String KEY_FORMAT = "FORMAT"; //$NON-NLS-1$
		private static final String KEY_OUTPUT_PATH = "OUTPUT_PATH"; //$NON-NLS-1$
		private static final String KEY_FILE = "FILE"; //$NON-NLS-1$
		private static final String KEY_COLUMNS = "COLUMNS"; //$NON-NLS-1$
		private static final String KEY_SOURCE = "SOURCE"; //$NON-NLS-1$
		private static final String KEY_HEADERS = "HEADERS"; //$NON-NLS-1$
		private static final String KEY_INCLUDE_CORE = "CORE"; //$NON-NLS-1$
		private static final String KEY_INCLUDE_TIMEDATE = "TIMEDATE"; //$NON-NLS-1$

		/** Source of trace data for export */
		TraceSource mSource = TraceSource.TRACE_WINDOW;
		/** Start index of trace records to export from trace buffer */
		long mStart = 0;
		/** End index of trace records to export from trace buffer */
		long mEnd = Long.MAX_VALUE;
		/** Array of columns to include in the report */
		ArrayList<ExportColumns> mColumnsToExport = ExportColumns.defaultColumns();
		/** Include column names */
		boolean mHeaders = false;
		/** Directory path of the generated file */
		String mOutputPath;
		/** Format of the file */
		OutputFormat mFormat;
		/** File path of the generated file */
		String mFileName;
		/** File path of the generated file including core name */
		String mDisplayFilename;
		/** Include core name with file name */
		boolean mCore = true;
		/** Include timestamp with file name  */
		boolean mTimeDate = true;

		/**
		 * Default constructor.
		 */
		public Parameters()
		{
			mOutputPath = FilePath.getPathForPlatform(DebuggerPlugin.getDefaultDocumentPath());
			mFileName = ExportDialog_LS.DEFAULT_TRACE_FILE_NAME;
			mFormat = OutputFormat.TSV;
			mDisplayFilename = mFileName;
		}

		/**
		 * Create parameters from Java primitives.
		 * @param parameterMap Map of parameters
		 */
		public Parameters(Map<String, String> parameterMap)
		{
			// Defaults are set first, and each key below overrides them on its own. A missing or
			// malformed entry keeps its default. When the whole map is null, every get throws and
			// every catch leaves the defaults in place.
			this();
			try
			{
				// valueOf throws on null and on unknown names. Both cases are caught and the
				// default is kept.
				mSource = TraceSource.valueOf(parameterMap.get(KEY_SOURCE));
			}
			catch (Exception exception)
			{
				// Ignore and use default
			}

			try
			{
				mColumnsToExport = ExportColumns.parseList(parameterMap.get(KEY_COLUMNS));
			}
			catch (Exception exception)
			{
				// Ignore and use default
			}

			try
			{
				String path = parameterMap.get(KEY_OUTPUT_PATH);
				if (path != null)
				{
					mOutputPath = path;
				}
			}
			catch (Exception exception)
			{
				// Ignore and use default
			}

			try
			{
				String path = parameterMap.get(KEY_FILE);
				// The stored file name is accepted only when it is a bare leaf name with no
				// directory part; otherwise the default name stays.
				if (FilePath.getLeafName(path).equals(path))
				{
					mFileName = path;
				}
			}
			catch (Exception e)
			{
				// Ignore and use default
			}

			try
			{
				mFormat = OutputFormat.valueOf(parameterMap.get(KEY_FORMAT));
			}
			catch (Exception exception)
			{
				// Ignore and use default
			}

			try
			{
				mHeaders = Boolean.parseBoolean(parameterMap.get(KEY_HEADERS));
			}
			catch (Exception exception)
			{
				// Ignore and use default
			}

			try
			{
				// A present map without this key gives parseBoolean(null), which is false, not the
				// default true. The same applies to the time and date key.
				mCore = Boolean.parseBoolean(parameterMap.get(KEY_INCLUDE_CORE));
			}
			catch (Exception e)
			{
				// Ignore and use default
			}

			try
			{
				mTimeDate = Boolean.parseBoolean(parameterMap.get(KEY_INCLUDE_TIMEDATE));
			}
			catch (Exception e)
			{
				// Ignore and use default
			}
		}

		/**
		 * Stores parameters as map of JAVA primitives
		 * @return Map of strings
		 */
		public Map<String, String> parameterMap()
		{
			// The keys and string forms written here are exactly what the map constructor reads
			// back.
			HashMap<String, String> out = new HashMap<String, String>();
			out.put(KEY_SOURCE, mSource.name());
			out.put(KEY_COLUMNS, ExportColumns.createList(mColumnsToExport));
			out.put(KEY_OUTPUT_PATH, mOutputPath);
			out.put(KEY_FILE, mFileName);
			out.put(KEY_FORMAT, mFormat.name());
			out.put(KEY_HEADERS, Boolean.toString(mHeaders));
			out.put(KEY_INCLUDE_CORE, Boolean.toString(mCore));
			out.put(KEY_INCLUDE_TIMEDATE, Boolean.toString(mTimeDate));
			return out;
		}
	}

	/** The UXContext */
	final UXContext mUXContext;

	/** Controller */
	ConnectionController mController;

	/** Trace buffer size in samples (rows) */
	private long mTraceBufferSize = 0;

	/** Start field */
	private Text mStartField;

	/** End field */
	private Text mEndField;

	/** Output path field */
	private Text mOutputPathText;

	/** Browse button. */
	private Button mBrowse;

	/** Column check boxes */
	private ArrayList<Button> mColumnButtons;

	/** Export format combo box */
    private Combo mExportFormatCombo;

    private Button mWindowSourceButton;

	final TraceResults mTraceResults;

	/** Trace panel */
	TracePanel mTracePanel;

	/** Export dialog parameters */
	Parameters mParameters;

    private Button mColumHeaderBox;

    Text mNameText;

    Text mDisplayName;

	String mExtentionName;

	Button mCoreButton;

	Button mTimeDateButton;

	/**
	 * This is set from the export worker and read by okPressed to decide whether the dialog
	 * closes.
	 */
	boolean mCanceled;

	FilterPanel mFilterPanel;

	/**
	 * Save trace results to file dialog.
	 * @param uxContext
	 */
	public ExportDialog(TracePanel panel, UXContext uxContext, TraceResults traceResults)
	{
		super(panel.getShell());
		mUXContext = uxContext;
		mController = mUXContext.getController();
		setDialogHelpAvailable(true);

		mTraceResults = traceResults;
		mTracePanel = panel;

		Commands commands = mController.commands(false);
		try
		{
			ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(uxContext);
			// The buffer size is fetched synchronously. If that fails, it stays 0, so the end
			// field starts at "0" and modifyText clamps any typed value to 0.
			mTraceBufferSize = commands.execute(new GetTraceBufferSize(traceCapture)).get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}

		if (panel.isDisposed() || panel.mPage.getView().getViewSite() == null)
		{
			return;
		}

		// Fetch current settings
		try
		{
			String secondary = mTracePanel.mPage.getView().getViewSite().getSecondaryId();
			String attributeName = TRACE_EXPORT_PARAMETERS; //$NON-NLS-1$
			if (secondary != null)
			{
				attributeName = secondary + TRACE_EXPORT_PARAMETERS;
			}
			// Passing null as the default means a missing attribute reaches the Parameters
			// constructor as a null map, which yields all defaults.
			mParameters = new Parameters(mController.getConfigurationData().getAttribute(attributeName, (Map) null));
		}
		catch (CoreException exception)
		{
			mParameters = new Parameters();
		}
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	/**
	 * Creates the dialog area.
	 * <p>
	 * @param parent - parent dialog area composite
	 *
	 * @return the new dialog composite
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		ScrolledComposite scrollWrapper= createScrollWrapper(parent);

		Composite wrapper = (Composite) super.createDialogArea(scrollWrapper);
		scrollWrapper.setContent(wrapper);

		DebuggerHelp.register(wrapper, "com.belbelio.debugger.ux.traceExportDialog"); //$NON-NLS-1$

		// Set the shell title and icon
		Shell shell = getShell();
		shell.setImage(DebuggerPlugin.getImage("Debugger.png")); //$NON-NLS-1$
		shell.setText(ExportDialog_LS.EXPORT_TITLE);
		setTitle(ExportDialog_LS.EXPORT_DIALOG_TITLE);
		setMessage(ExportDialog_LS.EXPORT_DIALOG_HEADER, IMessageProvider.NONE);

		// Set dialog area layout
		GridLayoutFactory.swtDefaults().spacing(0, 10).applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

		// The groups are built in this order so that mParameters is read and the name widgets
		// exist before later listeners refer to them.
		createFile(wrapper);
		createSource(wrapper);
		createFormatGroup(wrapper);
		createFilterGroup(wrapper);

		// The minimum size is taken after all groups exist, so scrollbars appear once the dialog
		// is smaller than its full content.
		scrollWrapper.setMinSize(wrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// All done
		return wrapper;
	}

	/**
	 * Create scroll wrapper.
	 * @param parent parent
	 *
	 * @return ScrolledComposite
	 */
	private ScrolledComposite createScrollWrapper(Composite parent)
	{
		ScrolledComposite scrollWrapper= new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrollWrapper.setExpandHorizontal(true);
		scrollWrapper.setExpandVertical(true);

		GridLayoutFactory.swtDefaults().applyTo(scrollWrapper);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrollWrapper);

		return scrollWrapper;
	}

	/**
	 * Creates the File GUI folder.
	 * @param parent parent
	 * <p>
	 */
	private void createFile(Composite parent) {
		Group wrapper = new Group(parent, 16385);
		wrapper.setText(ExportDialog_LS.REPORT_NAME);
		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		wrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(2).create());

		createLabel(wrapper, ExportDialog_LS.BASE_FILENAME, ExportDialog_LS.BASE_FILENAME_TOOLTIP);
		mNameText = createText(wrapper, mParameters.mFileName, ExportDialog_LS.BASE_FILENAME_TOOLTIP);
		mNameText.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e)
			{
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				// Only letters, digits, space, underscore and dot may be typed. Control characters
				// such as backspace pass through, and any other key is rejected with a beep.
				char ch = e.character;
				switch (ch)
				{
					case ' ':
					case '_':
					case '.':
						break;
					default:
						if (!Character.isLetterOrDigit(ch) && !Character.isISOControl(ch))
						{
							e.doit = false;
							Toolkit.getDefaultToolkit().beep();
						}
						break;

				}
			}
		});
		mNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e)
			{
				// Pasted text can bypass the key filter, so disallowed characters are replaced
				// with underscores here. The selection is restored because setText would otherwise
				// reset the caret.
				String temp = new String(sanatizeFilename(mNameText.getTextChars()));
				if (!temp.equals(mNameText.getText()))
				{
					Point selection = mNameText.getSelection();
					mNameText.setText(temp);
					mNameText.setSelection(selection);
				}
				mDisplayName.setText(getDisplayName(mCoreButton.getSelection(), mTimeDateButton.getSelection()));
				validate();
			}
		});
		GridDataFactory.swtDefaults().align(SWT.FILL,SWT.FILL).grab(true, false).applyTo(mNameText);
		createFileWidget(wrapper);

		Composite checkWrapper = new Composite(wrapper, SWT.DOUBLE_BUFFERED);
		checkWrapper.setLayoutData(GridDataFactory.fillDefaults().indent(-5, -1).span(2, 1).grab(true, false).create());
		checkWrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(2).create());
		mCoreButton = createCheckBox(checkWrapper, ExportDialog_LS.INCLUDE_CORE, ExportDialog_LS.INCLUDE_CORE_TOOLTIP, mParameters.mCore);
		mTimeDateButton = createCheckBox(checkWrapper, ExportDialog_LS.INCLUDE_TIMEDATE, ExportDialog_LS.INCLUDE_TIMEDATE_TOOLTIP, mParameters.mTimeDate);

		//add where the final/actual file name/path is displayed.
		createLabel(wrapper, ExportDialog_LS.FILENAME, ExportDialog_LS.FILENAME_TOOLTIP);
		mDisplayName = createText(wrapper, getDisplayName(mCoreButton.getSelection(), mTimeDateButton.getSelection()), ExportDialog_LS.FILENAME_TOOLTIP, false);
		mDisplayName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		mDisplayName.setEditable(false);
		mDisplayName.setBackground(mCoreButton.getBackground());

		mCoreButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				mDisplayName.setText(getDisplayName(((Button)e.getSource()).getSelection(), mTimeDateButton.getSelection()));
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});

		mTimeDateButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				mDisplayName.setText(getDisplayName(mCoreButton.getSelection(), ((Button)e.getSource()).getSelection()));
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
	}

	/**
	 * Sanitize a character array in place so that it is known to be a valid filename
	 * @param chars
	 * @return the sanitized characters
	 */
	char[] sanatizeFilename(char[] chars)
	{
		// The array is changed in place; callers pass fresh copies from getTextChars or
		// toCharArray. For example, "a/b:c" becomes "a_b_c".
		for(int i=0; i < chars.length; i++)
		{
			char ch = chars[i];
			if(ch != ' ' && ch != '_' && ch != '.' && !Character.isLetterOrDigit(ch))
			{
				chars[i] = '_';
			}
		}
		return chars;
	}

	/**
	 * Get the display name of the generated file
	 * @param core flag for inclusion of the core name
	 * @param timedate flag for inclusion of the date and time
	 * @return
	 */
	String getDisplayName(boolean core, boolean timedate)
	{
		String extention = EMPTY;

		String name = new String(sanatizeFilename(mNameText.getText().toCharArray()));
		// The extension starts at the last dot and is kept at the end of the name. With base
		// "trace.tsv", core "core0" and both options on, the result is "trace_core0_<stamp>.tsv".
		int extentionStart = name.lastIndexOf(DOT);
		if(extentionStart >= 0)
		{
			extention = name.substring(extentionStart);
			name = name.substring(0, extentionStart);
		}

		// Include core if requested.
		String coreText = EMPTY;
		if (core)
		{
			UXThread thread = mUXContext.getThread();
            if (thread != null)
            {
            	coreText = new String(sanatizeFilename(thread.getName().toCharArray()));
            }
		}
		// Underscores are placed only between parts that are present. An empty base with only the
		// time option gives just the stamp and the extension.
		return name
				+ (core ? ((name.isEmpty() ? EMPTY : UNDERLINE) + coreText) : EMPTY)
				+ (timedate ? ((name.isEmpty() && !core ? EMPTY : UNDERLINE) + getDateTimeForFile()) : EMPTY)
				+ extention;
	}

	/**
	 * Generate a string from the current date and time that can safely be used within a file name.
	 * @return
	 */
	private String getDateTimeForFile()
	{
        Calendar calendar = Calendar.getInstance();

        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        if(month == null)
        {
        	// For countries that don't define a short name for the month, name will be null; use month number.
        	month = NumberUtils.zeroPad(Integer.toString(calendar.get(Calendar.MONTH)), 2);
        }
        String day = NumberUtils.zeroPad(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), 2);
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        String hour = NumberUtils.zeroPad(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)), 2);
        String minute = NumberUtils.zeroPad(Integer.toString(calendar.get(Calendar.MINUTE)), 2);
        String second = NumberUtils.zeroPad(Integer.toString(calendar.get(Calendar.SECOND)), 2);

        // The stamp has the form year, month, day, underscore, then hours, minutes and seconds in
        // 24-hour time. The month is the locale's short name when one exists, so the text varies
        // by locale.
        return year + month + day + UNDERLINE + hour + minute + second;
	}

	@Override
	public void create()
	{
		// Validation must wait until super.create has made the buttons, because validate enables
		// or disables the OK button.
		super.create();
		validate();
	}

	/**
	 * Creates the source GUI folder.
	 *
	 * @param parent
	 */
	private Composite
	createSource(Composite parent)
	{
		Group wrapper = new Group(parent, SWT.DOUBLE_BUFFERED);
		wrapper.setText(ExportDialog_LS.SELECT_SOURCE_FOR_TRACE_REPORT);
		GridLayoutFactory.fillDefaults().margins(4, 5).applyTo(wrapper);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(wrapper);
		GridDataFactory indent = GridDataFactory.swtDefaults().indent(15, 0);

		// Create the trace window button.
		mWindowSourceButton = new Button(wrapper, SWT.RADIO);
		mWindowSourceButton.setText(ExportDialog_LS.USE_TRACE_WINDOW_AS_REPORT_SOURCE);

		// Create label describing size of the trace window
		int instructionCount = mTraceResults.getInstructionCount();
		String labelTitle = String.format(ExportDialog_LS.THE_TRACE_VIEW_CONTAINS_X_INSTRUCTIONS, instructionCount);
		indent.applyTo(createLabel(wrapper, labelTitle, null));

		// Create radio button to export the trace buffer.
		Button bufferSourceButton = new Button(wrapper, SWT.RADIO);
		bufferSourceButton.setText(ExportDialog_LS.USE_TRACE_BUFFER_AS_REPORT_SOURCE);

		// Set selection
		mWindowSourceButton.setSelection(mParameters.mSource == TraceSource.TRACE_WINDOW);
		bufferSourceButton.setSelection(mParameters.mSource == TraceSource.TRACE_BUFFER);

		// Add listener
		mWindowSourceButton.addSelectionListener(this);

		// Create label describing size of the trace buffer
        String title = String.format(ExportDialog_LS.TRACE_BUFFER_INFO_FORMAT, mTraceBufferSize);
        indent.applyTo(createLabel(wrapper, title, null));

        // Create start/end fields
        indent.applyTo(createStartEndBoxes(wrapper));

		// All done
		return wrapper;
	}

	/**
	 * Create start/end index composite.
	 * <p>
	 * @param parent parent
	 *
	 * @return new start/end composite
	 */
	private Composite createStartEndBoxes(Composite parent)
	{
		Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(wrapper);

		mStartField = createField(wrapper, ExportDialog_LS.START, ExportDialog_LS.START_TOOL_TIP, "0");
		mEndField = createField(wrapper, ExportDialog_LS.END, ExportDialog_LS.END_TOOL_TIP, Long.toString(mTraceBufferSize));

		// All done
		return wrapper;
	}

	/**
	 * Create format group
	 *
	 * @param parent
	 */
	private Composite createFormatGroup(Composite parent)
	{
		Group wrapper = new Group(parent, SWT.DOUBLE_BUFFERED);
		wrapper.setText(ExportDialog_LS.REPORT_FORMAT_GROUP_TITLE);
		GridLayoutFactory.fillDefaults().margins(4, 5).applyTo(wrapper);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(wrapper);

		// Create format widget
		createFormatWidget(wrapper);

		// Column header checkbox.
		mColumHeaderBox = createCheckBox(wrapper, ExportDialog_LS.INCLUDE_COLUMN_HEADERS_CHECKBOX_TITLE, EMPTY, mParameters.mHeaders);

		// Create separator and label
		Label separator = new Label(wrapper, SWT.SEPARATOR |  SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(separator);
		createLabel(wrapper, ExportDialog_LS.SELECT_COLUMNS_TO_OUTPUT, null);

		// Create column boxes
		createColumnBoxes(wrapper);

		// All done
		return wrapper;
	}

	/**
	 * Create filter group
	 *
	 * @param parent
	 */
	private Composite
	createFilterGroup(Composite parent)
	{
		Group wrapper = new Group(parent, SWT.DOUBLE_BUFFERED);
		wrapper.setText(ExportDialog_LS.RECORD_FILTER_GROUP_TITLE);
		GridLayoutFactory.fillDefaults().margins(4, 5).applyTo(wrapper);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(wrapper);

		mFilterPanel = new FilterPanel(wrapper, mTracePanel.mPage.getExportFilters());

		// All done
		return wrapper;
	}

	/**
	 * Create set of check boxes for the columns.
	 *
	 * @param parent
	 */
	private Composite
	createColumnBoxes(Composite parent)
	{
		Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(true).applyTo(wrapper);

		mColumnButtons = new ArrayList<Button>();
		// Buttons are added in enum order. getParametersFromDialog looks them up by ordinal, so
		// this list must match ExportColumns.values().
		for (ExportColumns column : ExportColumns.values())
		{
            boolean checked = (mParameters.mColumnsToExport.contains(column));
			Button button = createCheckBox(wrapper, column.getName(), column.getToolTipText(), checked);
			mColumnButtons.add(button);

	        // Revalidate the dialog when the column selection changes
	        button.addSelectionListener(this);
		}

		// All done
		return wrapper;
	}

	/**
	 * Create single checkbox with attached label.
	 * @param parent
	 * @param toolTipText Tool tip.
	 */
	private Button
	createCheckBox(Composite parent, String title, String toolTipText, boolean checked)
	{
		Button button = new Button(parent, SWT.CHECK);
		button.setText(title);
		button.setToolTipText(toolTipText);
		button.setSelection(checked);
		return button;
	}

	/**
	 * Create output path widget.
	 * <p>
	 * @param parent parent
	 *
	 * @return new file widget
	 */
	private Composite
	createFileWidget(Composite parent) {
		// Create directory field label
		Label label = createLabel(parent, ExportDialog_LS.OUTPUT_PATH_LABEL, ExportDialog_LS.OUTPUT_PATH_TOOL_TIP);
		GridDataFactory.swtDefaults().applyTo(label);

		Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		wrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		wrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).margins(0, 0).numColumns(2).create());

		// Create output path text name field
		Text text = createText(wrapper, EMPTY, ExportDialog_LS.OUTPUT_PATH_TOOL_TIP);
		// The initial text is set before the listeners are attached. A modify event at this point
		// would call validate before the other fields and the OK button exist.
		text.setText(mParameters.mOutputPath);
		text.addFocusListener(this);
		text.addSelectionListener(this);
		text.addModifyListener(this);
		GridDataFactory.swtDefaults().grab(true, false).minSize(400, -1).applyTo(text);

		mOutputPathText = text;

		// Create browse button
		mBrowse = createButton(wrapper, ExportDialog_LS.BROWSE);

		// All done
		return wrapper;
	}

	/**
	 * Create output format widget.
	 * <p>
	 * @param parent parent
	 *
	 * @return new format widget
	 */
	private Composite
	createFormatWidget(Composite parent)
	{
		Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(wrapper);

		// Create description label
		Label label = createLabel(wrapper, ExportDialog_LS.OUTPUT_FORMAT, ExportDialog_LS.OUTPUT_FORMAT_TOOL_TIP);
		GridDataFactory.swtDefaults().applyTo(label);

		// Create export format combo
		final Combo combo = new Combo(wrapper, SWT.READ_ONLY);
		for (OutputFormat format : OutputFormat.values())
		{
			combo.add(format.getFullName());
		}
		// Items were added in enum order, so the ordinal is the combo index. The read-only combo
		// then always has a selection for values()[index].
		combo.select(mParameters.mFormat.ordinal());
        mExportFormatCombo = combo;
        mExportFormatCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
                validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}});

		// All done
		return wrapper;
	}

	/**
	 * Create button.
	 * <p>
	 * @param parent parent.
	 * @param title Title.
	 *
	 */
	private Button
	createButton(Composite parent, String title)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(title);
		button.addSelectionListener(this);
		return button;
	}

	/**
	 * Create a field.
	 *
	 * @param parent parent
	 * @param title Field description.
	 * @param tooltip Tool tip
	 * @param contents Contents
	 */
	private Text
	createField(Composite parent, String title, String tooltip, String contents)
	{
		// Create description label
		Label label = createLabel(parent, title, tooltip);
		GridDataFactory.swtDefaults().applyTo(label);

		// Create text
		Text text = createText(parent, contents, tooltip);
		text.addFocusListener(this);
		text.addSelectionListener(this);
		text.addModifyListener(this);
		GridDataFactory.fillDefaults().grab(true, false).minSize(100, -1).applyTo(text);

		// All done
		return text;
	}

	/**
	 * Create a label.
	 *
	 * @param parent parent
	 * @param title Description
	 * @param tooltip Tool tip
	 */
	private Label
	createLabel(Composite parent, String title, String tooltip)
	{
		Label label = new Label(parent, SWT.LEFT);
		label.setToolTipText(tooltip);
		label.setText(title);
		return label;
	}

	/**
	 * Create a field.
	 *
	 * @param parent parent
	 * @param text Initial text.
	 * @param toolTip Tool tip.
	 */
	private Text
	createText(Composite parent, String text, String toolTip)
	{
		return createText(parent, text, toolTip, true);
	}

	/**
	 * Create a field.
	 *
	 * @param parent parent
	 * @param text Initial text.
	 * @param toolTip Tool tip.
	 * @param addBorder true to add border
	 */
	private Text
	createText(Composite parent, String text, String toolTip, boolean addBorder)
	{
		// Bordered fields get only SWT.BORDER; the others get SWT.SINGLE.
		Text fieldEntry = TripleClick.createText(parent, addBorder ? SWT.BORDER : SWT.SINGLE);
		fieldEntry.setToolTipText(toolTip);
		fieldEntry.setText(text);
		return fieldEntry;
	}

    // Convenience method which performs the same tasks as a widgetSelected call
	@Override
    public void widgetDefaultSelected(SelectionEvent eventMain)
	{
		widgetSelected(eventMain);
    }

    @Override
	protected void okPressed()
	{
    	if (checkFilePathValues())
    	{
    		applyChanges();
    		// applyChanges sets mCanceled when the export failed or the user canceled it. In that
    		// case the dialog stays open so the user can retry.
    		if (!mCanceled)
    		{
    			super.okPressed();
    		}
    	}
    }

    private void applyChanges()
    {
    	// This is reset on every attempt, so an earlier failure does not keep the dialog open
    	// after a later success.
    	mCanceled = false;
        getParametersFromDialog();
		Set<TraceFilter> currentFilters = mFilterPanel.getCurrentFilters();
		mTracePanel.mPage.setExportFilters(currentFilters);

        if (mParameters.mOutputPath != null)
		{
        	ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
            dialog.setBlockOnOpen(false);
            dialog.setCancelable(true);
            try
            {
				// fork and cancelable are both true, so the runnable runs off the UI thread and
				// the user can cancel it. run returns only after the runnable ends, so mCanceled
				// is final when okPressed reads it.
				dialog.run(true, true, new IRunnableWithProgress()
				{
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							// The file is created under the display name, which includes the core
							// and time parts. mFileName holds only the base name, and that is what
							// gets saved.
							File file = new File(mParameters.mOutputPath, mParameters.mDisplayFilename);
							// Every indexed match is deleted before writing, so a later export
							// cannot leave older numbered files beside the new one. The first
							// failed delete logs, marks the export canceled and returns before any
							// file is written.
							File[] duplicates = getIndexedFiles(file);
							if (duplicates != null)
							{
								for (File duplicate : duplicates)
								{
									if (!duplicate.delete())
									{
					    			    DebuggerPlugin.log(new Throwable(MessageFormat.format(ExportDialog_LS.DELETE_FAILED, duplicate)));
					    			    mCanceled = true;
										return;
									}
								}
							}

							TraceReporter traceReporter;
							try
							{
								traceReporter = new TraceReporter(file, mParameters.mFormat, mParameters.mColumnsToExport, currentFilters);
							}
							catch (FileNotFoundException exception)
							{
								traceReporter = null;
								DebuggerPlugin.showError(ExportDialog_LS.UNABLE_TO_CREATE_FILE, exception.getMessage(), exception, true);
			    			    mCanceled = true;
								return;
							}

							if (mParameters.mHeaders)
							{
								traceReporter.writeHeaders();
							}

							switch (mParameters.mSource)
							{
								case TRACE_WINDOW:
								{
									// Export the trace window
									ArrayList<TraceRecord> records = mTraceResults.getUnfilteredRecords();
									monitor.beginTask(ExportDialog_LS.EXPORT_TASK, records.size());
									try
									{
										Double size = (double)records.size();
										long timestamp = System.currentTimeMillis();
										long nextTimestamp = timestamp + 150;
										for (int i=0; i<records.size(); ++i)
										{
											TraceRecord traceRecord = records.get(i);

											// Update progress dialog
											final long now =  System.currentTimeMillis();
											if (now > nextTimestamp)
											{
												// size is a Double, so the division is floating
												// point. For example, i = 250 and size = 1000 give
												// 25.0 before formatting.
												final String percent = NumberUtils.formatPercentage(i*100/size);
												monitor.subTask(MessageFormat.format(ExportDialog_LS.EXPORT_SUBTASK, i, size, percent));
												// This both records the time of this update and
												// schedules the next one 150 ms later. The subtask
												// text therefore changes at most about every 150 ms,
												// while worked(1) is still reported for every
												// record.
												nextTimestamp = (timestamp = now) + 150;
											}

											// Have we been canceled?
											if (monitor.isCanceled())
											{
												break;
											}

											// Report this record
                                            traceReporter.addTraceRecord(traceRecord);

                                            monitor.worked(1);
										}
									}
									finally
									{
					    			    // mCanceled follows the monitor, so a user cancel keeps
					    			    // the dialog open through okPressed. The partial file is
					    			    // still closed and the settings are still saved below.
					    			    mCanceled = monitor.isCanceled();
									}
									break;
								}
								case TRACE_BUFFER:
								{
									try
									{
										Commands commands = mController.commands(false, false);
	                                    TraceReportCommand traceReportCommand =
	                                    		new TraceReportCommand(traceReporter, mUXContext,
	                                    				               mParameters.mStart, mParameters.mEnd, monitor);
										try
										{
											// This blocks the worker thread until the buffer
											// report finishes. Interruption or failure is only
											// logged, and mCanceled then depends only on the
											// monitor.
											commands.execute(traceReportCommand).get();
										}
										catch (InterruptedException exception)
										{
					                   	    DebuggerPlugin.log(exception);
										}
										catch (ExecutionException exception)
										{
					                   	    DebuggerPlugin.log(exception);
										}
									}
									finally
									{
					    			    mCanceled = monitor.isCanceled();
									}
									break;
								}
							}

							traceReporter.close();

							try
							{
								WorkspaceUtils.refreshProject(file);
							}
							catch (CoreException exception)
							{
		                   	    DebuggerPlugin.log(exception);
							}

							try
							{
								// The key must be built the same way as in the constructor, or
								// saved settings will not be found again. For example, secondary
								// id "2" gives "2TRACE_EXPORT_PARAMETERS", so each view instance
								// keeps its own settings.
								String secondary = mTracePanel.mPage.getView().getViewSite().getSecondaryId();
								String attributeName = TRACE_EXPORT_PARAMETERS; //$NON-NLS-1$
								if (secondary != null)
								{
									attributeName = secondary + TRACE_EXPORT_PARAMETERS;
								}
								// Settings are saved only when the export reached this point. The
								// failure paths above return first and leave the stored settings
								// unchanged.
								mController.getConfigurationData().setAttribute(attributeName, mParameters.parameterMap());
							}
							catch (CoreException exception)
							{
								// Ignore
							}
						}
						catch (IOException exception)
						{
							DebuggerPlugin.showError(ExportDialog_LS.UNABLE_TO_CREATE_FILE, exception.getMessage(), exception, true);
		    			    mCanceled = true;
							return;
						}
						finally
						{
							monitor.done();
						}
					}
				});
            }
            catch (InvocationTargetException exception)
            {
				// This reports exceptions thrown from the runnable itself, and marks the export
				// canceled so the dialog stays open.
				DebuggerPlugin.showError(ExportDialog_LS.ERROR,
						                 ExportDialog_LS.UNABLE_TO_CREATE_FILE, exception, true);
    			mCanceled = true;
			}
			catch (InterruptedException exception)
			{
           	    // An interrupted run is only logged and does not set mCanceled, so okPressed goes
           	    // on to close the dialog.
           	    DebuggerPlugin.log(exception);
			}
		}
	}

	/**
	 * Extract parameters from dialog controls.
	 */
	private void getParametersFromDialog()
	{
		// Start and end
		mParameters.mSource = mWindowSourceButton.getSelection() ? TraceSource.TRACE_WINDOW : TraceSource.TRACE_BUFFER;
		mParameters.mStart = toLong(mStartField.getText());
		mParameters.mEnd = toLong(mEndField.getText());

		// Export columns
		ArrayList<ExportColumns> toExport = new ArrayList<ExportColumns>();
		for (ExportColumns column : ExportColumns.values())
		{
			if (mColumnButtons.get(column.ordinal()).getSelection())
			{
				toExport.add(column);
			}
		}
		mParameters.mColumnsToExport = toExport;

		// Output file
		mParameters.mOutputPath = mOutputPathText.getText().trim();
		mParameters.mFileName = mNameText.getText().trim();
		mParameters.mFormat = OutputFormat.values()[mExportFormatCombo.getSelectionIndex()];
		mParameters.mHeaders = mColumHeaderBox.getSelection();
		mParameters.mDisplayFilename = mDisplayName.getText().trim();
		mParameters.mCore = mCoreButton.getSelection();
		mParameters.mTimeDate = mTimeDateButton.getSelection();
	}

	/**
	 * This listener is shared by the Browse button, the text fields, the column boxes and the
	 * window radio button. Every event revalidates the dialog.
	 */
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// If "Browse..." button pressed, open file dialog.
		if (event.widget == mBrowse)
		{
            // Open directory dialog.
			DirectoryDialog fileDialog = new DirectoryDialog(getShell(), SWT.SAVE);
			fileDialog.setFilterPath(mOutputPathText.getText());
			// open returns null when the user cancels, and the path is left unchanged.
			String fileName = fileDialog.open();

			// Set text field with file path.
			if (fileName != null)
			{
				mOutputPathText.setText(fileName);
			}
		}
		validate();
	}

	/**
	 * Validate the state of the dialog.
	 */
	void validate()
	{
		// All widget values are copied into mParameters on every change, so mParameters matches
		// the UI even before OK is pressed.
		getParametersFromDialog();
		mStartField.setEnabled(mParameters.mSource == TraceSource.TRACE_BUFFER);
		mEndField.setEnabled(mParameters.mSource == TraceSource.TRACE_BUFFER);

		String displayText = mParameters.mDisplayFilename;

		String message = EMPTY;
		int type = IMessageProvider.NONE;

		// Checks run in priority order and the first error wins. Equal start and end values are
		// rejected, so 0 to 0 is an error.
		if (displayText.isEmpty())
		{
			message = ExportDialog_LS.FILE_DOES_NOT_EXIST;
			type = IMessageProvider.ERROR;
		}
		else if (mParameters.mSource == TraceSource.TRACE_BUFFER && mParameters.mStart >= mParameters.mEnd)
		{
			message = ExportDialog_LS.START_MUST_BE_LESS_THAN_END;
			type = IMessageProvider.ERROR;
		}
		else if (mParameters.mColumnsToExport.isEmpty())
		{
			message = ExportDialog_LS.YOU_MUST_SPECIFY_AT_LEAST_ONE_COLUMN_TO_EXPORT;
			type = IMessageProvider.ERROR;
		}
		else if (displayText.endsWith(".csv") && mParameters.mFormat != OutputFormat.CSV) //$NON-NLS-1$
		{
			if (!message.isEmpty())
			{
				message += NEWLINE;
			}
			message += ExportDialog_LS.FILE_EXTENSION_IS_CSV_BUT_FORMAT_DOES_NOT_MATCH;
			type = IMessageProvider.WARNING;
		}

		if(message == EMPTY)
		{
			message = ExportDialog_LS.EXPORT_DIALOG_HEADER;
		}
		setMessage(message, type);

		Button ok = getButton(IDialogConstants.OK_ID);
		// Warnings leave OK enabled; only an error disables it.
		ok.setEnabled(type != IMessageProvider.ERROR);
	}

	/**
	 * Check if indexed file exists in the target path
	 *
	 * @param file
	 *
	 * @return flag
	 */
	private boolean doesIndexedFilesExist(File file)
	{
		File[] files = getIndexedFiles(file);
		// A directory that cannot be listed gives null and counts as no matches.
		if ((files != null) && (files.length > 0))
		{
			return true;
		}
		return false;
	}

	/**
	 * Check that the file name and path exists.
	 * Additionally prompt if the directory does not exist if an overwrite will occur.
	 *
	 * @return false if the file path does not exist or the user opts not to create
	 * a non-existent directory, otherwise it returns true.
	 *
	 */
	private boolean
	checkFilePathValues()
	{
		String displayText = mParameters.mDisplayFilename;
		File path = new File(mParameters.mOutputPath);
		File file = new File(path, displayText);

		try
		{
			// Does the file exist and can be written to.
			if (file.exists() && !file.getCanonicalFile().canWrite())
			{
				MessageDialog.openError(getShell(), ExportDialog_LS.ERROR, ExportDialog_LS.UNABLE_TO_CREATE_FILE);
				return false;
			}
			// A missing directory only asks the user to confirm, and the answer is returned
			// without the overwrite check.
			if (!path.exists())
			{
				// Does the directory exist.
				return MessageDialog.openConfirm(getShell(), ExportDialog_LS.PATH_DOES_NOT_EXIST, ExportDialog_LS.CREATE_PATH);
			}
			// Check if we have any indexed files and prompt a warning
			if (!doesIndexedFilesExist(file))
			{
				return true;
			}
			// Matching files exist; confirm that they may be overwritten
			return MessageDialog.openConfirm(getShell(), ExportDialog_LS.OVERWRITE_WARNING, ExportDialog_LS.OVERWRITE);
		}
		catch (IOException e)
		{
			MessageDialog.openError(getShell(), ExportDialog_LS.ERROR, ExportDialog_LS.BAD_FILENAME);
		}
		catch (SecurityException e)
		{
			MessageDialog.openError(getShell(), ExportDialog_LS.ERROR, ExportDialog_LS.UNABLE_TO_CREATE_FILE);
		}
		return false;
	}

	/**
	 * Get all files and folder that contains the provided fileName and path and their name+index+extention is equal to fileName.
	 * E.g. "test.tsv" can have files named "test.tsv", "test0001.tsv", "test9999.tsv" etc...
	 * @param file
	 *
	 * @return matching files, or null if the directory cannot be listed
	 */
	File[] getIndexedFiles(File file)
	{
		final String path = file.getParent();
		final String fullName = file.getName();
		// The split here is at the first dot, whereas getDisplayName splits at the last. So
		// "a.b.tsv" has base "a" and extension ".b.tsv" for matching.
		int dot = fullName.indexOf(DOT);
		if(dot < 0)
		{
			dot = fullName.length();
		}
		final String ext = fullName.substring(dot);
		final String filename = fullName.substring(0, dot);

		// listFiles returns null when the directory cannot be listed, and callers check for that.
		File[] files = new File(path).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name)
			{
				int nameDot = name.indexOf(DOT);
				if(nameDot < 0)
				{
					nameDot = name.length();
				}
				final String nameExt = name.substring(nameDot);
				name = name.substring(0, nameDot);

				// A name matches when its part before the first dot starts with the base name and
				// is either the same length or exactly four characters longer, and its text from
				// the first dot on equals the target's. With base "trace" and extension ".tsv",
				// "trace.tsv" and "trace0001.tsv" match, and so does "traceabcd.tsv", because the
				// four extra characters are not checked to be digits.
				if(dir.getAbsolutePath() == path &&
				   name.startsWith(filename) &&
				   (name.length() == filename.length() || name.length() == (filename.length() + 4)) &&
				   ext.equals(nameExt))
				{
					return true;
				}
				return false;
			}
		});
		return files;
	}

	@Override
	public void
	focusGained(FocusEvent event)
	{
		((Text) event.getSource()).selectAll();
	}

	@Override
	public void
	focusLost(FocusEvent event)
	{
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		// Non-digits are removed, and values above the buffer size are clamped. With a buffer of
		// 100, "12a3" becomes "123" and then "100". setText fires this method again, but the
		// second pass finds nothing to change, so it does not loop.
		if (e.widget == mStartField || e.widget == mEndField)
		{
			Text t = (Text)e.widget;
			StringBuilder sb = new StringBuilder();
			String text = t.getText();
			for(int i=0; i<text.length(); i++)
			{
				char c = text.charAt(i);
				if(Character.isDigit(c))
				{
					sb.append(c);
				}
			}
			String newText = sb.toString();
			// A digit string too long for a long parses as 0, is not clamped and is left as typed.
			// An empty field also reads as 0.
			final long value = toLong(newText);

			if (value > mTraceBufferSize)
			{
				newText = Long.toString(mTraceBufferSize);
			}

			if(!newText.equals(text))
			{
				t.setText(newText);
			}
		}
		validate();
	}

	/**
	 * @param s
	 * @return the parsed value, or 0 if it cannot be parsed
	 */
	private static long toLong(String s)
	{
		try
		{
			// Any parse failure, including an empty string, gives 0.
			return Long.parseLong(s);
		}
		catch (Exception exception)
		{
			return 0;
		}
	}
}
