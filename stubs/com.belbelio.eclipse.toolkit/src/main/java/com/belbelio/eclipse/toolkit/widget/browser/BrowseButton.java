/* Stand-in for the maker's UI toolkit (not served): a push button that browses for a path and puts it in a text field or combo. */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;

public class BrowseButton extends Button
{
    private AbstractBrowser mBrowser;
    private Text mText;
    private Combo mCombo;

    public BrowseButton(Composite parent, int style)
    {
        super(parent, SWT.PUSH | style);
        addListener(SWT.Selection, e -> browse());
    }

    public void setBrowser(AbstractBrowser browser)
    {
        mBrowser = browser;
    }

    public void setTextControl(Text text)
    {
        mText = text;
    }

    public void setComboWidget(Combo combo)
    {
        mCombo = combo;
    }

    /** Buttons are not meant to be subclassed; this one is. */
    @Override
    protected void checkSubclass()
    {
    }

    private void browse()
    {
        if (mBrowser == null)
            return;
        String current = mText != null ? mText.getText() : mCombo != null ? mCombo.getText() : null;
        String resolved = current == null ? null : VariableResolver.resolve(current.trim());
        String path = mBrowser.open(getShell(), resolved != null ? resolved : current);
        if (path == null)
            return;
        if (mText != null)
            mText.setText(path);
        if (mCombo != null)
            mCombo.setText(path);
    }
}
