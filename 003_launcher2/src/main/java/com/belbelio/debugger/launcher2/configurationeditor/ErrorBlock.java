package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.dialogs.TitleAreaDialog;

/**
 * Tracks all Validating fields and their corresponding messages and decides which is most pertinent and
 * displays it onscreen.
 *
 */
public class ErrorBlock {
            
    //map of fields that are in invalid states to their messages
    private Map<ValidatingText, String> messages;
    
    //listeners
    private Vector<IValidationListener> listeners = new Vector<IValidationListener>();
    
    //dialog that shows the error message
    private TitleAreaDialog dialog;
    
    //error block height
    public static final int HEIGHT = 0;
    
    //constructor for the error block
    public ErrorBlock(TitleAreaDialog dialog) {
        this.dialog = dialog;
        messages = new HashMap<ValidatingText, String>();
    }
    
    /**
     * Clear the specified message.
     * @param raiser the field that sent it.
     */
    public void clearMessage(ValidatingText raiser) {
        messages.remove(raiser);
        if (raiser != null) {
            raiser.setValid(true);
        }
        refreshMessage();
    }
    
    /**
     * Set a message.
     * @param raiser the field that sent it.
     * @param msg the message.
     */
    public void setMessage(ValidatingText raiser, String msg) {
        // A null raiser is stored as a message not tied to any field, so no field is marked
        // invalid.
        messages.put(raiser, msg);
        if (raiser != null) {
            raiser.setValid(false);
        }
        refreshMessage();
    }
    
    /**
     * Clears all messages.
     */
    public void clearAll() {
        for (Iterator<ValidatingText> it = messages.keySet().iterator(); it.hasNext();) {
            ValidatingText field = it.next();
            if (field != null) {
                if (field.isDisposed()) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the key set.
                    it.remove();
                } else {
                    field.setValid(true);
                }
            }
        }
        messages.clear();
        noMessageToShow();
        refreshMessage();
    }
    
    /**
     * Refresh the currently visible message.
     */
    private void refreshMessage() {
        if (!messages.isEmpty()) {
            // Only one message is shown, whichever the HashMap yields first, which is not
            // necessarily the newest.
            showMessage((String) messages.values().toArray()[0]);
            // Listeners are told on every refresh, not only when the error state flips.
            informListeners(true);
        } else {
            noMessageToShow();
            informListeners(false);
        }
    }
    
    /**
     * Clear the area.
     */
    private void noMessageToShow() {
        dialog.setErrorMessage(null);
    }
    
    /**
     * Set message to area and show.
     * @param msg the message.
     */
    private void showMessage(String msg) {
        dialog.setErrorMessage(msg);
    }
    
    /**
     * Register a listener of error block events.
     * @param listener the listener to register.
     */
    public void addValidListener(IValidationListener listener) {
        // Vector allows duplicates, so a listener added twice is informed twice.
        listeners.add(listener);
    }
    
    /**
     * Inform listeners of an error state change.
     * @param errors true if there are errors.
     */
    public void informListeners(boolean errors) {
        for (IValidationListener listener: listeners) {
            listener.hasErrors(errors);
        }
    }
}
