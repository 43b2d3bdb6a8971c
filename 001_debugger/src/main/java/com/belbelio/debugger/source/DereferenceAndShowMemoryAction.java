/*
 * Memory view action for selected text; passes true to its superclass.
 */
package com.belbelio.debugger.source;

public class DereferenceAndShowMemoryAction extends AbstractShowMemoryAction
{
    public DereferenceAndShowMemoryAction()
    {
        super(true);
    }
}
