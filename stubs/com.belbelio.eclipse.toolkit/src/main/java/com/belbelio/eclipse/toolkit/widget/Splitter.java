/* Stand-in for the maker's UI toolkit (not served): panels side by side or stacked, one of which can fill it alone. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class Splitter extends SashForm
{
    /** vertical stacks the panels, else they sit side by side. */
    public Splitter(Composite parent, boolean vertical)
    {
        super(parent, vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
    }
}
