/*
 * Shows an enum option as a read-only drop-down whose entries are the option's value display
 * names, preselecting the entry for the stored value. Selecting an entry only marks the view
 * dirty. The chosen entry is reported as an index through getSelection, which the parent class
 * works with.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.EnumOption;
import com.belbelio.debug.dtsl.configurations.options.IEnumOption;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class EnumOptionView extends AbstractEnumView
{
	/**
	 * Field initializers run after the super constructor returns, so valueGroup must already be
	 * set up by the parent constructor for this combo to be parented.
	 */
	private Combo combo = new Combo(valueGroup, SWT.READ_ONLY);

	protected EnumOptionView(Composite parent, StorageOption option)
	{
		super(parent, option);
		// If the option is not an EnumOption the combo stays empty with no selection, but it still
		// gets the tooltip, the layout and the dirty listener.
		if (option.getOption() instanceof EnumOption)
		{
			EnumOption enums = (EnumOption) option.getOption();
			List<String> items = new ArrayList<String>();
			values = enums.getValues();
			// Names are added in the same order as the values list, so combo index i matches
			// element i of values.
			for (IEnumOption.IValue item: values)
			{
				items.add(item.getDisplayName());
			}
			String[] names = new String[enums.getValues().size()];
			combo.setItems(items.toArray(names));
			combo.select(storageToIndex(option.getStorageValue()));
		}
		combo.setToolTipText(option.getOption().getDescription());
		combo.setLayoutData(fillLayout());
		control = combo;

		combo.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				makeDirty(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				makeDirty(true);
			}
		});
	}

	@Override
	int getSelection()
	{
		// SWT returns -1 when no entry is selected, for example when the option was not an
		// EnumOption.
		return combo.getSelectionIndex();
	}
}
