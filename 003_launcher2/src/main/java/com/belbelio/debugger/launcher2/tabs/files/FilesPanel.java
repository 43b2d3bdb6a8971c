package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/**
 *  A class that wraps together a group of Composites. The class itself is
 *  a composite that contains the child composites.
 *
 *  The class is initialized with a set of non-mandatory and mandatory
 *  resource types. It will use these to initialize its child composites.
 *
 *  The mandatory composites are fixed and will always be shown in one grid
 *  of 2 columns. Having one row for one Composite. The non-mandatory are
 *  added as needed and can be added by clicking a + image and removed via
 *  the - image.
 *
 *  The Composites can be initialized using a launch configuration, cleared,
 *  or collected in order to set a launch configuration.
 */
public class FilesPanel extends Composite  {

    private List<FileSelectionPanel> mImageWidgets =
                                        new ArrayList<FileSelectionPanel>();

    /**
     * Holds one remove button per entry of mImageWidgets at the same index, followed by the add
     * button as the last element. removeImageWidget and clearResources both rely on this order.
     */
    private List<Button> mImageButtons =
                            new ArrayList<Button>();

    private Map<ResourceType, FileSelectionPanel> mandatoryPanels =
                                            new HashMap<ResourceType, FileSelectionPanel>();

    private Composite       mFileContainer;
    private Group           group;  //!< the group containing all the other widgets

    Listener            scrollListener;
    private Group   mandatoryGroup;     //!< Group with the mandatory widgets
    private Group   nonMandatoryGroup;  //!< Group with the non-mandatory widgets
    private ResourceType[] nonMandatoryTypes;
    private ResourceType[] mandatoryTypes;
    private ResourceType[] nonMandatoryTypesBareMetal;
    private ResourceType[] nonMandatoryTypesApplication;
    /** Non-mandatory resources that are not allowed for the current project type. */
    private List<Resource> nonMandatoryResourcesThatAreNotCurrentlyAllowed;
    /**
     *  Convenience class implementation to handle the dirty states
     */
    private IDirtyListener mDirtyListener;

    /**
     * This method initializes this
     *
     * @param nonMandatoryTypesBareMetal The non-mandatory ResourceType enum types
     *                          that are valid for bare-metal projects.
     * @param nonMandatoryTypesApplication The non-mandatory ResourceType enum types
     *                          that are valid for application projects.
     * @param mandatoryTypes The mandatory ResourceType enum types that are
     *                          valid for this tab.
     * @param parent The parent composite
     * @param style The style of this composite
     * @param dirtyListener interface to handle the dirty state of things
     */
    public FilesPanel(ResourceType[] nonMandatoryTypesBareMetal, ResourceType[] nonMandatoryTypesApplication, ResourceType[] mandatoryTypes,
        Composite parent, int style, IDirtyListener dirtyListener, Composite[] extraItems,
        String groupTitle, String groupTooltip) {
        super(parent, style);
        this.nonMandatoryTypesApplication = nonMandatoryTypesApplication;
        this.nonMandatoryTypesBareMetal = nonMandatoryTypesBareMetal;
        // Starts with the application types. initializeFrom replaces them according to the project
        // type of the configuration.
        this.nonMandatoryTypes = nonMandatoryTypesApplication;
        this.mandatoryTypes = mandatoryTypes;

        this.nonMandatoryResourcesThatAreNotCurrentlyAllowed = new ArrayList<Resource>();
        mDirtyListener = dirtyListener;

        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 1;
        gridLayout.marginWidth = 1;
        setLayout(gridLayout);

        group = new Group(this, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        group.setLayout(gridLayout);

        final ScrolledComposite sc = new ScrolledComposite(group, SWT.H_SCROLL
                | SWT.V_SCROLL);
        sc.getVerticalBar().setIncrement(20);
        sc.getVerticalBar().setPageIncrement(65);
        sc.getHorizontalBar().setIncrement(20);
        sc.getHorizontalBar().setPageIncrement(65);

        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite panel = new Composite(sc, SWT.NONE);

        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 1;
        gridLayout.marginWidth = 1;
        panel.setLayout(gridLayout);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        sc.setContent(panel);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

        sc.setMinSize(panel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        mFileContainer = panel;
        if(extraItems!=null){
        	for(Composite extra : extraItems){
        		extra.setParent(mFileContainer);
        	}
        }


        // populate the container with the mandatory and non-mandatory
        // resources given

        int size = mandatoryTypes.length;
        if (size > 0)  {
            mandatoryGroup = new Group(this, SWT.NONE);
            mandatoryGroup.setText(FilesTabMessages.M_TARGET_CONFIG);
            mandatoryGroup.setToolTipText(FilesTabMessages.M_TARGET_CONFIG_TOOLTIP);
            mandatoryGroup.setLayoutData(new GridData(SWT.FILL,
                                SWT.FILL, true, false));
            // Two equal columns, with each panel spanning both, give one panel per row.
            gridLayout = new GridLayout(2, true);
            gridLayout.marginHeight = 5;
            gridLayout.marginWidth = 5;
            mandatoryGroup.setLayout(gridLayout);
            // Created on this composite and then moved into the scrolled container, so it scrolls
            // with the rest of the content.
            mandatoryGroup.setParent(mFileContainer);

            // populate the mandatory fields
            for (ResourceType type : this.mandatoryTypes) {
                FileSelectionPanel resourcePanel = new FileSelectionPanel(type,
                                                   mandatoryGroup, dirtyListener);
                GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
                resourcePanel.setLayoutData(data);
                mandatoryPanels.put(type, resourcePanel);
            }

        }

        // populate the non-mandatory section
        if (nonMandatoryTypes.length> 0) {
            nonMandatoryGroup = new Group(this, SWT.NONE);
            nonMandatoryGroup.setText(groupTitle);
            nonMandatoryGroup.setToolTipText(groupTooltip);
            nonMandatoryGroup.setLayoutData(new GridData(SWT.FILL,
                            SWT.FILL, true, true));

            // Unequal columns: the narrow one holds a remove or add button, and the wide one the
            // panel beside it.
            gridLayout = new GridLayout(2, false);
            gridLayout.marginHeight = 5;
            gridLayout.marginWidth = 5;
            nonMandatoryGroup.setLayout(gridLayout);
            nonMandatoryGroup.setParent(mFileContainer);

            mImageButtons.add(createButton(true));
        }

        computeSize();


        // Scrolls the view so that a control receiving activation is fully visible.
        scrollListener = new Listener() {
            public void handleEvent(Event e) {
                Control child = (Control)e.widget;
                Rectangle bounds = sc.getBounds();
                bounds = child.getBounds();
                Rectangle area = sc.getClientArea();
                Point origin = sc.getOrigin();
                //calculate delta between widget and sc
                Control parent = child.getParent();
                // Adds each ancestor's offset, stopping at sc. The content composite's own
                // position is minus the current origin, so the sum is the control's position in
                // the visible client area.
                while(parent!=null){
                    if(parent==sc){
                        parent = null;
                    } else {
                        Rectangle parentBounds = parent.getBounds();
                        bounds.x += parentBounds.x;
                        bounds.y += parentBounds.y;
                        parent = parent.getParent();
                    }
                }
                // make sure if scrolled, the widget is on the page.
                int xOffset = (bounds.x + bounds.width - area.width);
                origin.x += Math.max(0, xOffset);
                bounds.x -= Math.max(0, xOffset);
                if(bounds.x<0){
                    origin.x += Math.min(0, bounds.x);
                }
                // Same rule vertically: a control at y 250 with height 30, in an area 200 high,
                // moves origin.y by 80.
                int yOffset = (bounds.y + bounds.height - area.height);
                origin.y += Math.max(0, yOffset);
                bounds.y -= Math.max(0, yOffset);
                if(bounds.y<0){
                    origin.y += Math.min(0, bounds.y);
                }
                sc.setOrigin(origin);
            }
        };

        // Only mandatory panels exist at this point. Non-mandatory rows get the listener when
        // addImageWidget creates them.
        for (FileSelectionPanel resourcePanel : mandatoryPanels.values()) {
            Control[] controls = resourcePanel.getChildren();
            for(Control control : controls)
            {
                control.addListener(SWT.Activate, scrollListener);
            }
        }
    }

    public void setTitle(String title)
    {
        group.setText(title);
    }

    /**
     *  Set the tool tip
     */
    public void setTooltip(String title) {
        group.setToolTipText(title);
    }

    /**
     * Computes the size of this Composite which specifies entire list of image
     * containers
     */
    private void computeSize() {
        // call to redraw with the newly computed size

        Point size = mFileContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The container and the scrolled composite's minimum size must both grow with the content,
        // otherwise added rows fall outside the scrollable area. Requires mFileContainer to stay
        // the direct content of the ScrolledComposite.
        mFileContainer.setSize(size);
        ScrolledComposite container = (ScrolledComposite)mFileContainer.getParent();
        container.setMinSize(size);
    }


    /**
     * Use to manipulate the state of the parent widget class
     */
    public void makeDirty(boolean flag) {
        mDirtyListener.makeDirty(flag);
    }


    /**
     * Convenience method to add a new image widget row to the list of images
     * widgets
     *
     * @return the new image container
     */
    FileSelectionPanel addImageWidget(ResourceType resourceType) {

        // The add button is always the last entry of mImageButtons and the last child of the
        // two-column group. It is disposed and replaced by a remove button, then the panel, then a
        // fresh add button, so the grid fills as [remove | panel] rows with the add button on its
        // own row at the end.
        mImageButtons.remove(mImageButtons.size() - 1).dispose();
        Button button = createButton(false);
        mImageButtons.add(button);

        FileSelectionPanel panel = createImageWidget(resourceType);
        mImageWidgets.add(panel);

        Button addButton = createButton(true);
        mImageButtons.add(addButton);

        button.addListener(SWT.Activate, scrollListener);
        addButton.addListener(SWT.Activate, scrollListener);
        for(Control control : panel.getChildren())
        {
            control.addListener(SWT.Activate, scrollListener);
        }

        computeSize();
        nonMandatoryGroup.layout(true, true);

        if(mandatoryGroup != null)
        {
            mandatoryGroup.layout(true, true);
        }



        return panel;
    }

    private void makeAddButtonVisible(){

        ScrolledComposite sc = (ScrolledComposite)mFileContainer.getParent();

        Point origin = sc.getOrigin();
        Point hint = sc.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

        Rectangle area = sc.getClientArea();

        // Asks for an origin at least as far as the full content height. The scroll bar limits it
        // to its maximum, so the view ends at the bottom, where the add button is.
        origin.y = Math.max(hint.y, area.height);
        sc.setOrigin(origin);
    }

    /**
     * Method called by the runtime remove buttons added to the UI
     */
    void removeImageWidget(Button source) {

        for (int i=0; i < mImageButtons.size(); i++) {
            Button listButton = mImageButtons.get(i);
            if(source == listButton)
            {
                // Index i matches because each remove button was appended just before its panel.
                // Within this class only remove buttons call this method, so the trailing add
                // button never reaches this branch.
                FileSelectionPanel widget = mImageWidgets.remove(i);

                if (widget != null && !widget.isDisposed())
                    widget.dispose();

                mImageButtons.remove(i);
                if (!listButton.isDisposed()) {
                    listButton.dispose();
                }

            }
        }

        mDirtyListener.makeDirty(true);


    }


    /**
     * Create a widget from a selected resource type
     * @param currentType resource type for a widget to be added
     */
    FileSelectionPanel createImageWidget(ResourceType currentType)  {

        FileSelectionPanel widget;
        // A mandatory type goes into the mandatory group. That group is null when the constructor
        // received no mandatory types.
        if(currentType.isMandatory())
        {
            widget = new FileSelectionPanel(currentType, nonMandatoryTypes,
                                                    mandatoryGroup, mDirtyListener);
        }
        else
        {
            widget = new FileSelectionPanel(currentType, nonMandatoryTypes,
                                                    nonMandatoryGroup, mDirtyListener);
        }

        // Spans one column so it sits beside its remove button.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        widget.setLayoutData(data);
        return widget;
        }


    /**
     * Create Add or Remove button
     *
     */
    Button createButton(boolean add) {
        // Read when the button is created, so an add button keeps the first type of the list
        // current at that moment. Requires nonMandatoryTypes to be non-empty and nonMandatoryGroup
        // to exist. Both hold only when the constructor found non-mandatory types.
        ResourceType defaultResourceType = nonMandatoryTypes[0];
        Button button = new Button(nonMandatoryGroup, SWT.PUSH);

        Image image = null;
        if (add) {
            HelpContextIDs.register(button, "com.belbelio.debugger.launcher2.HELPID_CMD_FILES_PANEL_ADD");
            image = ToolkitPlugin.getImage("Add.gif");
            button.setToolTipText(FilesTabMessages.M_ADD_TOOLTIP);
            button.addSelectionListener(new SelectionListener() {

                 public void widgetDefaultSelected (SelectionEvent e) {
                     widgetSelected(e);
                 }

                 public void widgetSelected (SelectionEvent e) {
                     addImageWidget(defaultResourceType);
                     makeAddButtonVisible();
                     mDirtyListener.makeDirty(true);
                 }

             });
        } else {
            HelpContextIDs.register(button, "com.belbelio.debugger.launcher2.HELPID_CMD_FILES_PANEL_REMOVE");
            image = ToolkitPlugin.getImage("Remove.gif");
            button.setToolTipText(FilesTabMessages.M_REMOVE_TOOLTIP);
            button.addSelectionListener(new SelectionListener() {

                 public void widgetDefaultSelected (SelectionEvent e) {
                     widgetSelected(e);
                 }

                 public void widgetSelected (SelectionEvent e) {
                     if (e.getSource() instanceof Button) {

                        removeImageWidget((Button)e.getSource());
                        computeSize();

                        // Relayout after disposing so the remaining rows close the gap.
                        mFileContainer.layout(true, true);
                        nonMandatoryGroup.layout(true, true);

                        mDirtyListener.makeDirty(true);
                     }
                 }

             });
        }
        button.setImage(image);
    	return button;
    }

    /**
     * @return the list of resources from this section
     */
    List<Resource> getResources() {

        List<Resource> resources = new ArrayList<Resource>();

        // get all of the images from the mandatory panels
        for(FileSelectionPanel widget : mandatoryPanels.values())
        {
            // Mandatory resources are always included, even when blank. They come in HashMap
            // order, not in the order of mandatoryTypes.
            resources.add(widget.getResource());
        }

        // get all of the images from the non-mandatory panels
        for(FileSelectionPanel widget : mImageWidgets)
        {
            // Non-mandatory rows with an empty value are not returned, so they are never saved.
            if(!widget.getResource().getValue().isEmpty()) {
                resources.add(widget.getResource());
            }
        }

        return resources;

    }


    void addResource(Resource resource) {

        ResourceType type = resource.getType();

        // add the resource into the gui.
        if(!type.isMandatory())
        {
            FileSelectionPanel panel = addImageWidget(type);
            panel.setValue(resource.getValue());
            for(String key : type.getOptionKeys()) {
                panel.setOption(type, key, resource.getOption(key));
            }
        }
        else {

            // A mandatory resource only fills the panel created for its type. One with no such
            // panel is dropped, while a non-mandatory resource always gets a new row.
            FileSelectionPanel panel = mandatoryPanels.get(type);
            if (panel != null) {

                panel.setValue(resource.getValue());

                for(String key : type.getOptionKeys()) {
                    panel.setOption(type, key, resource.getOption(key));
                }
            }
        }
    }


    public void clearResources()
    {
        Iterator<FileSelectionPanel> widgetIt = mImageWidgets.iterator();
        while (widgetIt.hasNext()) {

            FileSelectionPanel widget = widgetIt.next();
            if (widget != null && !widget.isDisposed())
                widget.dispose();

            widgetIt.remove();
        }

        // keep the last button, which is the add button
        Iterator<Button> buttonIt = mImageButtons.iterator();
        while (buttonIt.hasNext()) {

            Button button = buttonIt.next();

            // Every button except the last is disposed. The trailing add button survives, so a row
            // can still be added after clearing.
            if (buttonIt.hasNext()) {
                if (button != null && !button.isDisposed())
                    button.dispose();

                buttonIt.remove();
            }
        }

        layout(true, true);

    }

    public void performApply(String prefix, ILaunchConfigurationWorkingCopy configuration) {

        // get the resource list
        List<Resource> resources = getResources();
        String type, value;

        // Layout of the attributes: with prefix "P" and two resources, COUNT is 2. The second
        // resource goes under "P.RESOURCES.1.TYPE", "P.RESOURCES.1.VALUE" and
        // "P.RESOURCES.1.OPTION.<key>".
        configuration.setAttribute(prefix + ".RESOURCES.COUNT", resources.size());

        for (int i=0; i < resources.size(); i++) {

            Resource resource = resources.get(i);
            type = resource.getType().getID();
            value = resource.getValue();

            String resKey = prefix + ".RESOURCES." + i;
            configuration.setAttribute(resKey + ".TYPE", type);
            configuration.setAttribute(resKey + ".VALUE", value);

            List<String> optionKeys = resource.getType().getOptionKeys();

            configuration.setAttribute(prefix, optionKeys);

            for (String key : optionKeys) {
                // set option to resource
                configuration.setAttribute(resKey+".OPTION."+key, resource.getOption(key));
            }

        }

    }

    public void initializeFrom(String prefix, ILaunchConfiguration config) throws CoreException {
        initializeFrom(prefix, config, null);
    }

    /**
     * @return the first validation message of the configured resources, or null if all are valid
     */
    public static String isValid(String prefix, ILaunchConfiguration config) throws CoreException {
        List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, config);
        IProjectType.ProjectTypeID projectType = null;
        // A missing project type counts as not bare metal. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String projectTypeString = config.getAttribute("config_db_project_type_id", (String) null);
        if(projectTypeString != null) {
            projectType = IProjectType.ProjectTypeID.valueOf(projectTypeString);
        }

        // Returns at the first invalid resource, so later messages are not reported.
        for (Resource resource : resources) {
            String msg = resource.isValid(projectType == IProjectType.ProjectTypeID.BARE_METAL);
            if(msg != null)
                return msg;
        }
        return null;
    }

    // -------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------

    private static String getAttributeValue(ILaunchConfiguration config, String key) {
        try {
            // A configuration that cannot be read is treated like one without the attribute.
            return config.getAttribute(key, (String) null);
        } catch (CoreException e) {
            return null;
        }
    }

    private static boolean containsResource(List<Resource> resources, Resource resource) {
        for (Resource other : resources) {
            if (other.getType().equals(resource.getType())
                    && other.getValue().equals(resource.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBareMetal(ILaunchConfiguration config) {
        String bareMetalId = IProjectType.ProjectTypeID.BARE_METAL.toString();
        // A missing or unreadable attribute means application rather than bare metal.
        return (bareMetalId.equals(getAttributeValue(config, "config_db_project_type_id")));
    }

    /**
     * Because it isn't possible to remove the values of widgets from one launch configuration tab instance,
     * the collection of widgets isn't changed when opening a new launch configuration instance.
     * Due to the new launch configuration instance, there may be mandatory widgets with values in the
     * active/display state - and this happens in Apply mode - so this method is a hack to wipe or zero out
     * such widgets.
     */
    private void wipeStaleResourceWidgets() {

        // get all of the images from the mandatory panels
        for(FileSelectionPanel widget : mandatoryPanels.values())
        {
            // its mandatory, just make it blank.
            widget.setValue("");
        }

        // get all of the images from the non-mandatory panels
        for(FileSelectionPanel widget : mImageWidgets)
        {
            if(!widget.getResource().getValue().isEmpty()) {
                // wipe the values.
                widget.setValue("");
            }
        }
    }

    /**
     * Initializes the configuration to  provided values
     *
     * @param config Loads the configuration attributes of this configuration
     * @param initialResourceType - type of the non-mandatory widget to add if none was loaded;
     *                          if null, the first non-mandatory type is used.
     */
    public void initializeFrom(String prefix, ILaunchConfiguration config, ResourceType initialResourceType)
      throws CoreException {

        // Mandatory panels persist across configurations, so they are blanked first.
        // clearResources then disposes the non-mandatory rows, leaving only the add button.
        wipeStaleResourceWidgets();
        clearResources();

        List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, config);
        // Resources held back on a previous load are retried here. A non-mandatory resource
        // therefore survives a switch to a project type that does not allow it, and reappears when
        // the type allows it again.
        for (Resource r: nonMandatoryResourcesThatAreNotCurrentlyAllowed) {
            if (!containsResource(resources, r)) {
                resources.add(r);
            }
        }
        boolean bareMetal = isBareMetal(config);
        // Emptied only after its contents were merged above. The loop below refills it with
        // whatever the current type still rejects.
        nonMandatoryResourcesThatAreNotCurrentlyAllowed.clear();

        // The allowed list must be chosen before the loop, which filters against it.
        if (bareMetal) {
            nonMandatoryTypes = nonMandatoryTypesBareMetal;
        } else {
            nonMandatoryTypes = nonMandatoryTypesApplication;
        }

        // if at least one non-mandatory resource was loaded from the list of resources,
        // then no extra instance of a non-mandatory resource type is added.
        boolean addNonMandatoryPanel = true;

        for (Resource resource : resources) {
            // Breaking out of this block skips addResource for a non-mandatory resource whose type
            // is not allowed. Mandatory resources always reach addResource.
            addPanel: {
                if (!resource.getType().isMandatory()) {
                    boolean goodNonMandatoryType = false;
                        for (ResourceType currentNonMandatoryType : nonMandatoryTypes) {
                            if (currentNonMandatoryType.equals(resource.getType())) {
                                goodNonMandatoryType = true;
                            }
                        }

                        if (goodNonMandatoryType) {
                            addNonMandatoryPanel = false;
                        } else {
                            // not added here so can be added to the launch configuration
                            // if the project type changes to something different for the
                            // non-mandatory resource type to be allowed.
                            nonMandatoryResourcesThatAreNotCurrentlyAllowed.add(resource);
                            break addPanel;
                        }

                    }

                addResource(resource);
            }
        }

        // When no allowed non-mandatory resource was loaded, one empty row is added so there is a
        // field to fill.
        if ((addNonMandatoryPanel) && (nonMandatoryTypes.length> 0)) {
            if (initialResourceType == null) {
                addImageWidget(nonMandatoryTypes[0]);
            } else {
                addImageWidget(initialResourceType);
            }
        }
    }

    public static String hasWarning(String prefix, ILaunchConfiguration config) throws CoreException {

        String warningMsg = null;
        List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, config);
        // The loop keeps overwriting warningMsg, so the last warning found is returned, or null if
        // there is none.
        for (Resource resource : resources) {
            String msg = resource.hasWarning();
            if(msg != null) {
                // TODO - only finds one warning message;
                warningMsg = msg;
            }
        }
        return warningMsg;
    }

    public Listener getScrollListener() {
        return scrollListener;
    }

}
