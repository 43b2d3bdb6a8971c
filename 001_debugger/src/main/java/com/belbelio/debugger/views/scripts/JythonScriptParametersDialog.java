package com.belbelio.debugger.views.scripts;

import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerFonts;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Divider;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.util.ArrayList;

import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that prompts user for parameter to running a script.
 */
public class JythonScriptParametersDialog extends TrayDialog
{
	/** The recommended minimum width for the dialog.
     **/
    private static final int MINIMUM_DIALOG_WIDTH = 400;

    /** The recommended minimum height for the dialog.
     **/
    private static final int MINIMUM_DIALOG_HEIGHT = 300;

    /** The recommended maximum width for the dialog.
     * <br>This is used by the {@link #getInitialSize()} method to bound the preferred dialog dimensions.
     **/
    private static int PREFERRED_DIALOG_WIDTH = 600;

    /** The recommended maximum height for the dialog.
     * <br>This is used by the {@link #getInitialSize()} method to bound the preferred dialog dimensions.
     **/
    private static final int PREFERRED_DIALOG_HEIGHT = 400;

    /** Text field for the entry of the parameter(s) string. **/
    
    Text mArguments;

    /** Selected or context selected Script nodes **/
    ArrayList<ScriptLink> mSelectedScripts;
    
    /** a selection option where the user can choose the UI to be verbose or not **/
    private boolean mIsVerbose;

	/**
     * The dialog constructor.
     */
    protected JythonScriptParametersDialog( Shell shell, ArrayList<ScriptLink> selectedScripts )
    {
        super( shell );
        mSelectedScripts = selectedScripts;
    }
    
    /**
     * if the script should be run with full verbosity or not
     */
    boolean isVerbose()
    {
    	return mIsVerbose;
    }
    
    void setVerbose(boolean script)
    {
    	mIsVerbose = script;
    }

	@Override
    protected boolean isResizable()
    {
        return true;
    }
    
    @Override
    protected Point getInitialSize()
    {
        Point size = super.getInitialSize();
        // Caps the computed size at 600x400. E.g. a computed 750x250 opens at 600x250. The shell
        // minimum of 400x300 still applies.
        return new Point( Math.min( size.x, PREFERRED_DIALOG_WIDTH ),
                          Math.min( size.y, PREFERRED_DIALOG_HEIGHT ) );
    }
    
    @Override
    protected Control createDialogArea( Composite parent )
    {
    	// Create and initialize the master composite.
    	Control control = super.createDialogArea( parent );
        // Links the dialog area to its help context.
        DebuggerHelp.register( control, "com.belbelio.debugger.ux.scriptsParametersDialog" );

        Shell shell = parent.getShell();
        shell.setText( JythonScriptParametersDialog_LS.TITLE );
        shell.setImage( DebuggerPlugin.getImage( "Script.png" ) );
        // Set on the shell, so resizing never goes below this size even though the dialog is
        // resizable.
        shell.setMinimumSize( MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT );

        Composite master = new Composite( (Composite)control, SWT.NONE );
        master.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
        master.setLayout( GridLayoutFactory.swtDefaults().create() );
        
        initializeFields(master);
        
        control.pack();

        return control;
    }
    
    private void initializeFields(Composite master)
    {
    	Group group = new Group(master, SWT.NONE);
    	group.setText(JythonScriptParametersDialog_LS.PARAMS);
        group.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
        group.setLayout( GridLayoutFactory.swtDefaults().create() );
    	
        mArguments = TripleClick.createText(group, SWT.WRAP | SWT.V_SCROLL);
        mArguments.setFont( DebuggerFonts.getConsole() );
        
        // Set the layout data for the Text field.
        GridDataFactory.swtDefaults().applyTo( mArguments );
        GridDataFactory.fillDefaults()
                       .align( SWT.FILL, SWT.FILL )
                       .grab( true, true )
                       .applyTo( mArguments );
        
        // Only the first selected script's parameters and verbosity prefill the dialog, so the
        // list must not be empty. okPressed writes the result to all selected scripts.
        String params = mSelectedScripts.get(0).getParameters();
        if (params != null) 
        {
        	mArguments.setText(params);
        }
        
        Button variables = new Button(master, SWT.PUSH);
        variables.setText(JythonScriptParametersDialog_LS.VARS);
        GridDataFactory.swtDefaults().applyTo( variables );
        GridDataFactory.fillDefaults()
                       .align( SWT.END, SWT.BEGINNING )
                       .grab( true, false )
                       .applyTo( variables );
        variables.addSelectionListener(new SelectionListener()
        {
			public void widgetSelected(SelectionEvent e)
			{
				StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
				int result = dialog.open();
				if (result == Window.OK)
				{
					// Insert the chosen variable expression in place of the current selection.
					Point selection = mArguments.getSelection();
					// SWT's getText end index is inclusive, so before holds the first x characters
					// and the variable replaces the selected range. E.g. text "abcd" with "bc"
					// selected (1,3) gives before "a" and after "d", and the caret lands just
					// after the inserted text.
					String before = mArguments.getText(0, selection.x-1);
					String variable = dialog.getVariableExpression();
					String after = mArguments.getText(selection.y, mArguments.getCharCount());
					mArguments.setText(before.concat(variable).concat(after));
					int location = before.length() + variable.length();
					mArguments.setSelection(location, location);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
        
        
        addDivider(master);
        
        Button verbose = new Button(master, SWT.CHECK);
        mIsVerbose = mSelectedScripts.get(0).isVerbose();
        verbose.setSelection(mIsVerbose);
        verbose.setText(JythonScriptParametersDialog_LS.ISVERBOSE);
        verbose.setToolTipText(JythonScriptParametersDialog_LS.ISVERBOSETOOLTIP);
        
        verbose.addSelectionListener(new SelectionListener()
        {
			public void widgetSelected(SelectionEvent e)
			{
				// The checkbox state is copied into a field as it changes, so isVerbose() still
				// answers after the dialog and its widgets are disposed.
				setVerbose(verbose.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
    }
    
    /**
     * Add a horizontal divider.
     *
     * @param parent The parent composite.
     */
    private void addDivider( Composite parent )
    {
        Divider divider = new Divider( parent, false );
        divider.setForeground( Colors.getSystemGray() );

        GridData data = new GridData( SWT.FILL, SWT.FILL, true, false );
        data.horizontalSpan = 1;
        divider.setLayoutData( data );
    }
    
    @Override
    protected void okPressed()
    {
    	for (ScriptLink scriptLink : mSelectedScripts)
    	{
    		// Every selected script gets the same text and verbosity, replacing its own.
    		// setParameters trims the text and stores blank input as null.
    		scriptLink.setParameters(mArguments.getText());
    		scriptLink.setVerbose(mIsVerbose);
    	}
    	super.okPressed();
    }

}
