/*
 * Collects the settings for one debugger load command: a load type, an existing file, an optional
 * offset expression and a demand-loading flag. The constructor reads the saved history from the
 * connection's configuration data, then createDialogArea builds the widgets, whose listeners
 * update the shared fields and call updateEnablement, which enables OK only when both the file and
 * the offset are valid. paintControl draws a gray hint or a red squiggle over invalid fields. When
 * open ends with OK, the choice moves to the front of the history and up to five entries are
 * written back. Callers read the getters after open returns.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Divider;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.FileBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog itself is the paint listener for both the file combo and the offset text, so
 * paintControl tells them apart by the event source.
 */
public class LoadDebuggerFilesDialog extends TrayDialog implements PaintListener
{

	// Generic dimensions
	private static final int MINIMUM_DIALOG_WIDTH  = 450;
	private static final int MINIMUM_DIALOG_HEIGHT = 275;
	/**
	 * Minimum height of the wrapping type-description label, which differs by platform.
	 */
	private static final int MINIMUM_TEXT_HEIGHT   = Platform.isWindows() ? 50 : 75;
	private static final String EMPTY_STRING   = ""; //$NON-NLS-1$
	
	// Load history
	private static final String KEY_LOAD_HISTORY      = "LOAD_HISTORY"; //$NON-NLS-1$
	/**
	 * Only this many entries are written by saveState, but the in-memory list can hold one more
	 * after an OK, since open adds before trimming.
	 */
	private static final int    MAXIMUM_HISTORY_SIZE  = 5;
	/**
	 * Newest first; every access is synchronized on the list because it is read and changed from
	 * several listeners and from open.
	 */
	ArrayList<Load> mLoadHistory = new ArrayList<Load>();
	
	// UI elements
	Text mOffsetField;
	Combo mFileField;
	Label mFileTypeDescription;
	Combo mFileTypeCombo;
	// User values
	String mFile;
	Button mDemandLoadButton;
	/**
	 * Starts true to match the checkbox, which is created already selected.
	 */
	boolean mDemandLoading = true;
	boolean mIsFileValid   = false;
	/**
	 * Starts true because an empty offset is accepted without evaluation.
	 */
	boolean mIsOffsetValid = true;
	String mOffset         = EMPTY_STRING;
	/**
	 * Index of the selected type combo item; it also indexes mFileTypeDescriptions, and the value
	 * 2 disables the demand-loading checkbox.
	 */
	int mFileType          = 0;
	
	ConnectionController mController;
	
	/**
	 * Order must match the order items are added to mFileTypeCombo, because updateEnablement picks
	 * the description by combo index.
	 */
	private static String[] mFileTypeDescriptions = {
		LoadDebuggerFilesDialog_LS.SYMBOL_DESCRIPTION,
		LoadDebuggerFilesDialog_LS.FILE_DESCRIPTION,
		LoadDebuggerFilesDialog_LS.LOAD_DESCRIPTION,
		LoadDebuggerFilesDialog_LS.LOAD_FILE_DESCRIPTION
	};
	
	/**
     * Constructor
     * @param parent - parent shell
     * @param controller - connection controller
     */
	public LoadDebuggerFilesDialog(Shell parent, ConnectionController controller)
	{
		super(parent);
		mController = controller;
		// readState uses mController, so it must run after the assignment, and before the widgets
		// exist so the file combo can be filled from history.
		readState();
	}
	
	
	@Override
	protected Control createButtonBar(Composite parent)
	{
		// JFace builds the dialog area before the button bar, so the OK button first exists here
		// and the initial enablement can only be applied after super.createButtonBar.
		Control bar = super.createButtonBar(parent);
		updateEnablement();
		return bar;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Control control = super.createDialogArea(parent);
        DebuggerHelp.register(control, "com.belbelio.debugger.ux.loadDebuggerFilesDialog"); //$NON-NLS-1$
		
		Shell shell = parent.getShell();
		shell.setText(LoadDebuggerFilesDialog_LS.TITLE);
		shell.setImage(DebuggerPlugin.getImage("File.gif")); //$NON-NLS-1$
		
		// Set minimum size
		shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);
		
		// Initialize the fields
		initializeFields(control);
		
		return control;
	}
	
	@Override
	protected boolean isResizable() 
	{
		return true;
	}
	
	private void addHorizontalDivider(Composite master)
	{
		Divider divider = new Divider(master, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spans both columns of the type wrapper's two-column grid.
		data.horizontalSpan = 2;
		divider.setLayoutData(data);
	}
	
	/**
	 * Initialize the various elements of the UI
	 * @param master - master composite
	 */
	private void initializeFields(Control master)
	{
		// Main Composite
		Composite composite = (Composite)master;

		// Group for file type
		Composite typeWrapper = new Composite(composite, 5);
		typeWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		typeWrapper.setLayout(GridLayoutFactory.swtDefaults().margins(5, 0).equalWidth(false).numColumns(2).create());
		
		// Label
		Label FileTypeLabel = new Label(typeWrapper, SWT.LEFT);
		FileTypeLabel.setText(LoadDebuggerFilesDialog_LS.LOAD_TYPE);
		FileTypeLabel.setToolTipText(LoadDebuggerFilesDialog_LS.LOAD_TYPE_TOOLTIP);

		// Combo box
		mFileTypeCombo = new Combo(typeWrapper, SWT.DROP_DOWN|SWT.READ_ONLY);
		mFileTypeCombo.setFocus();
		mFileTypeCombo.setToolTipText(LoadDebuggerFilesDialog_LS.LOAD_TYPE_TOOLTIP);
		mFileTypeCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The combo is read-only, so the index always refers to one of the items added
				// below.
				mFileType = mFileTypeCombo.getSelectionIndex();
				updateEnablement();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				mFileType = mFileTypeCombo.getSelectionIndex();
				updateEnablement();
			}
		});
		
		// Only offer the load types if the target allows loading
		boolean enabled = false;
		// If there is no connection, no ALLOW_LOAD capability, or it is not found, enabled stays
		// false and only the first two types are offered.
		try
		{
			ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
			if (connection != null)
			{
				ICapabilityNode<Boolean> allowLoad = connection.getTargetCapabilityModel().getCapability(ConnectionCapabilities.ALLOW_LOAD);
				if (allowLoad != null)
				{
					enabled = allowLoad.getValue();
				}
			}
		}
		catch (CapabilityNotFoundException e)
		{
			
		}
		
		mFileTypeCombo.add(LoadDebuggerFilesDialog_LS.ADD_SYMBOLS);
		mFileTypeCombo.add(LoadDebuggerFilesDialog_LS.FILE);
		if (enabled)
		{
			mFileTypeCombo.add(LoadDebuggerFilesDialog_LS.LOAD);
			mFileTypeCombo.add(LoadDebuggerFilesDialog_LS.LOAD_FILE);
		}
		
		// Matches the initial mFileType of 0, so the first description shown agrees with the
		// selection.
		mFileTypeCombo.select(0);
		
		// Layout Combo
		GridDataFactory.swtDefaults().applyTo(FileTypeLabel);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(mFileTypeCombo);
		
		mFileTypeDescription = new Label(typeWrapper, SWT.LEFT|SWT.WRAP);
	    // The 400-pixel width hint gives the wrapping label a width to wrap against, and the
	    // height leaves room for several description lines.
	    GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, MINIMUM_TEXT_HEIGHT).hint(400, MINIMUM_TEXT_HEIGHT + 10).span(2, 1).align(SWT.FILL, SWT.BEGINNING).grab(true, true).applyTo(mFileTypeDescription);
	    
	    addHorizontalDivider(typeWrapper);
	    
		// Group for File Entry
		Composite fileWrapper = new Composite(composite, 16385);
		fileWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		fileWrapper.setLayout(GridLayoutFactory.swtDefaults().margins(5, 2).equalWidth(false).numColumns(3).create());
		
		// Combo box for file field
		mFileField = new Combo(fileWrapper, 2053);
		mFileField.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		mFileField.addPaintListener(this);
		mFileField.setToolTipText(LoadDebuggerFilesDialog_LS.FILE_TO_LOAD_TOOLTIP);
		mFileField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Update based on filename
				String path = FilePath.normalizeFullPath(mFileField.getText().trim());
				File file = FilePath.getFile(path);
				if (file != null && file.exists() && !file.isDirectory()) {
					mIsFileValid = true;
					mFile = path;
					mFileField.redraw();
				} else {
					mIsFileValid = false;
					mFileField.redraw();
				}
				
				updateEnablement();
			}
		});
		
		// Add values from history
		synchronized (mLoadHistory)
		{
			// Combo items are added in history order, so a combo selection index is also the index
			// of the matching Load in mLoadHistory, which the selection listener below relies on.
			for (int i = 0; i < mLoadHistory.size(); ++i)
			{
				mFileField.add(mLoadHistory.get(i).getLoadFile());
			}
		}
		
		mFileField.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int index = mFileField.getSelectionIndex();
				synchronized (mLoadHistory)
				{
					// Guards against an index past the end of the history.
					if (mLoadHistory.size() > index)
					{
						Load load = mLoadHistory.get(index);
						if (load != null)
						{
							mOffset = load.getLoadOffset();
							// Setting the text fires the offset field's modify listener, which
							// re-validates the restored offset.
							mOffsetField.setText(mOffset);
							
							mDemandLoading = load.isDemandLoading();
							mDemandLoadButton.setSelection(mDemandLoading);
							
							mFile = load.getLoadFile();
							
							// A programmatic select fires no selection event, so mFileType is read
							// back from the combo here rather than taken from the Load, keeping it
							// in step with what the combo actually shows.
							mFileTypeCombo.select(load.getLoadType());
							mFileType = mFileTypeCombo.getSelectionIndex();
							updateEnablement();
						}
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{		
			}
		});
		
		// File chooser from filesystem
        BrowseButton filesystemButton = new BrowseButton(fileWrapper, SWT.PUSH);
        filesystemButton.setText(LoadDebuggerFilesDialog_LS.FILESYSTEM);
        filesystemButton.setToolTipText(LoadDebuggerFilesDialog_LS.FILESYSTEM_TOOLTIP);
        filesystemButton.setLayoutData(GridDataFactory.swtDefaults().create());
        
        String[] filterTitles = new String[] { LoadDebuggerFilesDialog_LS.FILTER_IMAGE_TITLE, LoadDebuggerFilesDialog_LS.FILTER_ALL_TITLE };
        String[] filterValues = new String[] { LoadDebuggerFilesDialog_LS.FILTER_IMAGE_VALUE, LoadDebuggerFilesDialog_LS.FILTER_ALL_VALUE };
        filesystemButton.setBrowser(new FileBrowser(filterTitles, filterValues, 1));
        // Both browse buttons write the chosen path into mFileField, so their result goes through
        // the same modify listener validation as typed text.
        filesystemButton.setComboWidget(mFileField);
        
        // Workspace file chooser
        WorkspaceBrowseButton workspaceButton = new WorkspaceBrowseButton(fileWrapper, SWT.PUSH);
        workspaceButton.setText(LoadDebuggerFilesDialog_LS.WORKSPACE);
        workspaceButton.setToolTipText(LoadDebuggerFilesDialog_LS.WORKSPACE_TOOLTIP);
        workspaceButton.setLayoutData(GridDataFactory.swtDefaults().create());
        workspaceButton.setComboWidget(mFileField);
        workspaceButton.setTitle(LoadDebuggerFilesDialog_LS.WORKSPACE_TITLE);

		// Group for the offset
		Composite offsetWrapper = new Composite(composite, 16385);
		offsetWrapper.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).margins(5, 0).numColumns(2).create());
		offsetWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// Group for demand loading
		Composite demandWrapper = new Composite(composite, 16385);
		demandWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		demandWrapper.setLayout(GridLayoutFactory.swtDefaults().margins(5, 0).equalWidth(false).numColumns(1).create());
		
		// Label for offset field
		Label offsetLabel = new Label(offsetWrapper, 16388);
		offsetLabel.setText(LoadDebuggerFilesDialog_LS.OFFSET);
		offsetLabel.setToolTipText(LoadDebuggerFilesDialog_LS.OFFSET_TOOLTIP);
		
		mOffsetField = TripleClick.createText(offsetWrapper, 2053);
		mOffsetField.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		mOffsetField.setToolTipText(LoadDebuggerFilesDialog_LS.OFFSET_TOOLTIP);
		mOffsetField.addPaintListener(this);
		mOffsetField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e)
			{
				// The offset is validated by evaluating it as an expression in the current
				// execution context and waiting; the value is discarded, only a failure marks the
				// field invalid. Without evaluation permission, any non-empty offset is accepted.
				mOffset = ((Text)e.getSource()).getText().trim();
				mIsOffsetValid = true;
				mOffsetField.setToolTipText(LoadDebuggerFilesDialog_LS.OFFSET_TOOLTIP);
				if (!mOffset.isEmpty()) {
					try {
						if (mController.getPermissions().canEvaluateExpressions()) {
							mController.commands(false, false).evaluateExpressionAndWait(mController.getCurrentExecutionContext(), mOffset, false);
						}
					} catch (ExecutionException e1) {
						mIsOffsetValid = false;
						// The evaluation error message replaces the tooltip so the user can hover
						// to see why the squiggle is shown; the tooltip is reset at the start of
						// each edit.
						mOffsetField.setToolTipText(e1.getCause().getMessage());
					} catch (InterruptedException e1) {
						mIsOffsetValid = false;
						mOffsetField.setToolTipText(e1.getCause().getMessage());
					}
				}

				// Repaint so paintControl adds or removes the squiggle for the new validity.
				mOffsetField.redraw();
				updateEnablement();
			}
		});

		// Checkbox for demand loading
		mDemandLoadButton = new Button(demandWrapper, SWT.CHECK);
		mDemandLoadButton.setText(LoadDebuggerFilesDialog_LS.DEMAND_LOADING);
		mDemandLoadButton.setSelection(true);
		mDemandLoadButton.setToolTipText(LoadDebuggerFilesDialog_LS.DEMAND_LOADING_TOOLTIP);
		mDemandLoadButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		mDemandLoadButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Changes only on user clicks; history selection updates the flag and the checkbox
				// directly.
				mDemandLoading = ((Button)e.getSource()).getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{}
		});
	}
	
    /**
     * Updates the enablement based on file type
     */
	void updateEnablement()
	{
		// Type index 2 is the third combo item; the checkbox is disabled, but mDemandLoading keeps
		// its value and is still returned by isDemandLoadingEnabled.
		if (mFileType == 2)
		{
			mDemandLoadButton.setEnabled(false);
		}
		else 
		{
			mDemandLoadButton.setEnabled(true);
		}
		
		mFileTypeDescription.setText(mFileTypeDescriptions[mFileType]);
		

		/**
		 * OK button enablement
		 */
		getButton(IDialogConstants.OK_ID).setEnabled(areFieldsValid());
	}
	
	/**
	 * @return true if the fields are valid, false otherwise
	 */
	private boolean areFieldsValid()
	{
		if (mIsOffsetValid && mIsFileValid)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return the file
	 * @return selected file
	 */
	public String getFile()
	{
	    // Holds the last path that passed validation; OK is disabled until one has, so after an OK
	    // close it is never null.
	    return mFile;
	}
	
	public boolean isDemandLoadingEnabled()
	{
		return mDemandLoading;
	}
	
	public String getOffset()
	{
		return mOffset;
	}
	
	public int getCommandType()
	{
		// Returns the combo index of the selected type, 0 to 3 when all four items are offered.
		return mFileType;
	}

	// Implemented PaintListener#paintControl(PaintEvent)
    @Override
    public void paintControl(final PaintEvent event)
    {
        Object obj = event.getSource();
        GC gc = event.gc;
        Color saved = gc.getForeground();
        // An empty invalid file field shows the gray required hint at a small inset; a non-empty
        // invalid one gets a squiggle as wide as its text.
        if (obj.equals(mFileField) && !mIsFileValid)
        {
            Combo combo = (Combo)obj;
            String text = combo.getText().trim();
            if (EMPTY_STRING.equals(text)) {
                gc.setForeground(Colors.getSystemGray());
                gc.drawText(LoadDebuggerFilesDialog_LS.FILE_REQUIRED, 5, 1);
            }
            else {
                drawSquiggle(gc, combo.getClientArea(), TextMeasurer.getExtent(combo.getFont(), combo.getText()).x, combo.getStyle());
            }
            // Restores the foreground so later painting of the control is not left red or gray.
            gc.setForeground(saved);
        }
        else if (obj.equals(mOffsetField) && !mIsOffsetValid)
        {
            Text text = (Text) obj;
            drawSquiggle(gc, text.getClientArea(), TextMeasurer.getExtent(text.getFont(), text.getText()).x, text.getStyle());
            gc.setForeground(saved);
        }
    }

    /**
     * Draws a squiggle under the text within the given bounds
     * @param gc - graphics context
     * @param bounds - bounds of the error field
     * @param width - width of the expression text segment
     * @param style - text alignment within the field  
     */
    private void drawSquiggle(GC gc, Rectangle bounds, int width, int style)
    {
        gc.setForeground(Colors.getSystemRed());
        // Left alignment keeps bounds.x. For right alignment with a 200-pixel client area and
        // 50-pixel text, x moves by 200 - 50 - 1 to 149; for center it becomes (200 - 50) / 2 - 1
        // = 74.
        switch (style & (SWT.LEFT | SWT.RIGHT | SWT.CENTER)) {
            case SWT.RIGHT: bounds.x += bounds.width - width - 1; break;
            case SWT.CENTER: bounds.x = (bounds.width - width) / 2 - 1; break;
        }
        int max = bounds.x + width;
        int y = bounds.y + bounds.height - 1;
        // Each step draws a 4-pixel tooth rising 2 pixels then falling back along the bottom row;
        // with a width of 10, teeth start at x offsets 0, 4 and 8, so the last tooth reaches 2
        // pixels past the text.
        for (int x = bounds.x; x < max; x+=4) {
            gc.drawLine(x, y, x+2, y-2);
            gc.drawLine(x+2, y-2, x+4, y);
        }
    }
    
    @Override
    public int open()
    {
    	// The history is updated only for an OK result; cancel leaves it and the stored
    	// configuration untouched.
    	int retval = super.open();
        if (retval == Window.OK)
        {
        	Load load = new Load(getCommandType(), getFile(), getOffset(), isDemandLoadingEnabled());
        	synchronized (mLoadHistory) 
        	{
        		// Load equality compares only the file, so an older entry for the same file with a
        		// different type or offset is dropped and the new one takes the front slot.
        		mLoadHistory.remove(load);
        		mLoadHistory.add(0, load);
        	}
        	saveState();
        }
        return retval;
    }
    
    private void readState()
    {
    	 // Passed as the default, so a missing attribute returns an empty list and the history
    	 // stays as it was.
    	 List<String> data = new ArrayList<String>();
         
         try {
                 data = mController.getConfigurationData().getAttribute(KEY_LOAD_HISTORY, data);
                 if (data != null && !data.isEmpty()) {
                     synchronized (mLoadHistory)
                    {
                         // The in-memory history is replaced only when stored data is non-empty;
                         // entries that fail to decode are skipped, so the list may be shorter
                         // than the stored data.
                         mLoadHistory.clear();
                         for (String encoded : data) {
                             Load load = Load.decode(encoded);
                             if (load != null) {
                                 mLoadHistory.add(load);
                             }
                         }
                    }
                 }
         } catch (CoreException e) {
                 DebuggerPlugin.log("Unable to read saved state",e); //$NON-NLS-1$
         }
    }
    
    private void saveState()
    {
            List<String> data = new ArrayList<String>();
            synchronized (mLoadHistory) {
                    // Stops after MAXIMUM_HISTORY_SIZE entries; because the list is newest first,
                    // the oldest extra entry is the one dropped.
                    int i = 0;
                    for (Load load : mLoadHistory) {
                            String encoded = load.encode();
                            data.add(encoded);
                            if (++i >= MAXIMUM_HISTORY_SIZE) {
                                    break;
                            }
                    }
            }

            try {
                    mController.getConfigurationData().setAttribute(KEY_LOAD_HISTORY, data);
            } catch (CoreException e) {
            		DebuggerPlugin.log("Unable to save state",e); //$NON-NLS-1$
            }
	}
    
    /**
     * Class to encapsulate a Load request
     */
    private static class Load {
            private int mLoadType = 0;
            private boolean mDemandLoading = false;
            private String mLoadFile;
            private String mLoadOffset;

            public Load(int type, String file, String offset, boolean demandLoading) {
                    // A Load always has a non-blank file, which decode checks before calling this
                    // constructor so bad stored data is logged and skipped rather than thrown.
                    if (file == null || file.trim().isEmpty()) {
						throw new IllegalArgumentException("File Cannot be empty"); //$NON-NLS-1$
					}
                    mLoadType = type;
                    mLoadFile = file;
                    mLoadOffset = offset;
                    // A null offset is stored as empty so encode never writes the word null.
                    if (mLoadOffset == null) mLoadOffset = "";
                    mDemandLoading = demandLoading;
            }

            public static Load decode(String encoded) {
                    // The -1 limit keeps trailing empty fields, so "0|false|/tmp/a.out|" gives
                    // four fields with an empty offset instead of three.
                    String[] data = encoded.split("\\|", -1);
                    // At least type, flag and file are required; the offset field is optional and
                    // defaults to empty.
                    if (data.length > 2) {
                            int type = -1;
                            try {
                                    type = Integer.parseInt(data[0]);
                            } catch (NumberFormatException e) {
                                DebuggerPlugin.log("Unable to read saved data: " + encoded, e);
								return null;
                            }

                            // Any text other than true, in any letter case, yields false.
                            boolean demandLoading = Boolean.parseBoolean(data[1]);
                            String loadFile = data[2];
                           
                            if (loadFile == null || loadFile.trim().isEmpty()) {
                                    DebuggerPlugin.log("Unable to read saved data: " + encoded);
                                    return null;
                            }
                            
                            String loadOffset = EMPTY_STRING;
                            if (data.length > 3) loadOffset = data[3];

                            return new Load(type, loadFile, loadOffset, demandLoading);
                    } else {
                            //Invalid data
                            return null;
                    }
            }

            public String encode() {
                    StringBuilder sb = new StringBuilder();

                    sb.append(mLoadType).append("|")
                                    .append(mDemandLoading).append("|")
                                    .append(mLoadFile).append("|")
                                    .append(mLoadOffset);

                    return sb.toString();
            }

            @Override
            public String toString() {
                    return encode();
            }

			public String getLoadFile() {
				return mLoadFile;
			}


			public String getLoadOffset() {
				return mLoadOffset;
			}

			public int getLoadType() {
				return mLoadType;
			}


			public boolean isDemandLoading() {
				return mDemandLoading;
			}


			/**
			 * Hashes only the file, consistent with equals, so history de-duplication is by file
			 * alone.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((mLoadFile == null) ? 0 : mLoadFile.hashCode());
				return result;
			}


			/**
			 * Two loads are equal when their files are equal, whatever their type, offset or
			 * demand-loading flag.
			 */
			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				Load other = (Load) obj;
				if (mLoadFile == null) {
					if (other.mLoadFile != null)
						return false;
				} else if (!mLoadFile.equals(other.mLoadFile))
					return false;
				return true;
			}
			
			
    }
}
