/*
 * Gives each tree node its own text as its label; any other element falls back to LabelProvider's
 * default text.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector;

import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ITreeNode;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the nodes of {@link TaxonomySelector} with their text, which its pattern filter also
 * matches against.
 */
public class ConfigDBtreeLabelProvider extends LabelProvider
{
    @Override
    public String getText(Object element)
    {
        return (element instanceof ITreeNode) ? ((ITreeNode) element).getText() : super.getText(element);
    }
}
