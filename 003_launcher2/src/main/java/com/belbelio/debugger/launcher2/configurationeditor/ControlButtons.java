package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles OK and Cancel for ConfigEditor. It asks the user once before discarding and reuses that
 * answer until it is cleared.
 */
public class ControlButtons extends AbstractButtonActions implements IValidationListener{
    private Button ok;
    private Shell m_shell;
    
    private boolean haveAskedUser = false;  // Flag indicating whether the users query response should be used.
    private boolean savedUserChoice;        // This records the last users choice for later retrieval.
    static final int HEIGHT = 40;
    
    public static boolean isTrivial(String s) {
		if (s == null || s.isEmpty()) {
			return true;
		}
		return false;
    }
    /** Constructor requires ConfigEditor*/
    public ControlButtons(ConfigEditor dialog){
       // Must be created after the dialog's button bar exists, since the OK button is fetched and
       // focused here.
       m_shell = dialog.getShell();
       this.ok = dialog.getOkButton(Dialog.OK);
       this.ok.setFocus();
    }

    /**
     * this function saves the contents to disk and informs other interested classes that we have saved
     *
     * @return boolean Tells us whether it was saved successfully
     * @see AbstractButtonActions
     */
    public boolean okPressed(){
        // Save to disk
       String saveName = getFileName();
       // A null or empty name is saved as "default". If the save fails, the user is asked; OK
       // there lets the dialog close.
       if(save(isTrivial(saveName) ? "default" : saveName)){
          return true;
       }else{
          return userWantsToThrowAwayData(ConfigEditor.M_CURRENT_DISCARD_OR_FIX);
       }
    }

    /**
     * This checks if we have made any changes to the contents of the page and informs the user that we have not saved the changes
     * @return boolean Tells us that the user has been warned about the loss of changes
     */
    public boolean cancelPressed(){
       // Clearing makes this Cancel press ask afresh, and that single answer then covers every
       // dirty listener.
       clearUserChoice(); // Reset the choice.
       for(IOptionsStorageCommandListener listener: m_listeners){
          // Returning true keeps the dialog open, and later listeners are not visited. Each
          // listener that is clean, or whose data the user discards, gets "default" as its
          // fallback name.
          if(!listener.okToQuit() && !userWantsToThrowAwayData(ConfigEditor.M_CLOSE_WARNING)){
             return true;
          }else{
              listener.setFallbackSaveName("default");
          }
       }
       return false;
    }

    // Resets the user choice flag.
    private void clearUserChoice(){
        haveAskedUser = false;
    }
   
    // Handles the first user query.
    private boolean userWantsToThrowAwayData(String message) {
        // The first answer is cached until clearUserChoice runs.
        if (!haveAskedUser) {
            savedUserChoice = askIfUserWantsToThrowAwayData(message);
            haveAskedUser = true;
        }
        return savedUserChoice;
    }

    // See if the user wants to throw away data.
    private boolean askIfUserWantsToThrowAwayData(String message) {
    	WarningDialog warn = new WarningDialog(
                    m_shell,
                    message,
                    ConfigEditor.M_WARNING_TITLE);
            	
    	int userChoice = warn.open();
            
    	if (userChoice == Dialog.OK) {
	         return true;
        }
        return false;
    }

    @Override
    public void hasErrors(boolean errorsExist) {
       // OK stays disabled while the options have errors.
       ok.setEnabled(!errorsExist);
    }

    /** get the layout data of the OK button so other buttons can match the formatting */
    public GridData getLayout(){
       return (GridData)ok.getLayoutData();
    }
}
