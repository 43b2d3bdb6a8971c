package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.IDebugOpSelectionListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree of all known platform definitions
 */
public class PlatformSelector extends Composite implements SelectionListener, IPlatformSelector
{
    @SuppressWarnings("nls")
    // extension of device database files
    public static final String DEVICE_DB_EXTENSION = ".xml";

    private Tree    mTree;

    // don't bother trying communicating with the debug operation side while this is set
    // could be select debug op as a side effect of programmatic work.
    private boolean dontFireEvents = false;

    // our map of platforms - tree node to platform id
    private Map<TreeItem, String>   mPlatformMap;

    // a reference to the config database
    private ConfigurationDatabaseWrapper    mConfigDb;

    // platform items whose sub-tree has already been loaded
    protected Set<TreeItem>         mExpandedList;

    // scrolling panel for the tree
    private ScrolledComposite sc;

    // registered listener for selection changes
    private IDebugOpSelectionListener mDebugOpListener;

    static
    {
        LocalizedMessages.initialize(PlatformSelector.class);
    }

    /** Creates a Platform Selector panel
     *
     * @param parent - parent widget
     * @param style - style
     * @param configDb - the config database
     */
    public PlatformSelector(Composite parent, int style,
            ConfigurationDatabaseWrapper configDb)
    {
        super(parent, style);
        setLayout(new GridLayout(1, true));

        // filter bar top
        Composite container = new Composite(this, SWT.BORDER);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, true);
        container.setBackground(Colors.getSystemListBackground());
        container.setLayout(layout);

        filterer = new ValidatingText(container, SWT.BORDER);
        filterer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        filterer.setWatermark(TargetPanel.M_FILTER_WATERMARK);
        filterer.getTextWidget().addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText(ModifyEvent event)
            {
                String text = ((Text)event.getSource()).getText();
                // Comparing with oldText skips a rebuild when the text is unchanged; an empty text
                // restores the full tree.
                if (!text.equals(oldText))
                {
                    if (!text.isEmpty())
                    {
                        filterPlatforms(text);
                    }
                    else
                    {
                        restoreUnfilteredPlaforms();
                    }
                    oldText = text;
                }
            }
            
        });

        sc = new ScrolledComposite(container, SWT.NONE);
        sc.setExpandHorizontal(true);
        sc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        mTree = new Tree(sc, SWT.SINGLE | SWT.V_SCROLL);
        // displayNewTree must run before makePlatformTree because it creates mExpandedList and
        // registers the expand and selection listeners; mPlatformMap and mConfigDb must also be
        // assigned before the build below.
        displayNewTree();

        mPlatformMap = new HashMap<TreeItem, String>();
        mConfigDb = configDb;
        // A null filter builds the full, unfiltered tree.
        makePlatformTree(null);
        setTreeSize();
    }

    @Override
    public void setToolTipText(String string)
    {
        super.setToolTipText(string);
        mTree.setToolTipText(string);
    }

    private static List<String> sortCaseInsensitive(Collection<String> collection)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(collection);

        Collections.sort(list, new Comparator<String>()
        {

            @Override
            public int compare(String s1, String s2)
            {
                // Names that differ only in case compare equal and keep their input order, because
                // the sort is stable.
                return s1.toUpperCase().compareTo(s2.toUpperCase());
            }

        });

        return list;
    }

    /**
     * Given a config database this will create a tree from scratch representing
     * the databases contents.
     * 
     * Given a filter string, this will only build the parts of the tree which match that filter.
     * 
     * We also mark if the filter matches debug assets and emphasise those (as that's what we're after).
     *
     * @param   filter - filter of what to build (may be null)
     *
     */
    private void makePlatformTree(final String filter)
    {
        // Existing tree items are not removed here; callers must call removeAll first, or the new
        // nodes are added after the old ones.
        mPlatformMap.clear();
        // The selection listener is detached during the rebuild, and redraw is off to avoid
        // repainting each item. The detach and re-attach keep the constructor's single
        // registration balanced.
        mTree.removeSelectionListener(this);
        mTree.setRedraw(false);

        try
        {
            Collection<String> manufacturers = mConfigDb.getManufacturers();

            
            Pattern pattern = null;
            if ((filter != null) && (!filter.isEmpty()))
            {
                // Pattern.quote makes the filter a literal, case-insensitive substring. For
                // example, "a.b" matches only text containing "a.b" and does not match "axb".
                pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
            }
            // for each manufacture in the config db
            for (String manuName : sortCaseInsensitive(manufacturers))
            {
                // create the manufacturer node

                Collection<String> plats = getFilteredPlatformDisplayNames(manuName, pattern);

                // Manufacturers with no remaining platforms get no node.
                if (plats.size() > 0)
                {
                    TreeItem manuItem = new TreeItem(mTree, SWT.NONE);

                    String manDispName = mConfigDb.getManufactureDisplayName(manuName);

                    manuItem.setText(manDispName);
                    setFilterFont(pattern, manDispName, manuItem);
                    manuItem.setGrayed(true);

                    // for each platform in the manufacturer
                    for (String platDisplay : sortCaseInsensitive(plats))
                    {
                        // get the platform ID
                        String platform = mConfigDb.getPlatformName(manDispName, platDisplay);
                        addPlatformToTree(platform, platDisplay, manuItem, pattern);
                    }
                }
            }
        }
        catch (ConfigDatabaseException exception)
        {
            LauncherPlugin.log(exception);
        }

        mTree.setRedraw(true);
        mTree.addSelectionListener(this);
    }

    /**
     * Size the tree - 6 rows high if there are fewer than 10 top level entries,
     * otherwise 300 pixels.
     */
    private void setTreeSize()
    {
        // Only top-level manufacturer items are counted. With an item height of 20 pixels, fewer
        // than 10 manufacturers give 6 * 20 = 120 pixels.
        if ( mTree.getItemCount() < 10 )
        {
            // Less than 10 entries shown, let's use a small height.
            int shortHeight = 6 * mTree.getItemHeight();
            resize(shortHeight);
        }
        else
        {
            resize(300);
        }
    }
    
    private static boolean matchesPattern(final Pattern pattern, String value)
    {
        // A null pattern matches everything, and find() accepts a match anywhere in the value.
        if ((pattern == null) || pattern.matcher(value).find())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Mark an item in the tree as matching a filter and select it.
     * Does nothing if there is no filter expression
     * 
     * @param filter
     *            - a valid filter expression, can be null
     * @param txt
     *            - the text to match
     * @param item
     *            - the tree item
     */
    @SuppressWarnings("nls")
    private void setFilterFont(final Pattern filter, String txt, final TreeItem item)
    {
        if (filter == null)
        {
            return;
        }

        if (matchesPattern(filter, txt))
        {
            item.setFont(Fonts.getNormalStandout());
            // Every match is selected in build order, so in this SINGLE tree the last match
            // remains selected.
            mTree.setSelection(item);
        }
    }
    
    /**
     * If this manufacturer matches the filter, return all their platforms.
     * 
     * otherwise, return those platforms that match the filter. If the filter is null, no matching is done. 
     * 
     * @param manuName
     *            - manufacturer ID
     * @param pattern
     *            - valid filter expression, CASE_INSEnsitive
     * @return list of filtered/unfiltered platform display names
     * @throws ConfigDatabaseException
     *             - config problem
     */
    @SuppressWarnings("nls")
    private Collection<String> getFilteredPlatformDisplayNames(String manuName, Pattern pattern)
        throws ConfigDatabaseException
    {
        Collection<String> platforms = mConfigDb.getPlatformDisplayNames(manuName);

        String manDispName = mConfigDb.getManufactureDisplayName(manuName);

        // If this manufacturer doesn't match the filter
        if (!matchesPattern(pattern, manDispName))
        {
            // filter the platforms with the filter if its present
            for (Iterator<String> it = platforms.iterator(); it.hasNext();)
            {
                String disp = it.next();
                if (!matchesPattern(pattern, disp))
                {
                    it.remove();
                }
            }
        }

        return platforms;
    }

    /**
     * Add a platform to a tree
     * 
     * @param platform
     *            - platform ID
     * @param displayName
     *            - platform display name
     * @param manuItem
     *            - tree item for manufacturer parent
     * @param filter
     *            - current filter
     */
    private void addPlatformToTree(String platform, String displayName, TreeItem manuItem,
            Pattern filter)
    {
        // create the tree nodes for this platform
        TreeItem boardItem = new TreeItem(manuItem, SWT.NONE);
        boardItem.setText(displayName);
        setFilterFont(filter, displayName, boardItem);

        // remember which platform this node represents
        mPlatformMap.put(boardItem, platform);

        // do a dummy item to show the tree is expandable
        TreeItem dummyItem = new TreeItem(boardItem, SWT.NONE);
        dummyItem.setText(TargetPanel.M_TREE_IS_EMPTY);
    }

    /**
     * Add an expander to the tree selector so it can load expand those nodes
     * when asked to.
     */
    private void addExpandListener()
    {
        mTree.addTreeListener(new TreeListener()
        {
            @Override
            public void treeExpanded(TreeEvent e)
            {
                final TreeItem item = (TreeItem)e.item;
                // Project types are loaded lazily, once per platform item.
                if (!mExpandedList.contains(item))
                {
                    String platformName = mPlatformMap.get(item);

                    // if this is a platform and its not been expanded before,
                    // add the sub-tree
                    if (platformName != null)
                    {
                        addProjectTypes(item, platformName);
                    }
                }
            }

            @Override
            public void treeCollapsed(TreeEvent e)
            {
            }
        });

    }

    /**
     * Add project types to this tree item
     * 
     * @param boardItem
     *            - tree item
     * @param platformName
     *            - currently selected platform
     */
    private void addProjectTypes(TreeItem boardItem, String platformName)
    {
        try
        {
            dontFireEvents = true;
            // The item is marked as loaded before the database is queried, so a failing platform
            // is not retried on the next expansion.
            mExpandedList.add(boardItem);

            IPlatform platform = mConfigDb.getPlatform(platformName);
            boolean reusedFirstItem = false;
            TreeItem dummyItem = null;


            // iterate in sorted order
            Iterable<String> unsortedProjects = platform.getProjectTypes();
            // A TreeSet sorts in case-sensitive natural order and drops duplicate names, unlike
            // sortCaseInsensitive.
            TreeSet<String> sortedProjects = new TreeSet<String>();
            for ( String project : unsortedProjects)
            {
                sortedProjects.add(project);
            }
            for (String project : sortedProjects)
            {
                // The first project type reuses the placeholder added by addPlatformToTree. The
                // reusedFirstItem flag stops the second type from overwriting the first, because
                // the child count is still 1 after the reuse. If there are no project types, the
                // placeholder text stays.
                if (boardItem.getItemCount() == 1 && !reusedFirstItem)
                {
                    reusedFirstItem = true;
                    dummyItem = boardItem.getItem(0);
                    dummyItem.setText(project);
                    addDebugOps(dummyItem, platform, project);
                }
                else
                {
                    TreeItem projItem = new TreeItem(boardItem, SWT.NONE);
                    projItem.setText(project);
                    addDebugOps(projItem, platform, project);
                }
            }
        }
        catch (ConfigDatabaseException e)
        {
            LauncherPlugin.log(e);
        }
        finally
        {
            dontFireEvents = false;
        }

    }

    @SuppressWarnings("nls")
    private void addDebugOps(TreeItem projItem, IPlatform platform, String project)
        throws ConfigDatabaseException
    {
        // The project type must be set on the platform before PlatformWrapper lists operations,
        // because the operations are read for the current project type.
        platform.setProjectType(project);

        // Sort the names
        SortedSet<String> sortedOps = new TreeSet<String>();
        PlatformWrapper wrapper = new PlatformWrapper(platform);
        try
        {
            sortedOps.addAll(wrapper.getDebugOperations());
            for (String name : sortedOps)
            {
                DebugOperation op = wrapper.getDebugOperation(name, null);
                TreeItem item = new TreeItem(projItem, SWT.NONE);
                item.setText(name);
                // The DebugOperation stored here is what identifies a real leaf; the placeholder
                // and childless project types carry no data.
                item.setData(op);
            }
        }
        catch (CoreException exception)
        {
            LauncherPlugin.log(exception);
        }
    }

    /**
     * Selects a debug op in the table
     * 
     * @param op
     *            (String) - debug op name
     */
    private void selectDebugOp(TreeItem projectItem, String op)
    {
        TreeItem[] items = projectItem.getItems();
        for (TreeItem item : items)
        {
            if (item.getText().equals(op))
            {
                show(item);
                return;
            }
        }
    }

    /**
     * Ensures that this debug op item is displayed, including expanding the tree if necessary
     * 
     * @param debugOpItem (TreeItem) - target item
     */
    private void show(TreeItem debugOpItem)
    {
        // This relies on a fixed depth of manufacturer, platform, project type, debug operation.
        // Ancestors are selected first so showSelection expands and scrolls to each; in this
        // SINGLE tree only the last selection stays.
        select(debugOpItem.getParentItem().getParentItem().getParentItem());
        select(debugOpItem.getParentItem().getParentItem());
        select(debugOpItem);
    }

    /**
     * Select an item in the tree, ensuring that its visible.
     * 
     * @param item (TreeItem) - The item selected.
     */
    private void select(TreeItem item)
    {
        mTree.setSelection(item);
        mTree.showSelection();
    }

    @Override
    public String getPlatformName()
    {
        if (mTree.getSelectionCount() == 0)
        {
            return null;
        }

        // get the tree items

        TreeItem[] selected = mTree.getSelection();
        
        // If one selects a debug operation, then the platform part is the grand parent.
        if ( selected[0].getItemCount() == 0  && selected[0].getParentItem().getParentItem() != null)
        {
            return mPlatformMap.get(selected[0].getParentItem().getParentItem());
        }

        // map the item to the platform name
        return mPlatformMap.get(selected[0]);
    }

    /*
     * @see com.belbelio.debugger.launcher2.tabs.connection.IPlatformSelector
     * #setSelection(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setSelection(String platformConfig, String projType, String activity)
        throws ConfigDatabaseException
    {
        // The filter is cleared first so every platform item exists in mPlatformMap before the
        // lookup.
        clearFilter();
        
        IPlatform p = mConfigDb.getPlatform(platformConfig);
        TreeItem projectItem = null;

        if (p != null)
        {
            // This suppresses listener notification while nodes are loaded and selected
            // programmatically.
            dontFireEvents = true;

            // add all the subtrees down to the platform
            for (Map.Entry<TreeItem, String> entry : mPlatformMap.entrySet())
            {
                // The first entry whose platform ID equals platformConfig wins.
                if (entry.getValue().equals(platformConfig))
                {
                    // now add the project type
                    projectItem = findProjectType(entry.getKey(), projType);
                    break;
                }
            }

            if (projectItem != null)
            {
                // now select the activity from the project
                selectDebugOp(projectItem, activity);
            }

            // With a null event, deselectNonLeafNodes does nothing. addProjectTypes clears
            // dontFireEvents when it returns, so after a first-time load inside findProjectType
            // this call does notify the listener.
            widgetSelected(null);
            dontFireEvents = false;
        }
    }

    /**
     * Clears any active filter settings.
     */
    @SuppressWarnings("nls")
    private void clearFilter()
    {
        String oldFilter = filterer.getText();
        if (!oldFilter.isEmpty())
        {
            filterer.setText(""); //$NON-NLS-1$
            // An empty filter compiles no pattern, so this rebuilds the full tree.
            filterPlatforms(""); //$NON-NLS-1$
        }
    }

    /**
     * Find a project type under this platform
     * 
     * @param platformItem
     *            - platform to search
     * @param projectType
     *            - project name to find
     * @return matching tree item
     */
    private TreeItem findProjectType(TreeItem platformItem, String projectType)
    {
        // if its not been expanded before then expand it
        if (!mExpandedList.contains(platformItem))
        {
            // Loading here lets the search find project types of platforms the user never
            // expanded; the item is not expanded visually.
            addProjectTypes(platformItem, mPlatformMap.get(platformItem));
        }

        // now search the subtree
        for (TreeItem project : platformItem.getItems())
        {
            if (project.getText().equals(projectType))
            {
                return project;
            }
        }

        return null;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event)
    {
        widgetSelected(event);
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The listener is told first; getDebugOperation returns null unless a leaf is selected, so
        // non-leaf clicks notify nothing.
        fireDebugOpSelected();

        deselectNonLeafNodes(event);
        setDetailedTooltip();
    }

    /**
     * Generate a description for our tooltip.
     */
    @SuppressWarnings("nls")
    private void setDetailedTooltip()
    {
        if (mTree.getSelectionCount() == 0)
        {
            return;
        }
        TreeItem item = mTree.getSelection()[ 0 ];

        // Is this a debug operation (a leaf)
        if (item != null && item.getItemCount() <= 0)
        {
            // Placeholders and childless project types have no data and get no tooltip.
            if (item.getData() == null)
            {
                return;
            }

            // The platform is the leaf's grandparent and the manufacturer its great-grandparent.
            String platform = item.getParentItem().getParentItem().getText();
            String manuf = item.getParentItem().getParentItem().getParentItem().getText();

            setToolTipText(MessageFormat.format(TargetPanel.M_PLATFORM_ID_TOOLTIP, manuf, platform));
        }
    }

    /**
     * Deselect any non-leaf nodes.
     * 
     * @param event
     *            - the event that occured
     */
    private void deselectNonLeafNodes(SelectionEvent event)
    {
        if (event != null && event.item instanceof TreeItem)
        {
            TreeItem item = (TreeItem)event.item;
            if (item.getItemCount() > 0)
            {
                // Clicking any item with children clears the selection, so only leaves stay
                // selected.
                mTree.deselectAll();
            }
        }
    }

    /**
     * Check that a valid debug operation (i.e. the last item in a tree branch) has
     * been selected.
     * 
     * @return (boolean) true if a debug operation has been selected
     */
    private boolean validDebugOperationSelected()
    {
        // must have something selected
        if (mTree.getSelectionCount() > 0)
        {
            // must have no children
            if (mTree.getSelection()[ 0 ].getItemCount() == 0)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabledState)
    {
        super.setEnabled(enabledState);
        mTree.setEnabled(enabledState);
    }

    @Override
    public PlatformWrapper getPlatform()
    {
        try
        {
            String platform = getPlatformName();
            if (platform == null)
            {
                return null;
            }

            return mConfigDb.getPlatform(platform);
        }
        catch (ConfigDatabaseException e)
        {
            return null;
        }
    }

    @Override
    public String getProjectTypeName()
    {
        if (validDebugOperationSelected())
        {
            return mTree.getSelection()[ 0 ].getParentItem().getText();
        }

        return null;
    }

    @Override
    public IProjectType.ProjectTypeID getProjectTypeID()
    {
        try
        {
            IPlatform plat = mConfigDb.getPlatform(getPlatformName());
            return plat.getProjectTypeID();
        }

        // no project type for this platform, bad news
        catch (ConfigDatabaseException e)
        {
            return null;
        }
    }

    /**
     * Get the leaf debug operation, underneath a target platform and project type.
     * 
     * @return either its tree item or null.
     */
    private TreeItem getLeaf()
    {
        if (mTree.getSelectionCount() > 0)
        {
            TreeItem dbgOp = mTree.getSelection()[ 0 ];
            if (dbgOp.getItemCount() == 0)
            {
                return dbgOp;
            }
        }

        return null;
    }

    @Override
    public DebugOperation getDebugOperation()
    {
        TreeItem leaf = getLeaf();
        if (leaf != null)
        {
            // This is null when the leaf is a placeholder or a childless project type.
            return (DebugOperation)leaf.getData();
        }

        return null;
    }

    @Override
    public void addDebugOpSelectionListener(IDebugOpSelectionListener debugOpSelected)
    {
        // Only one listener is kept; a second call replaces the first.
        mDebugOpListener = debugOpSelected;
    }

    /**
     * We have selected a debug op and thus need to tell whoever is bound to our selected state.
     */
    private void fireDebugOpSelected()
    {
        if (dontFireEvents)
        {
            return;
        }

        DebugOperation debugOp = getDebugOperation();
        if (mDebugOpListener != null && debugOp != null)
        {
            mDebugOpListener.debugOpSelected(debugOp.getName(), debugOp);
        }

    }

    @SuppressWarnings("nls")
    @Override
    public void setUnknownPlatform()
    {
        if (mTree.getTopItem() != null)
        {
            // getTopItem is whichever item is currently scrolled to the top, not necessarily the
            // first manufacturer.
            mTree.select(mTree.getTopItem());
        }
    }

    /**
     * Set the height of the tree and lay out this panel again.
     * 
     * @param newSize
     *            - new size in pixels
     */
    @Override
    public void resize(int newSize)
    {
        setHeight(mTree, newSize);
        // Passing false, false lays out this composite without flushing cached sizes or laying out
        // all descendants.
        this.layout(false, false);
    }

    /**
     * Set the height of a control:
     * 
     * @param control
     *            - control to set its height on
     * @param height
     *            - height for this control
     */
    public static void setHeight(final Control control, int height)
    {
        // Only the height changes; the current width is kept.
        Point size = control.getSize();
        size.y = height;
        control.setSize(size);
    }

    /**
     * Returns the number of pixels required to display all of the tree.
     * 
     * @return (int) number of pixels
     */
    public int getMaxTreeSize()
    {
        // Only top-level items are counted, so expanded children are not included. For example, 12
        // manufacturers at 18 pixels give 216.
        return mTree.getItemHeight() * mTree.getItemCount();
    }
    
    /**
     * @return true if the tree has no items
     */ 
    @Override
    public boolean isEmpty()
    {
        // This is also true when the current filter matches nothing.
        if ( mTree.getItemCount() < 1 )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Filter out only those platforms that match the filter expression.
     * 
     * @param filter (String) - filter expression.
     */
    private void filterPlatforms(String filter)
    {
        // mExpandedList keeps the disposed items. The new items are different objects, so they
        // load again on expansion.
        mTree.removeAll();
        makePlatformTree(filter);
    }
    
    /**
     * Display the unfiltered tree
     */
    private void restoreUnfilteredPlaforms()
    {
        filterPlatforms(null);
    }

    /**
     * Initialise a new tree.
     */
    private void displayNewTree()
    {
        sc.setContent(mTree);
        mTree.setLayout(new FillLayout());
        // This must exist before any expansion event reaches the tree listener.
        mExpandedList = new HashSet<TreeItem>();
        addExpandListener();
        mTree.addSelectionListener(this);
    }
    
    private ValidatingText filterer;
    /**
     * This starts empty to match the initially empty filter field, so no rebuild happens until
     * real text is typed.
     */
    protected String oldText = "";

}
