package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.SaveLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing options. On the left is the list of saved configurations; on the right are
 * the name box, options view and apply buttons. It also receives storage commands, so run() can
 * report the name last saved.
 */
public class ConfigEditor extends TitleAreaDialog
    implements IOptionsStorageCommandListener
{
    static String M_LOAD_BUTTON_LABEL;		/** Label used for new file button */
    static String M_SAVE_BUTTON_LABEL;		/** Label used for save file button */
    static String M_KEY_COLUMN_LABEL;		/** Label used for key column in table */
    static String M_VALUE_COLUMN_LABEL; 	/** Label used for values column in table */
    static String M_VALID_COLUMN_LABEL;		/** Label used for validity column in table */
    static String M_EDITOR_TITLE; 			/** Title of New DialogBox */
    static String M_FILE_NOT_FOUND;			/** Load file command failed as file not found */
    static String M_LOAD_FILE_FAILED; 		/** Load file command failed for some unknown reason*/
    static String M_SAVE_FILE_FAILED;		/** Save file command failed for some unknown reason*/
    static String M_INTEGER_RANGE_ERROR;	/** Invalid entry as not in allowed range */
    static String M_INTEGER_FORMAT_ERROR;	/** Invalid entry as not of integer type */
    static String M_APPLY;					/** Title for apply button*/
    static String M_REVERT;					/** Title for revert button*/
    static String M_CLOSE_WARNING;			/** Warning that the data will be lost if changes are abandoned */
    static String M_DELETE_WARNING;			/** Warning when deleting an item from the list */
    static String M_CANT_MAKE_DIR;			/** Failed to make the directory specified by the user */

    public static String M_OPTION_FETCH_ERROR;
    public static String M_PLEASE_SAVE;
    public static String M_NAME_LABEL;
    static String M_WARNING_TITLE;
    static String M_DIALOG_TITLE;
    public static String M_DISCARD_OR_FIX;
    public static String M_CURRENT_DISCARD_OR_FIX;
    public static String M_VALUE_IGNORED;

    static {
        LocalizedMessages.initialize(ConfigEditor.class);
    }

    
    private OptionsView optionsView;			/** Composite for displaying all the options */
    private Options options;					/** The options that need to be accessed */
    private String saveFileNiceName = ""; 		/** Name of the file which is currently loaded */
    private ChoiceDisplay choiceDisplay;		/** Composite that allows instances to be compared */
    private File dir;                           /** The directory the saved configurations will be in */
    private String subTitle;                    /** The subtitle of the configuration editor frame */
    private NameBox nameBox;                    /** The composite controlling the name of the save file */
    private ControlButtons controlButtons;     /** The composite contain the ok and cancel buttons */
    private String originalFile;                /** The filename of the loaded file */
    private boolean allFieldsEditable;          /** Indicates if all the field can be edited by the user */
    private IConfiguration dtslConfig;          /** The configuration used to get the options */
    private ApplyButtons applyButtons;          /** Apply/Revert buttons at the bottom of the editor */

    /**
     * Creates the Dialog box.
     *
     * @param parent    Parent shell.
     * @param options   The options to access.
     * @param saveDirectory  The directory where the saved files will go
     * @param loadedFileNiceName Name of the loaded file (display name)
     * @param subTitle  The subtitle of the editor
     * @param inLauncher   Indicates if all the fields can be edited
     */
    public ConfigEditor(Shell parent,  
                        Options options,
                        File saveDirectory,
                        String loadedFileNiceName,
                        String subTitle,
                        boolean inLauncher)
    {
        // originalFile keeps the loaded name so setFallbackSaveName can later check whether that
        // file exists. saveFileNiceName may change.
        super(parent);
        this.options = options;
        this.subTitle = subTitle;
        this.saveFileNiceName = loadedFileNiceName;
        this.originalFile = loadedFileNiceName;
        this.dir = saveDirectory;
        HelpContextIDs.register(parent, "com.belbelio.debugger.launcher2.HELPID_DTSL_EDITOR"); //$NON-NLS-1$
        setHelpAvailable(true); // this will show the buttons
        this.allFieldsEditable = inLauncher;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);

        Shell sh = getShell();
        if (sh != null) {
            sh.setText(M_EDITOR_TITLE);
        }
        
        return init(area,
                    dir,
                    saveFileNiceName,
                    allFieldsEditable);
    }

    /**
     * Creates the controls.
     *
     * @param parent The parent composite
     * @param saveDirectory The directory of the saved configurations
     * @param saveFileNiceName Name of the file to load
     * @param allFieldsEditable Indicates if all the fields can be edited
     * @return The parent composite
     */
    private Control init(Composite parent,
                         File      saveDirectory,
                         String    saveFileNiceName,
                         boolean   allFieldsEditable)
    {
        Composite group = new Composite(parent, SWT.BORDER);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        group.setLayout(gridLayout);
        
        OptionsAccess access = getOptionsAccess();
        this.saveFileNiceName = saveFileNiceName;
        // Options are loaded only when a name was given. A missing or unreadable file is logged,
        // and the dialog still opens.
        if (!(ControlButtons.isTrivial(saveFileNiceName))) {
            try {
                access.loadOptions(SaveLocation.saveFilePath(saveDirectory, saveFileNiceName));
            } catch (FileNotFoundException exception) {
                LauncherPlugin.log(exception);
            } catch (IOException exception) {
                LauncherPlugin.log(exception);
            }
        }

        // Add titles for the areas.
        setTitle(M_DIALOG_TITLE);
        setMessage(subTitle);

        // Create the left side - The List.
        choiceDisplay = new ChoiceDisplay(group, allFieldsEditable);
        
        //Lay out the editor section and its container.        
        Composite rhsContainer = new Composite(group, SWT.BORDER);
        rhsContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
        gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 5;
        rhsContainer.setLayout(gridLayout);
        GridData gd = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create();
        gd.widthHint = 200;
        rhsContainer.setLayoutData(gd);

        // Create NameBox.
        nameBox = new NameBox(rhsContainer);

        // Add the existing configurations, if any, to the list.
        Collection<String> files = SaveLocation.getListOfSaved(saveDirectory);
        // addChoice selects each name it adds, so after this loop the last listed file is the
        // selected one.
        for (String file: files) {
           choiceDisplay.addChoice(file);            
        }
        // Must follow the loop, so that a name already in the box is matched against the existing
        // entries.
        choiceDisplay.addSelector(nameBox);
        // With no loaded name, the box shows the selected entry. That is null when the directory
        // holds no saved configurations.
        if (saveFileNiceName.equals("")) { //$NON-NLS-1$
           nameBox.setDisplayName(choiceDisplay.getCurrentChoice());
        } else {
           nameBox.setDisplayName(saveFileNiceName);
           choiceDisplay.selectNamed(saveFileNiceName);
        }

        // Uses whatever registerConfiguration set before the dialog area was built.
        access.registerConfiguration(dtslConfig);
        optionsView = new OptionsView(rhsContainer,
                                      access,
                                      null,
                                      saveDirectory,
                                      this,
                                      allFieldsEditable);
        // Add an error listener, so that the loaded options can be checked for validity
        optionsView.addErrorListener(choiceDisplay);
        applyButtons = new ApplyButtons(rhsContainer, optionsView);

        // Notify the apply buttons when the options become dirty
        optionsView.registerDirtyListener(applyButtons);

        nameBox.addLoadee(optionsView);
        // Attached only now, so the addChoice calls above did not save anything.
        choiceDisplay.addStorer(optionsView);
        nameBox.addDirtyListener(applyButtons);

         // Tell the Apply/Revert buttons when a new file has been loaded.
        applyButtons.setFileSelectionListener(optionsView);
        // Update the selection and remove empty names
        applyButtons.registerChoiceDisplay(choiceDisplay);
        // Set the applyButtons as a listener to Choice display so that dirty information is wiped on save or load
        applyButtons.setFileSelectionListener(choiceDisplay);
        // Tell the name box when the user is selecting files.
        applyButtons.addUserSelectionListener(nameBox);
        // Listen for errors, so that the apply button can be disabled when errors occur.
        optionsView.addErrorListener(applyButtons);
        return parent;
    }

    @Override
    protected Point getInitialSize() {
    	// Fixed starting size of 800 by 600 pixels.
    	return new Point(800, 600);
    }
    
    /**
     * Opens the dialog and returns the name of the file that should get loaded.
     *
     * @return A string of the name of the file to be loaded.
     */
    public String run() {
       // open() blocks until the dialog closes. The name returned is the last one passed to save
       // or setFallbackSaveName, otherwise the name given at construction.
       open();
       return saveFileNiceName;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // super must run first, because ControlButtons looks up the OK button, which exists only
        // afterwards. JFace calls this after createDialogArea, so the views above are already
        // built.
        super.createButtonsForButtonBar(parent);
        controlButtons = new ControlButtons(this);
        // Register the control buttons to listen for file changes
        controlButtons.setFileSelectionListener(this.optionsView);
        // Registering the editor itself lets save() record the name that run() returns.
        controlButtons.setFileSelectionListener(this);
        controlButtons.setFileSelectionListener(choiceDisplay);
        controlButtons.addUserSelectionListener(nameBox);
        optionsView.addErrorListener(controlButtons);
        // The apply buttons copy the OK button's layout data so both match.
        applyButtons.setLayout(controlButtons.getLayout());
    }

    @Override
    protected void okPressed() {
        // The dialog closes only when the save succeeded or the user agreed to discard.
        if (controlButtons.okPressed()) {
            super.okPressed();
        }
    }
    
    @Override
    protected void cancelPressed() {
        // True from cancelPressed means the user chose to keep editing, so the dialog stays open.
        if (!controlButtons.cancelPressed()) { 
            super.cancelPressed();
        }
    }

    OptionsAccess getOptionsAccess() {
        // Given options are wrapped directly; otherwise a temporary "dtsl_*opts" file backs them.
        // If creating it fails, the error is printed and null is returned.
        if (options != null) {
            return new OptionsAccess(options);
        }
        OptionsAccess opts = null;
        try {
            File f = File.createTempFile("dtsl_", "opts"); //$NON-NLS-1$ //$NON-NLS-2$
            opts = new OptionsAccess(f);
        } catch (DTSLException exception) {
            exception.printStackTrace();
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return opts;
    }

    @Override
    public boolean okToQuit() {
        // The editor can always be closed.
        return true;
    }

    @Override
    public boolean save(String saveFileNiceName) {
        this.saveFileNiceName = saveFileNiceName; // Set the name of file you will be saving
        return true;
    }
    
    @Override
    public void revertToDefaults() {
        // optionsView is null until the dialog area exists, so storage commands sent before that
        // are ignored.
        if (optionsView != null) {
           optionsView.revertToDefaults();
        }
     
    }
    
    @Override
    public void deleteFile(String file) {
         if (optionsView != null) {
           optionsView.deleteFile(file);
         }
    }
    
    /**
     * Uses the given name if the originally loaded file does not exist.
     * @param fileName The fallback name
     */
    @Override
    public void setFallbackSaveName(String fileName){
       // The fallback replaces the name only when no saved file exists for the originally loaded
       // name.
       if (!SaveLocation.exists(dir, originalFile)) {
           this.saveFileNiceName = fileName;
       }
    }

    /**
     * This is used by the control buttons to access the Ok and cancel buttons
     * @param okId
     * @return The Ok button;
     */
    public Button getOkButton(int okId) {
        return getButton(IDialogConstants.OK_ID);
    }
    
    /**
     * This is used by the control buttons to access the Ok and cancel buttons
     * @param cancelId
     * @return The cancel button
     */
    public Button getCancelButon(int cancelId) {
        return getButton(IDialogConstants.CANCEL_ID);
    }

    /**
     * This provides a mechanism by which other classes can register interest in the configuration
     */
    public void registerConfiguration(IConfiguration dtslConfig) {
       this.dtslConfig = dtslConfig;
    }

    @Override
    public void reload(String fileNiceName)
    {
     // Load the saved file from disk to get its original state
     if (optionsView != null) {
       optionsView.load(fileNiceName);
     }
    }

}
