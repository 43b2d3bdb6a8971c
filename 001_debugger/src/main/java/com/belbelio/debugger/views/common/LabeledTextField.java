/*
 * Lays out a caption and a single-line, bordered, search-style text box in two columns, with the
 * box taking the spare width. Callers reach the box through getText to read its value or add
 * listeners.
 */
package com.belbelio.debugger.views.common;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A label followed by a single-line text field that takes the remaining width.
 */
public class LabeledTextField extends Composite
{
    private final Text mText;

    public LabeledTextField(Composite parent, String label)
    {
        super(parent, SWT.NONE);
        // fillDefaults adds no margins, so the pair lines up with the controls around it.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);

        Label labelControl = new Label(this, SWT.NONE);
        labelControl.setText(label);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(labelControl);

        mText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
        // The 120-pixel hint sets the box's preferred width, and grab lets it widen as the parent
        // grows.
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(120, SWT.DEFAULT).applyTo(mText);
    }

    public Text getText()
    {
        return mText;
    }
}
