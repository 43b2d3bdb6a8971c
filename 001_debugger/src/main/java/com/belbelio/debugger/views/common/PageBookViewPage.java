package com.belbelio.debugger.views.common;

import org.eclipse.ui.part.IPageBookViewPage;

/** Interface of a Page in a PageBook
    <li>a way of setting a PageBook Anchor
*/
public interface PageBookViewPage<T> extends IPageBookViewPage
{
    /**
     * Returns the object this page is anchored to in its page book.
     */
    T getAnchor();
}
