package com.belbelio.debugger.views.common;

/** Interface to describe a freezable Status Line Component
    <li>Tracks the frozen state of its owner
*/
public interface Freezable
{
    /**
     * FreezeAction reads this to set its checked state.
     */
    boolean isFrozen();

    void setFrozen(boolean freeze);
}
