package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debugger.launcher2.LocalizedMessages;

import java.util.Arrays;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * This provides a composite box used to manipulate multiple configuration
 * files for an extension. Uses a List to allow the user to choose between
 * instances, and allows the duplication of existing instances. Also allows the
 * deletion of instances
 *
 */
public class ChoiceDisplay implements IValidationListener, IOptionsStorageCommandListener {

    private static String M_NEW_TOOLTIP;		/** Tooltip for new button. */
    private static String M_DUPLICATE_TOOLTIP;	/** Tooltip for duplicate button. */
    private static String M_DELETE_TOOLTIP;		/** Tooltip for delete button. */
    
    static {
        // Runs once at class initialisation, so the M_ tooltip fields are set before any
        // constructor passes them to the tool buttons.
        LocalizedMessages.initialize(ChoiceDisplay.class);
    }
    
    /*
     * Base name used when the user adds a new instance.
     */
    private static final String DEFAULT_NAME = "New_configuration";

    private List list;							/** This displays the list. */
    private Composite group;					/** ChoiceDisplay UI */
    private INameSelector nameSelector; 		/** Used to control the name of the saved file */
    private IOptionsStorageCommandListener options; /** Access to the options */
    private boolean errorsExist;				/** Flag indicating if errors in options that the user is currently editing*/
    private boolean enabled;					/** ChoiceDisplay is enabled or not. */
    private ToolItem newButton;					/** Button for adding a new configuration */
    private ToolItem dupeButton;				/** Button for duplicating the selected configuration */
    private ToolItem deleteIcon;				/** Button for deleting the selected configuration */
    protected String previouslySelected;		/** The previous selected item */
    private boolean isDirty	= false;			/** True if the dialogs has been changed and is flagged as unsaved */

    /**
     * Create the ChoiceDisplay UI
     *
     * @param parent The parent composite
     * @param allFieldsEditable True if the user may edit the configurations
     */
    public ChoiceDisplay(
                    Composite parent,
                    boolean   allFieldsEditable)
    {
        // Create the group.
        group = new Composite(parent, SWT.BORDER);
        group.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true));
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        group.setLayout(gridLayout);
        GridData gdx = GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).create();
        gdx.widthHint = 200;
        group.setLayoutData(gdx);

        // Create the List.
        GridData gd = GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, true).create();
        gd.widthHint = 100;
        gd.heightHint = 100;
        gd.minimumHeight = 100;
        // enabled must be set before createButtonBar, which copies it onto the tool bar and each
        // button it creates.
        enabled = allFieldsEditable;
        // The bar is created before the list so it sits above the list in the single-column
        // layout.
        createButtonBar();
        list = new List(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);  
        list.setLayoutData(gd);
        list.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Add key listener for delete key.
        list.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                // 127 is the DEL key code, the same value as SWT.DEL. Releasing it asks for
                // confirmation just like the delete button.
                if (e.keyCode == 127) {
                    attemptToDelete();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }            
        });
        
        list.setEnabled(enabled);
        group.setEnabled(enabled);
    }

    //Creates the button tool bar at the top of the plugin interface
    private void createButtonBar() {
        ToolBar bar = new ToolBar(group, SWT.FLAT | SWT.HORIZONTAL);
        GridData gdx = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create();
        bar.setLayoutData(gdx);
        bar.setEnabled(enabled);

        //Add a new configuration.
        newButton = createToolButton(
                bar,
                M_NEW_TOOLTIP,
                PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD),
                new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Pending edits are offered for saving under the old name first. Only then
                        // are the options reset, so addChoice stores the new entry with default
                        // values.
                        promptToSave();
                        options.revertToDefaults();
                        addChoice(getNewConfigName(DEFAULT_NAME));
                        // addChoice has just added and selected the unique name, so the selection
                        // holds exactly that entry.
                        nameSelector.setDisplayName(list.getSelection()[0]);
                        previouslySelected = list.getSelection()[0];
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });

        // Duplicate the selected configuration.
        dupeButton = createToolButton(
                bar,
                M_DUPLICATE_TOOLTIP,
                PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY),
                new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        promptToSave();
                        // The options are not reverted here, so addChoice saves the current values
                        // under the copy's name.
                        copyCurrentChoice();
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });

        // Delete the selected configurations.
        deleteIcon = createToolButton(
                bar,
                M_DELETE_TOOLTIP,
                PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE),
                new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        attemptToDelete();
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });
        // Deleting starts disabled. addChoice enables it once the list holds more than one entry.
        deleteIcon.setEnabled(false);

        // Places the bar at the group's origin, then packs it to its preferred size.
        Rectangle clientArea = group.getBounds();
        bar.setLocation(clientArea.x, clientArea.y);
        bar.pack();
    }

    /**
     * Create the specified tool button.
     * 
     * @param bar The parent tool bar.
     * @param tooltip The tool tip.
     * @param image The image.
     * @param listener The button listener.
     * @return The tool item added to the bar.
     */
    private ToolItem createToolButton(ToolBar          bar,
                                      String           tooltip,
                                      Image            image,
                                      SelectionListener listener)
    {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(image);
        item.addSelectionListener(listener);
        item.setToolTipText(tooltip);
        item.setEnabled(enabled);
        return item;
    }

    /**
     * Adds a new choice into the list.
     * @param name The name of the new choice.
     * @return Index of the newly added item in the list.
     */
    public int addChoice(String name) {
        // An existing name is neither added again nor saved; it is only selected.
        if (nameUnique(name)) {
            list.add(name);
            // Nothing is saved while no storer is attached, so entries listed before addStorer are
            // not written back.
            if (options != null) {
                options.save(name);
            }
            if (list.getItemCount() > 1) {
                deleteIcon.setEnabled(true);
            }
        }
        // The name is always in the list at this point, so the index returned is never -1.
        return selectNamed(name);
    }

    /**
     * Selects an option, if it exists.
     * @param name
     * @return Index in list, or -1.
     */
    int selectNamed(String name) {
        String[] items = list.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                // Replaces any multiple selection with this single entry. Recording it as
                // previouslySelected makes a later selection event for the same entry count as no
                // change.
                list.setSelection(i);
                previouslySelected = name;
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a copy of the currently selected choice in the list.
     * @return A string for the selected item.
     */
    public String getCurrentChoice() {
        String[] selection = list.getSelection();
        if (selection.length > 0) {
            // With several entries selected, only the first selected one is returned.
            return selection[0];
        }
        return null;
    }

    /**
     * Copies the currently selected choice in the list, generating a new name.
     */
    public void copyCurrentChoice() {
        String[] selection = list.getSelection();
        // Does nothing when nothing is selected. With several entries selected, only the first is
        // copied.
        if (selection.length > 0) {
            String oldname = selection[0]; // Get the old name.
            // For example, "cfg_(2)" yields "cfg_(3)" when "cfg", "cfg_(1)" and "cfg_(2)" already
            // exist.
            String newName = getNewConfigName(oldname); // Create a new name
            addChoice(newName);
            nameSelector.setDisplayName(list.getSelection()[0]); // Name the duplicate.
            previouslySelected = list.getSelection()[0];
        }
    }

    /*
     * Deletes the chosen option in the list.
     */
    public void deleteCurrentChoice() {
        // Needs a selection and at least one entry left unselected.
        if (list.getSelectionCount() > 0 && list.getItemCount() > list.getSelectionCount()) {
            int[] selections = list.getSelectionIndices();
            for (int index : selections) {
                // Files are deleted while the indices still map to names; after the removal they
                // would not.
                options.deleteFile(list.getItem(index));
            }
            list.remove(selections);
            // After sorting, selections[0] is the lowest removed index.
            Arrays.sort(selections);
            if (selections.length > 0) {
                // Selects the entry that moved into the first gap, or the last entry. For example,
                // removing 1 and 3 from [a,b,c,d] leaves [a,c] and selects c, since min(1,1) = 1.
                list.setSelection(Math.min(list.getItemCount() - 1, selections[0]));
            }
            nameSelector.setDisplayName(list.getSelection()[0]);
            previouslySelected = list.getSelection()[0];
        }
        // Refreshes the buttons whether or not anything was removed.
        enableButtons();
    }

    /**
     * Renames the current instance to the name shown by the name selector, if
     * user has changed it, and it doesn't conflict with an existing name.
     */
    public void renameCurrentChoiceIfNeeded() {
        String newName = nameSelector.getDisplayName();
        renameCurrentChoiceIfNeeded(newName);
    }
    
    /**
     * Renames the current instance, if user has changed it, and it doesn't
     * conflict with an existing name.
     *
     * @param newName The new name for the instance
     */
    public void renameCurrentChoiceIfNeeded(String newName) {
        if (newName.equals(previouslySelected)) {
            return;
        }
        String[] items = list.getItems();
        int index = 0;
        // Finds the entry named previouslySelected. When it is absent, index ends equal to the
        // item count and nothing changes.
        while (index < items.length && !items[index].equals(previouslySelected)) {
            index++;
        }
        if (index < list.getItemCount()) {
            // A name already in the list is refused without notice, and the old entry and its file
            // stay.
            if (nameUnique(newName)) {
                // Only the old file is deleted here; writing under the new name is left to the
                // caller's save.
                options.deleteFile(previouslySelected);
                list.remove(index);
                // Re-inserted at the same index so the order of the list is kept.
                list.add(newName, index);
                previouslySelected = newName;
            }
        }
    }

    /**
     * Generates a new name from an existing one, if it is not unique.
     *
     * @param initialName The name to base the new one off.
     * @return Guaranteed unique name of the form: initialName(_n)
     */
    private String getNewConfigName(String initialName) {
        int version = 1;
        String candidateName = "";
        // A trailing "_(n)" part is dropped, so copies of copies count up from the base name
        // instead of stacking suffixes.
        String[] parts = initialName.split("_"); //$NON-NLS-1$
        if (parts.length > 1 &&
        	parts[parts.length - 1].matches("\\([0-9]*\\)")) {
        	StringBuilder sb = new StringBuilder(parts[0]);
            for (int i = 1; i < parts.length - 1; i++) {
                sb.append('_');
                sb.append(parts[i]);
            }
            initialName = sb.toString();
        }
        candidateName = initialName;
        // For example, "New_configuration" is returned unchanged when free. Otherwise the first
        // unused of "New_configuration_(1)", "New_configuration_(2)" and so on is returned.
        while (!nameUnique(candidateName)) {
            candidateName = initialName + "_(" + (version++) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return candidateName;
    }

    /*
     * Checks the name is not already in use.
     */
    private boolean nameUnique(String name) {
        // Exact, case-sensitive match against every entry.
        for (String item: list.getItems()) {
            if (item.equals(name)) {
                return false;
            }
        }
        return true;
    }

    /*
     * Used to allow the List box and the button bar to update the name.
     */
    public void addSelector(INameSelector nameBox) {
        nameSelector = nameBox;
        // If the name isn't an empty or null string, select it.
        String name = nameSelector.getDisplayName();
        // A name already in the box is added to the list if missing, then selected.
        if (name != null && name.length() > 0) {
            list.select(addChoice(name));
        }

        // Add a listener to the list to check when it has been changed.
        list.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // selectionChanged also refreshes the buttons, even when this returns early.
                if (!selectionChanged()) {
                    return; // Bail out if selection hasn't changed.
                }
                if (errorsExist) {
                    // The current options are invalid.
                    if (!promptToDiscardOrFix()) {
                        // Restores the previous entry. setSelection raises no selection event, so
                        // this does not re-enter the listener.
                        list.setSelection(new String[]{previouslySelected});
                        return;
                    }
                } else {
                    // Must run before previouslySelected is updated below, because the save goes
                    // under the old name.
                    promptToSave();
                }
                
                if (list.getSelectionCount() > 0) {
                    // Update the name to reflect the selected item.
                    nameSelector.setDisplayName(list.getSelection()[0]);
                }
                // Null when the click left nothing selected.
                previouslySelected = getCurrentChoice();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    /**
     * Determines if the selection of confinguration has changed.
     * @return true if different, else false
     */
    private boolean selectionChanged() {
        enableButtons();
        // No previous entry and nothing selected now counts as unchanged.
        if (previouslySelected == null) {
            if (getCurrentChoice() != null) {
                return true;
            } else {
                return false;
            }
        }
        return !previouslySelected.equals(getCurrentChoice());
    }

    //Sets the buttons status, depending on the selection and on whether errors exist.
    private void enableButtons() {
        // Delete needs at least one entry left unselected. For example, 3 entries with all 3
        // selected disables it.
        boolean canDelete = (list.getItemCount() - list.getSelectionCount() > 0);
        deleteIcon.setEnabled(canDelete);
        if (list.getSelectionCount() > 1) {
            // If more than 1 is selected, don't allow the user to add new or duplicate.
            dupeButton.setEnabled(false);
            newButton.setEnabled(false);
        } else {
            // With a single selection, new and duplicate are blocked only while errors exist.
            newButton.setEnabled(!errorsExist);
            dupeButton.setEnabled(!errorsExist);
        }
    }

    private boolean somethingNeedsSaving() {
        // True when the storer reports unsaved changes or the name box differs from the selected
        // entry.
        if (options.okToQuit() && !nameChanged()) {
            return false;
        }
        return true;
    }

    private boolean runWarningDialog(String message) {
        WarningDialog warn = new WarningDialog(
                group.getShell(),
                message,
                ConfigEditor.M_WARNING_TITLE);
        // True only when the user confirms with OK.
        return (warn.open() == Window.OK);
    }

    /**
     * This will trigger a dialog asking the user if they would like to save
     * the current options set.
     */
    protected void promptToSave() {
        if (somethingNeedsSaving()) {
            if (runWarningDialog(ConfigEditor.M_PLEASE_SAVE)) {
                // Renaming first updates previouslySelected, so the save lands under the new name.
                // If the name is taken, the save stays under the old one.
                if (nameChanged()) {
                    renameCurrentChoiceIfNeeded();
                }
                options.save(previouslySelected);
            }
        }
    }
    
    /**
     * This will open a dialog that pops up and asks the user if they would
     * like to discard, or fix any invalid options.
     *
     * @return True if it is OK to proceed, else false.
     */
    private boolean promptToDiscardOrFix() {
        // With nothing unsaved, switching goes ahead without asking.
        if (!somethingNeedsSaving()) {
            return true;
        }
        // OK discards the invalid values but still applies a changed name. Any other answer makes
        // the caller keep the current entry.
        if (runWarningDialog(ConfigEditor.M_DISCARD_OR_FIX)) {
            if (nameChanged()) {
                renameCurrentChoiceIfNeeded();
            }
            return true;
        }
        return false;
    }

    private boolean nameChanged() {
        // No name change is reported while no entry has been selected yet.
        if ((previouslySelected == null) || previouslySelected.equals(nameSelector.getDisplayName())) {
            return false;
        }
        return true;
    }

    /**
     * Adds a storing object, that can load and save the options.
     *
     * @param store An object that implements IOptionsStorageCommandListener.
     */
    public void addStorer(IOptionsStorageCommandListener store) {
        options = store;
    }

    @Override
    public void hasErrors(boolean errorsExist) {
        this.errorsExist = errorsExist;
        enableButtons();
    }

    /*
     * Triggers a delete dialog and deletes the current choice in the list if
     * the user confirmed it.
     */
    private void attemptToDelete() {
        WarningDialog warn = new WarningDialog(
                group.getShell(),
                ConfigEditor.M_DELETE_WARNING,
                ConfigEditor.M_WARNING_TITLE);
        int userChoice = warn.open();
        
        if (userChoice == Window.OK) {
            deleteCurrentChoice();
        }
    }

    @Override
    public boolean okToQuit() {
        // isDirty is set from outside through makeDirty.
        return !isDirty;
    }

    @Override
    public boolean save(String saveFileNiceName) {
        // The entry is renamed only when the name is free, but previouslySelected takes the given
        // name either way.
        renameCurrentChoiceIfNeeded(saveFileNiceName);
        this.previouslySelected = saveFileNiceName;
        return true;
    }

    @Override
    public void setFallbackSaveName(String fileName) {
        renameCurrentChoiceIfNeeded(fileName);
    }
    
    /**
     * The list holds only names, so reverting values and deleting files need nothing here.
     */
    @Override
    public void revertToDefaults() {
    }

    @Override
    public void deleteFile(String file) {
    }

    @Override
    public void reload(String fileNiceName) {
        // This tells us what the file was loaded so we know what to save it as later on
        renameCurrentChoiceIfNeeded(fileNiceName);
    }

    /**
     * This method is used so that the parent (configuration editor) knows that
     * we have attempted to make a change. @param dirty - This tells the parent
     * if this instance of the pane is dirty.
     */
    public void makeDirty(boolean dirty) {
        this.isDirty = dirty;
    }
}
