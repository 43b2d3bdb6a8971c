/* Stand-in for the maker's UI toolkit (not served): a part whose title image others may set. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Image;

public interface SettableTitleImage
{
    void setTitleImage(Image image);
}
