package com.belbelio.debugger.launcher2.configurationeditor;

/**
 * Receives the error state each time an ErrorBlock refreshes.
 */
public interface IValidationListener {
    /**
     * Informs you that the configuration editor is currently in an error state, 
     * and cannot be saved until the errors are corrected.
     * @param hasErrors if true, then there are errors in the configuration editor.
     */
    public void hasErrors(boolean hasErrors);
}
