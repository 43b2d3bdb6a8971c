/*
 * Stand-in for the maker's UI toolkit (not served): a text field that shows whether its value is valid, a
 * watermark when empty and, on Ctrl+Space or typing, a list of default values to pick from.
 */
package com.belbelio.eclipse.toolkit.widget;

import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ValidatingText extends Composite
{
    private final Text mText;
    private SimpleContentProposalProvider mProposals;

    public ValidatingText(Composite parent, int style)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        mText = new Text(this, SWT.SINGLE | style);
    }

    public Text getTextWidget()
    {
        return mText;
    }

    public String getText()
    {
        return mText.getText();
    }

    public void setText(String text)
    {
        mText.setText(text == null ? "" : text); //$NON-NLS-1$
    }

    /** An invalid value shows on a red background. */
    public void setValid(boolean valid)
    {
        mText.setBackground(valid ? null : Colors.COLORS.create(new RGB(255, 210, 210)));
    }

    /** Grey text shown while the field is empty. */
    public void setWatermark(String watermark)
    {
        mText.setMessage(watermark == null ? "" : watermark); //$NON-NLS-1$
    }

    /** The values offered for the field. */
    public void setDefaultValues(List<String> values)
    {
        String[] proposals = values.toArray(new String[0]);
        if (mProposals == null)
        {
            mProposals = new SimpleContentProposalProvider(proposals);
            mProposals.setFiltering(true);
            ContentProposalAdapter adapter = new ContentProposalAdapter(mText, new TextContentAdapter(), mProposals,
                KeyStroke.getInstance(SWT.CTRL, ' '), null);
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        }
        else
            mProposals.setProposals(proposals);
    }

    @Override
    public void setForeground(Color color)
    {
        super.setForeground(color);
        mText.setForeground(color);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mText.setEnabled(enabled);
    }
}
