package com.belbelio.debugger.launcher2;

/**
 * Receives a callback for each change to an observed field.
 */
public interface UiObserver
{
    /**
     * Called when the user performs an action, for example changing a
     * text field's value.
     */
    public void notifyUserAction();
}
