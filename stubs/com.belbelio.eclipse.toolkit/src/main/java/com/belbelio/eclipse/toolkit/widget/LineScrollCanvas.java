/*
 * Stand-in for the maker's UI toolkit (not served): a slider canvas scrolled vertically by whole lines, which the
 * subclass draws from the vertical slider's selection; only the horizontal slider shifts virtual coordinates.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Composite;

public class LineScrollCanvas extends SliderCanvas
{
    public LineScrollCanvas(Composite parent)
    {
        super(parent);
    }

    @Override
    int originY()
    {
        return 0;
    }

    @Override
    protected void paintCanvas(OriginGraphics gc)
    {
        gc.fillRectangle(gc.getClipping());
    }
}
