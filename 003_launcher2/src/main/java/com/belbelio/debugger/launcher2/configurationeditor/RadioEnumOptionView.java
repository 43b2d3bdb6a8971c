/*
 * Builds a column of radio buttons, one per sub-value of a RadioEnumOption, inside its own
 * composite that spans two columns of the parent grid. A sub-value that carries a nested option
 * gets a child composite placed right after its button. getContainer hands out that composite by
 * nested option, and updateEnablement enables it only while its button is selected. The first
 * selection comes from the stored value, then the default, then the first button. Clicking a
 * button itself only marks the view dirty.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.debug.dtsl.configurations.options.IRadioEnumOption;
import com.belbelio.debug.dtsl.configurations.options.RadioEnumOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 *	Group box of radio buttons.
 */
public class RadioEnumOptionView extends AbstractEnumView
{

	/**
	 * Radio buttons in sub-value order; getSelection returns an index into this list.
	 */
	Vector<Button> buttons;
	/**
	 * Maps each nested option to the child composite made for it; getContainer reads it.
	 */
	Map<IOption, Composite> containers;
	/**
	 * Holds every button: each maps to its child composite, or to null when its sub-value has no
	 * nested option.
	 */
	Map<Button, Composite> linkedItems;

	public RadioEnumOptionView(Composite parent, StorageOption option, ErrorBlock errorBlock)
	{
		super(parent, option);
		
		Composite localGroup = new Composite(parent, SWT.NONE);
		m_errorBlock = errorBlock;

		GridData layoutData = new GridData();
		layoutData.grabExcessVerticalSpace = false;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalAlignment = SWT.BEGINNING;
		layoutData.horizontalAlignment = SWT.FILL;

		layoutData.horizontalSpan = 2;
		localGroup.setLayoutData(layoutData);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		localGroup.setLayout(gridLayout);

		localGroup.setToolTipText(option.getOption().getDescription());

		drawContents(option, localGroup);
		
		control = localGroup;

	}

	private void drawContents(StorageOption option, Composite localGroup)
	{

		buttons = new Vector<Button>();

		if (option.getOption() instanceof RadioEnumOption)
		{
			List<String> items = new ArrayList<String>();
			// Stays empty if getSubValues throws, so no buttons are made and the selection step
			// below is skipped.
			List<IRadioEnumOption.IValueWithOption> subValues = Collections.emptyList();
			try
			{
				if (option.getOption() instanceof RadioEnumOption)
				{
					RadioEnumOption radio = (RadioEnumOption) option.getOption();
					subValues = radio.getSubValues();
					values = radio.getValues();
				}
			} 
			catch (DTSLException e)
			{
			}

			containers = new HashMap<IOption, Composite>();
			linkedItems = new HashMap<Button, Composite>();
			
			
			for (IRadioEnumOption.IValueWithOption item : subValues)
			{
				items.add(item.getDisplayName());
				
				
				
				Button button = new Button(localGroup, SWT.RADIO);
				buttons.add(button);
				button.setText(item.getDisplayName());
				
				button.setToolTipText(option.getOption().getDescription());
				if (item.getOption() != null)
				{
					// Created straight after its button in the one-column group, so the nested
					// option's area sits directly beneath that button.
					Composite childComposite = childCompositeFactory(localGroup);
					containers.put(item.getOption(),childComposite);
					linkedItems.put(button, childComposite);
				}
				else
					linkedItems.put(button, null);
				
				button.addSelectionListener(new SelectionListener()
				{

					@Override
					public void widgetSelected(SelectionEvent e)
					{
						makeDirty(true);						
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e)
					{
						makeDirty(true);						
					}
					
				});
				
			}

			// The guard is needed because select calls buttons.get(index), which would fail on an
			// empty list.
			if (!buttons.isEmpty())
				select(option);
			

		}
	}
	
	private Composite childCompositeFactory(Composite localGroup)
	{
		Composite result = radioCompositeFactory(localGroup);
		
		// The spacer goes in first, ahead of anything else placed in this three-column composite.
		AbstractOptionView.drawSpacer(result, 8);
		
		return result;
		
	}

	static protected Composite radioCompositeFactory(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);

		group.setLayoutData(AbstractOptionView.applyStandardLayout());

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);

		return group;
	}

	private void select(StorageOption storageOption)
	{
		String value = storageOption.getStorageValue();
		
		// storageToIndex gives a negative index when the string matches no value. For example, if
		// neither the stored value nor the default matches, the index falls back to 0 and the
		// first button is selected.
		int index = storageToIndex(value);
		if (index < 0)
		{
			// use default value
			index = storageToIndex(storageOption.getDefaultValue());
			if (index < 0)
				index = 0;
		}
		
		Button b = buttons.get(index);
		b.setSelection(true);
		// Brings the child composites in line with the button that was just selected.
		updateEnablement();
	}

	void updateEnablement()
	{
		for(Map.Entry<Button,Composite> row: linkedItems.entrySet())
		{
			// Each child composite follows its own button: it is enabled while that button is
			// selected and disabled otherwise. Rows with a null composite are skipped.
			boolean enabled = row.getKey().getSelection();
			Composite c = row.getValue();
			if (c != null)
			{
				enableChildren(c, enabled);
				c.setEnabled(enabled);
			}
		}
	}

	@Override
	public Composite getContainer(StorageOption storageOption)
	{
		IOption option = storageOption.getOption();
		// Null when the option is not the nested option of any sub-value in this view.
		return containers.get(option);
	}


	/**
	 * Adds the listener to each button built by drawContents, so it only reaches buttons that
	 * exist at the time of the call; addSelectionListener below does the same.
	 */
	public void addSelectionListeners(SelectionListener listener) 
	{
		for (Button b : buttons)
		{
			b.addSelectionListener(listener);
		}
	}

	@Override
	int getSelection()
	{
		// Counts buttons in creation order and returns the position of the first selected one, or
		// -1 when none is selected or there are no buttons.
		int i = 0;
		for(Button b : buttons)
		{
			if (b.getSelection())
				return i;
			i++;
		}
		return -1;
	}

	@Override
	public void makeReadOnly()
	{
		super.makeReadOnly();
		
		// Disables each button and each child composite itself; the widgets inside those
		// composites are not touched here.
		for(Map.Entry<Button,Composite> row: linkedItems.entrySet())
		{
			row.getKey().setEnabled(false);
			Composite c = row.getValue();
			if (c != null)
				c.setEnabled(false);			
		}
	}

	public void addSelectionListener(SelectionListener listener)
	{
		for (Button b : buttons)
		{
			b.addSelectionListener(listener);
		}
	}

}
