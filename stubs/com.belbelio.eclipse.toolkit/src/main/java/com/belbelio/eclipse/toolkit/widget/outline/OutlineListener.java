/* Stand-in for the maker's UI toolkit (not served): told of an outline's selection, requests and editor. */
package com.belbelio.eclipse.toolkit.widget.outline;

public interface OutlineListener
{
    void selectionChanged(Outline outline);

    /** Enter or a double click on the selection. */
    void openSelectionRequested(Outline outline);

    /** The Delete key on the selection. */
    void deleteSelectionRequested(Outline outline);

    /** A cell editor opened or closed (see Outline.getEditor). */
    void editorChanged(Outline outline);
}
