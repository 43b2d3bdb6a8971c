/* Stand-in for the maker's UI toolkit (not served): text fields whose triple click selects all. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TripleClick
{
    public static Text createText(Composite parent, int style)
    {
        Text text = new Text(parent, style);
        text.addListener(SWT.MouseDown, e -> {
            if (e.count == 3)
                text.selectAll();
        });
        return text;
    }
}
