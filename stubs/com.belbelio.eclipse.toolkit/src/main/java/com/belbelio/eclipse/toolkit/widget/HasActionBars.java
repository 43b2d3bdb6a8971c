/* Stand-in for the maker's UI toolkit (not served): a panel that knows the action bars of its part. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.ui.IActionBars;

public interface HasActionBars
{
    IActionBars getActionBars();
}
