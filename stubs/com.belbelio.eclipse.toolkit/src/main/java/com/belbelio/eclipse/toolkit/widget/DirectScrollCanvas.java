/*
 * Stand-in for the maker's UI toolkit (not served): a slider canvas whose virtual coordinates are the control's
 * shifted by both slider selections; subclasses paint in virtual coordinates.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class DirectScrollCanvas extends SliderCanvas
{
    public DirectScrollCanvas(Composite parent)
    {
        super(parent);
    }

    public Point fromVirtual(Point p)
    {
        return fromVirtualPoint(p);
    }

    @Override
    int originY()
    {
        return getVerticalSlider().getSelection();
    }

    @Override
    protected void paintCanvas(OriginGraphics gc)
    {
        gc.fillRectangle(gc.getClipping());
    }
}
