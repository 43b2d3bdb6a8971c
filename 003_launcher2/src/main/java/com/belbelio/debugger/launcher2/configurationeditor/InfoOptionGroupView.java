package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The Information Option container. A Composite, or a Group titled with the name of 
 * the information item. Needed because there has to be a GroupView for every StorageOption.
 */
public class InfoOptionGroupView extends AbstractDirtyView implements IOptionView
{
	/**
	 * Either a titled Group or a plain Composite, decided by drawGroupBox.
	 */
	private Composite container;
	/**
	 * Only recorded and reported back, with no effect on the widgets.
	 */
	private boolean ro = false;
	
	public InfoOptionGroupView(Composite parent, StorageOption option, boolean drawGroupBox)
	{
		if (drawGroupBox)
		{
			Group group = new Group(parent,SWT.NONE);
			group.setText(option.getOption().getDisplayName());
			this.container = group;
		}
		else
		{
			container = new Composite(parent,SWT.NONE);
		}
		// Spans both columns of the parent's two-column grid.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2,-1));
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		container.setLayout(gridLayout);
		container.setToolTipText(option.getOption().getDescription());
		container.setBackground(Colors.getSystemWidgetBackground());
	}
	
	@Override
	public Composite getContainer(StorageOption option) 
	{
		// The same container is returned whichever child option asks.
		return container;
	}

	@Override
	public String getValue() 
	{
		// Informational options carry no value to save.
		return ""; // no value
	}

	@Override
	public void makeReadOnly() 
	{
	    ro = true;
	}

	@Override
	public boolean isReadOnly() 
	{
	    return ro;
	}

}
