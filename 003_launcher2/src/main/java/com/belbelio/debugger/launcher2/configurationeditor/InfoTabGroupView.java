/*
 * Builds a tab folder with one tab per child option of the given option, in the order
 * getChildOptions returns them. Each tab holds a vertically scrolling composite, and the inner
 * content composite is stored in a map keyed by the child IOption. getContainer looks that map up,
 * so child option views can be created inside the right tab. The view holds no value of its own:
 * getValue is empty and read-only has no effect. The inner containers do not stretch vertically,
 * so resizeTabContents has to size their content once children are added.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class InfoTabGroupView extends AbstractDirtyView implements IOptionView
{
	private CTabFolder container;
	private Map<IOption, Composite> tabs;
	
	public InfoTabGroupView(Composite parent, StorageOption option)
	{
		tabs= new HashMap<IOption, Composite>();
		
		this.container = new CTabFolder(parent, SWT.BORDER|SWT.FLAT);
		
		final ColorRegistry reg = JFaceResources.getColorRegistry();
		Color c1 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");
		Color c2 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
		// Paints the selected tab with a vertical gradient from c1 to c2 over 100 percent of its
		// height.
		container.setSelectionBackground(new Color[]{c1, c2}, new int[] {100},true);
		container.setSelectionForeground(reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"));
		
		container.setSimple(false);
		container.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false,2,-1));
		GridLayout gridLayout = new GridLayout(2,false);
	    gridLayout.marginHeight = 5;
	    gridLayout.marginWidth = 5;
	    container.setLayout(gridLayout);
	    
	    CTabItem firstItem = null;
	    final GridData gd = GridDataFactory.fillDefaults().grab(true, false).create();
	    gd.heightHint = 100;
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    // Replaces the GridData set a few lines up, so the folder grabs space in both directions
	    // with a 100-pixel height hint.
	    container.setLayoutData(gd);
	    
	    for (IOption childTab : option.getOption().getChildOptions()) 
	    {
	        CTabItem item = new CTabItem(container, SWT.NONE);
            item.setText(childTab.getDisplayName());
            
            // first tab 
            if (firstItem == null) {
                // Keeps the first created tab so it can be shown and selected once all tabs exist.
                firstItem = item;
            }

            Composite innerGroup = createInnerContainer(item);

            // Keyed by the child IOption, so two equal child options would leave only the later
            // tab reachable through getContainer.
            tabs.put(childTab, innerGroup);
            innerGroup.setToolTipText(childTab.getDescription());
            innerGroup.setBackground(Colors.getSystemWidgetBackground());           
	    }
	    
	    container.showItem(firstItem);
	    container.setSelection(firstItem);
        container.setToolTipText(option.getOption().getDescription());
	}
	
	/**
	 * The content composite's layout is set twice and the second, a single column with zero
	 * margins, is the one kept. Vertical expansion is turned on and then off, so the content keeps
	 * its own height and the scroll bar can appear.
	 */
	protected Composite createInnerContainer(CTabItem item)
	{
        final ScrolledComposite sc = new ScrolledComposite(container,SWT.V_SCROLL);
	    final Composite child = new Composite(sc, SWT.NONE);
	    child.setLayout(new GridLayout(2,false));
	    sc.setContent(child);
	   
	    child.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
	    GridLayout gridLayout = new GridLayout(1,true);
	    gridLayout.marginHeight = 0;
	    gridLayout.marginWidth = 0;
	    child.setLayout(gridLayout);
	    
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);

	    final GridData gd = GridDataFactory.fillDefaults().grab(true, true).create();
	    sc.setLayoutData(gd);

	    sc.moveBelow(sc);
	    
	    sc.setExpandVertical(false);
	    sc.setExpandHorizontal(true);
	    
	    item.setControl(sc);

	    return child;
	}

	@Override
	public Composite getContainer(StorageOption option) 
	{
		// Returns null for any option that is not a direct child tab of this group.
		return tabs.get(option.getOption());
	}

	public void resizeTabContents() {
	    for (Composite tab: tabs.values()) {
	        // Passing -1 (SWT.DEFAULT) for both hints gives each content composite its preferred
	        // size. This is needed because the scrolled composite does not expand it vertically.
	        tab.setSize(tab.computeSize(-1, -1));
	    }
	}
	
	@Override
	public String getValue() 
	{
		return "";
	}

	@Override
	public void makeReadOnly() {
	    
	}

	@Override
	public boolean isReadOnly() {
	    return false;
	}

}
