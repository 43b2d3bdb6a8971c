/*
 * Receives the selected taxonomy ID, or null for any other selection.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector;

public interface ITaxonomySelectionListener
{
    public void taxonomySelected(String taxonomyId);
}
