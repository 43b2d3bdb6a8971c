/* Stand-in for the maker's UI toolkit (not served): a group frame whose title area (header) holds controls. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CustomGroup extends Composite implements PaintListener
{
    private final Composite mHeader;
    private final Composite mPanel;

    public CustomGroup(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        mHeader = new Composite(this, SWT.NONE);
        GridLayout headerLayout = new GridLayout();
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        mHeader.setLayout(headerLayout);
        GridData headerData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        headerData.horizontalIndent = 8;
        mHeader.setLayoutData(headerData);
        mPanel = new Composite(this, SWT.NONE);
        addPaintListener(this);
    }

    /** The title area on the frame's top line. */
    public Composite getHeader()
    {
        return mHeader;
    }

    /** The area inside the frame. */
    public Composite getPanel()
    {
        return mPanel;
    }

    /** Draws the frame through the middle of the header. */
    @Override
    public void paintControl(PaintEvent e)
    {
        Point size = getSize();
        int top = Math.max(3, mHeader.getSize().y / 2);
        e.gc.setForeground(Colors.getSystemGray());
        e.gc.drawRectangle(0, top, size.x - 1, size.y - top - 1);
    }
}
