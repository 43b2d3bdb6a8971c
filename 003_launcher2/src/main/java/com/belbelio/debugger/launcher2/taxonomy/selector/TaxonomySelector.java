package com.belbelio.debugger.launcher2.taxonomy.selector;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ITreeNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.NothingSelectedNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.RootTreeNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.TaxonomyNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Taxonomy selector
 */
public class TaxonomySelector extends Composite implements ISelectionChangedListener
{
    /** Root node */
    private RootTreeNode rootNode;

    /** Selection listeners */
    private List<ITaxonomySelectionListener> selectionListeners = new ArrayList<>();

    /** Filter */
    private ITaxonomyFilter filter;

    /** Tree viewer */
    private TreeViewer treeViewer;

    public TaxonomySelector(Composite parent, int style)
    {
        this(parent, style, null);
    }

    /**
     * Constructor
     *
     * @param parent parent
     * @param style SWT style
     * @param filter filter of the shown nodes
     */
    public TaxonomySelector(Composite parent, int style, ITaxonomyFilter filter)
    {
        super(parent, style);

        this.filter = filter;

        // Layout
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        // Filter
        PatternFilter patternFilter = new PatternFilter()
        {
            // A taxonomy leaf also matches when its parent's text matches, so typing a vendor name
            // keeps all of that vendor's entries visible.
            @Override
            protected boolean isLeafMatch(Viewer viewer, Object element)
            {
                // Match also parents of TaxonomyNode
                if (element instanceof TaxonomyNode)
                {
                    TaxonomyNode node = (TaxonomyNode)element;
                    // Every TaxonomyNode built by the category nodes has a TreeNode vendor node as
                    // parent, which this cast relies on.
                    if (wordMatches(((TreeNode)node.getParent()).getText()))
                    {
                        return true;
                    }
                }
                return super.isLeafMatch(viewer, element);
            }
        };

        FilteredTree filteredTree = new FilteredTree(this, SWT.BORDER | SWT.V_SCROLL, patternFilter, true);

        treeViewer = filteredTree.getViewer();

        Tree tree = treeViewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tree.setBounds(0, 0, 23, 23);

        // The viewer and the lookups below use the same filter, so a node found by selectTaxonomy
        // is one the viewer shows.
        ConfigDBtreeContentProvider contentProvider = new ConfigDBtreeContentProvider(filter);

        treeViewer.setContentProvider(contentProvider);

        treeViewer.setLabelProvider(new ConfigDBtreeLabelProvider());

        // Listen to selection change events
        treeViewer.addSelectionChangedListener(this);

        // Database errors are logged, not rethrown; the viewer then gets no input and rootNode
        // stays null.
        try
        {
            ConfigurationDatabaseWrapper configDb = ConfigurationDatabaseWrapper.getInstance();
            rootNode = new RootTreeNode(configDb);
            treeViewer.setInput(rootNode);
        }
        catch (ConfigDBSetupException e)
        {
            LauncherPlugin.log(e);
        }
        catch (ConfigDatabaseException e)
        {
            LauncherPlugin.log(e);
        }

        // Initial selection
        defaultSeletion();
    }

    /**
     * Listeners get an ID only for a TaxonomyNode. Any other node, or an empty selection, reports
     * null.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        TreeSelection structuredSelection = (TreeSelection)event.getSelection();

        if (structuredSelection != null)
        {
            // Check selected node
            Object selectedNode = structuredSelection.getFirstElement();

            if (selectedNode instanceof TaxonomyNode)
            {
                // Taxonomy ID has been selected
                TaxonomyNode treeNode = (TaxonomyNode)selectedNode;
                fireTaxonomySelected(treeNode.getTaxonomyId());

                return;
            }
            else if (selectedNode instanceof NothingSelectedNode)
            {
                // "No target" node has been selected
                fireTaxonomySelected(null);
                return;
            }
        }

        // Another node has been selected
        fireTaxonomySelected(null);
    }

    /**
     * Adds selection listener
     *
     * @param selectionListener
     */
    public void addSelectionListener(ITaxonomySelectionListener selectionListener)
    {
        // Duplicates are not checked, so a listener added twice is notified twice.
        selectionListeners.add(selectionListener);
    }

    /**
     * Removes selection listener
     *
     * @param selectionListener
     */
    public void removeSelectionListener(ITaxonomySelectionListener selectionListener)
    {
        // Removes one registration only; a listener added twice stays registered once.
        selectionListeners.remove(selectionListener);
    }

    /**
     * Fires taxonomy selection event
     *
     * @param taxonomyId represented by the selected node
     */
    private void fireTaxonomySelected(String taxonomyId)
    {
        for (ITaxonomySelectionListener listener : selectionListeners)
        {
            listener.taxonomySelected(taxonomyId);
        }
    }

    /**
     * Default selection
     */
    public void defaultSeletion()
    {
        // Default selection - if "Nothing selected" node is present, select it, otherwise select the first possible
        // node.
        if (rootNode == null)
        {
            return;
        }

        for (ITreeNode node : rootNode.getChildren(filter))
        {
            // The "no target" node wins only when the filter lets it through; PlatformFilter hides
            // it, so the first leaf is chosen instead.
            if (node instanceof NothingSelectedNode)
            {
                treeViewer.setSelection(new StructuredSelection(node), true);
                return;
            }
        }

        // Select first possible node

        ITreeNode firstNode = rootNode.getChildren(filter).iterator().next();

        // Follows first children down until a node without children is reached. With no filter
        // hiding them, that is the Architecture category, then its ARM node, then that node's
        // first child.
        while (firstNode != null)
        {
            // On a lazy category node this first call builds its children from the database.
            Collection<ITreeNode> children = firstNode.getChildren(filter);

            if (children.size() > 0)
            {
                // Keep searching
                firstNode = children.iterator().next();
            }
            else
            {
                // Select node
                treeViewer.setSelection(new StructuredSelection(firstNode), true);
                return;
            }
        }
    }

    /**
     * Finds tree node identified by taxonomy ID in sub-tree
     *
     * @param treeNode sub tree
     * @param taxonomyId taxonomy ID
     * @return null if a node wasn't found or the node matching the taxonomy ID
     */
    private ITreeNode findTaxonomyNode(ITreeNode treeNode, String taxonomyId)
    {
        // Depth-first. TaxonomyNode children are compared but never descended into, and the first
        // match in tree order wins. Searching makes every category load its children.
        if (treeNode.hasChildren(filter))
        {
            for (ITreeNode childNode : treeNode.getChildren(filter))
            {
                if (childNode instanceof TaxonomyNode)
                {
                    // A null taxonomyId never matches, so selectTaxonomy(null) falls back to the
                    // default selection.
                    if (((TaxonomyNode)childNode).getTaxonomyId().equals(taxonomyId))
                    {
                        // Found taxonomy node
                        return childNode;
                    }
                }
                else
                {
                    // Search recursively
                    ITreeNode result = findTaxonomyNode(childNode, taxonomyId);

                    if (result != null)
                    {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the tree path of the node that represents the taxonomy ID in sub-tree
     *
     * @param rootNode
     * @param taxonomyId taxonomy ID
     * @return null if a node wasn't found or tree path of the node
     */
    private TreePath findTaxonomyPath(ITreeNode rootNode, String taxonomyId)
    {
        ITreeNode taxonomyNode = findTaxonomyNode(rootNode, taxonomyId);

        if (taxonomyNode != null)
        {
            // The viewer is given the whole path from the root, so it can expand the ancestors of
            // the leaf.
            return TreeNode.getTreePath(taxonomyNode);
        }

        return null;
    }

    /**
     * Selects the taxonomy.
     *
     * @param taxonomyId
     */
    public void selectTaxonomy(String taxonomyId)
    {
        if (rootNode == null)
        {
            return;
        }

        TreePath treePath = findTaxonomyPath(rootNode, taxonomyId);

        if (treePath != null)
        {
            // Select node in tree
            TreeSelection treeSelection = new TreeSelection(treePath);
            // Setting the selection fires selectionChanged, so listeners are told the new ID; true
            // also scrolls the node into view.
            treeViewer.setSelection(treeSelection, true);
        }
        else
        {
            // Select default selection
            defaultSeletion();
        }
    }
}
