/*
 * Builds an SWT editor for the options supplied by an OptionsAccess. A scrolled composite holds a
 * two-column group, and each StorageOption is rendered as a widget chosen by its option type,
 * placed inside its parent option's widget when one exists. m_displayedOptions maps each widget to
 * its StorageOption and is the state shared by saving, dirty checks, enablement and tab sizing.
 * Load and save take a nice name resolved against the save directory; load and revert dispose the
 * group and rebuild every widget. Failures are shown in the error block rather than thrown.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.options.IBooleanOption;
import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.debug.dtsl.configurations.options.TabSet;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class OptionsView extends AbstractDirtyView implements IOptionsStorageCommandListener, IOptionLoadee, IDirtyListener
{
	private OptionsAccess                m_access;
	
	private Composite                          m_group;
	
	private Composite                          m_containingGroup;
	/**
	 * A HashMap, so iteration order is not rendering order. findView relies on a parent's entry
	 * being added before its children are rendered.
	 */
	private Map<IOptionView, StorageOption> m_displayedOptions        = new HashMap<IOptionView, StorageOption>();
	
	private Composite                m_parent;
	private ErrorBlock               m_errorBlock;
	private ValidatingText           m_file;
	private final File               saveDirectory;
	private ScrolledComposite sc;
	/**
	 * When false, every non-dynamic option is rendered read-only.
	 */
	private boolean allFieldsEditable;
	

	static final int MAX_TAB_HEIGHT = 100;

	public OptionsView(Composite parent, 
			OptionsAccess access, 
			ValidatingText fileText, 
			File saveDirectory, 
			TitleAreaDialog configEditor,
			boolean allFieldsEditable)
	{
		m_access = access;
		m_parent = parent;
		m_file = fileText;
		this.saveDirectory = saveDirectory;
		this.allFieldsEditable = allFieldsEditable;

		// Order matters: widgets take the error block, the option group lives inside
		// m_containingGroup, and rendering needs both to exist.
		displayErrorBlock(configEditor);
		createControlWithScrollbar();
		generateGroup();
		renderOptions(m_access.getDisplayOptions());
	}
	
	
	protected void createControlWithScrollbar()
	{
		sc = new ScrolledComposite(m_parent, SWT.V_SCROLL|SWT.H_SCROLL);
		
		
		m_containingGroup = new Composite(sc, SWT.NONE);

		sc.setContent(m_containingGroup);
		
		m_containingGroup.setLayoutData(new GridData(SWT.FILL, 16777224, true, false));
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		m_containingGroup.setLayout(gridLayout);


		
	    // Initial size uses MAX_TAB_HEIGHT as a height hint. renderOptions and
	    // resizeMasterScroller recompute it later.
	    m_containingGroup.setSize(m_containingGroup.computeSize(SWT.DEFAULT, MAX_TAB_HEIGHT));
		GridData gd = GridDataFactory.fillDefaults().grab(true, true).create();
		gd.widthHint = MAX_TAB_HEIGHT;
		gd.heightHint = MAX_TAB_HEIGHT;
		gd.minimumHeight = MAX_TAB_HEIGHT;
		sc.setLayoutData(gd);
		sc.moveBelow(sc);
		sc.setExpandVertical(false);
		sc.setExpandHorizontal(true);
	}
	
	private void displayErrorBlock(TitleAreaDialog dialog)
	{
		m_errorBlock = new ErrorBlock(dialog);
	}

	private void generateGroup()
	{
		boolean needsBorder = false;
		if(needsBorder)
		{
			m_group = new Composite(m_containingGroup, SWT.BORDER);
		}
		else
		{
			m_group = new Composite(m_containingGroup, SWT.NONE);
		}
		m_group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		// Two columns that are not forced to equal width.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		m_group.setLayout(gridLayout);
	}

	/**
	 * Builds a map from storage name to widget value and updates each StorageOption's stored
	 * value, so that hasUnsavedChanges compares against what is being saved. The StorageOptions
	 * are updated even if setOptionData then throws DTSLException.
	 */
	private void updateStoredDataFromView() throws DTSLException
	{
		Map<String,String> optionData = new HashMap<String, String>();
		for(Map.Entry<IOptionView, StorageOption> item : m_displayedOptions.entrySet())
		{
			optionData.put(item.getValue().getStorageName(), item.getKey().getValue());
			item.getValue().updateStoragevalue(item.getKey().getValue());
		}
		m_access.setOptionData(optionData);
	}

	/**
	 * Options are rendered in list order, and the access object's pre-order lists put parents
	 * before children. If tab pages exist, they size themselves and the scroller expands
	 * vertically; otherwise the content is sized to its preferred size and scrolls.
	 */
	private void renderOptions(List<StorageOption> options)
	{
		for (StorageOption option : options)
		{
			renderOption(option);
		}
		hideChildrenInDisabledGroups();
		if(!resizeTabs())
		{
			resizeMasterScroller();
			sc.setExpandVertical(false);
		}
		else
		{
			sc.setExpandVertical(true);
		}
		ScrollBar scrollbar = sc.getVerticalBar();
		if(scrollbar != null)
		{    
			// Each scroll-arrow step moves the view by 40 pixels.
			scrollbar.setIncrement(40);
		}
	}

	/**
	 * A boolean group that is not selected disables its children, and radio views recompute their
	 * own enablement. Read-only views are then marked read-only again. This also runs from the
	 * selection listeners on every toggle.
	 */
	private void hideChildrenInDisabledGroups()
	{
		for (Map.Entry<IOptionView, StorageOption> item : m_displayedOptions.entrySet())
		{
			IOptionView key = item.getKey();
			StorageOption value = item.getValue();
			if(key instanceof BooleanOptionGroupView)
			{
				if(item.getValue().getOption() instanceof IBooleanOption)
				{
					IBooleanOption op = (IBooleanOption)value.getOption();
					boolean groupIsSelected = op.valueOf(key.getValue());
					if (!groupIsSelected)
					{
						((BooleanOptionGroupView)key).enableChildren(key.getContainer(value), false);
					}					
				}
			}
			if(key instanceof RadioEnumOptionView)
			{
				((RadioEnumOptionView)key).updateEnablement();
			}				
		}
		hideReadOnlyOptions();
	}

	private void hideReadOnlyOptions()
	{
		for (Map.Entry<IOptionView, StorageOption> item : m_displayedOptions.entrySet())
		{
			IOptionView key = item.getKey();
			if(key.isReadOnly())
			{
				key.makeReadOnly();				
			}
		}
	}

	public void resizeMasterScroller()
	{
		m_containingGroup.setSize(m_containingGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	protected boolean resizeTabs()
	{
		boolean hasTabs = false;
		for (IOptionView displayed : m_displayedOptions.keySet())
		{
			if(displayed instanceof InfoTabGroupView)
			{
				((InfoTabGroupView)displayed).resizeTabContents();
				hasTabs = true;
			}
		}
		return hasTabs;
	}

	/**
	 * When the parent option's widget is found, the child goes into that widget's container. A
	 * group box is used unless the parent is a TabSet page. If the parent has no widget, the child
	 * falls back to the top-level group.
	 */
	private void renderOption(StorageOption option)
	{
		Composite group = m_group;
		boolean needsGroupBox = true;
		if (option.getOption().getParentOption() != null)
		{
			IOptionView parentView = findView(option.getOption().getParentOption());
			if (parentView != null)
			{
				group = parentView.getContainer(option);
				needsGroupBox = !isPage(option.getOption().getParentOption());
			}
		}

		IOptionView item;
		switch (option.getOption().getType())
		{
			case BOOLEAN:
				// A boolean option with children becomes a group whose toggling re-runs the
				// enablement pass.
				if (option.getOption().getChildOptions().size() > 0)
				{
					item = new BooleanOptionGroupView(group, option, m_errorBlock);
					((BooleanOptionGroupView)item).addSelectionListener(new SelectionListener()
					{
						public void widgetSelected(SelectionEvent e)
						{
							hideChildrenInDisabledGroups();
						}

						public void widgetDefaultSelected(SelectionEvent e)
						{
							widgetSelected(e);
						}
					});

				} else
				{
					item = new BooleanOptionView(group, option);
				}
				break;
			case INTEGER:
				item = new IntegerOptionView(group, option, m_errorBlock);
				break;
			case ENUM:
				item = new EnumOptionView(group, option);
				break;
			case DISPLAY:
				// A TabSet display option becomes a tab group. Other display options become a
				// group if they have children, or a plain info view if not.
				if (isPage(option.getOption()))
				{
					item = new InfoTabGroupView(group, option);
				} else
				{
					if (option.getOption().getChildOptions().size() > 0)
					{
						item = new InfoOptionGroupView(group, option, needsGroupBox);
					} else
					{
						item = new InfoOptionView(group, option);
					}
				}
				break;
			case RADIO:
				item = new RadioEnumOptionView(group, option, m_errorBlock);
				((RadioEnumOptionView)item).addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						hideChildrenInDisabledGroups();
					}
					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});
				break;
			case STRING:
			// STRING and any type not listed here are shown as a text field.
			default:
				item = new TextOptionView(group, option);
				break;
		}
		if(!allFieldsEditable)
		{
			if(!option.getOption().isDynamic())
			{
				item.makeReadOnly();
			}
		}
		item.registerDirtyListener(this);
		// The widget is added to the map only after it is built, so findView for its own children
		// can locate it.
		m_displayedOptions.put(item, option);
	}

	private static boolean isPage(IOption option)
	{
		return option instanceof TabSet;
		
	}

	/**
	 * Linear scan comparing by identity. Because it runs once per child, rendering n options costs
	 * up to n² comparisons.
	 */
	private IOptionView findView(IOption option)
	{
		Set<Map.Entry<IOptionView, StorageOption>> display = m_displayedOptions.entrySet();
		for (Map.Entry<IOptionView, StorageOption> entry : display)
		{
			if (entry.getValue().getOption() == option)
			{
				return entry.getKey();
			}
		}
		return null;
	}

	public boolean okToQuit()
	{
		return !hasUnsavedChanges();
	}

	private boolean hasUnsavedChanges()
	{
		Iterator<Map.Entry<IOptionView, StorageOption>> iterator = m_displayedOptions.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<IOptionView, StorageOption> entry = iterator.next();
			String value = entry.getValue().getStorageValue();
			// A null stored value counts as unchanged. For example, a stored "1" with widget value
			// "2" returns true.
			if (value == null || value.equals(entry.getKey().getValue()))
			{
				continue;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	private void clearOptions()
	{
		// Disposing m_group also disposes every option widget inside it, so generateGroup must run
		// before rendering again.
		m_displayedOptions.clear();
		m_group.dispose();
	}

	public void load(String niceName)
	{
		String file = SaveLocation.saveFilePath(saveDirectory, niceName);
		try
		{
			// The file is read first; the widgets are rebuilt only if reading succeeds. On failure
			// the old widgets stay and an error is shown. In both cases the view is marked clean
			// and made visible again.
			m_access.loadOptions(file);
			m_parent.setVisible(false);
			clearOptions();
			generateGroup();
			renderOptions(m_access.getDisplayOptions());
			m_group.pack();
			m_errorBlock.clearAll();
		} catch (FileNotFoundException e)
		{
			m_errorBlock.setMessage(m_file, MessageFormat.format(ConfigEditor.M_FILE_NOT_FOUND, file));
		} catch (IOException exception)
		{
			m_errorBlock.setMessage(m_file, MessageFormat.format(ConfigEditor.M_LOAD_FILE_FAILED, file,
					exception.getMessage()));
		}
		makeDirty(false);
		resizeMasterScroller();
		m_parent.setVisible(true);
		
	}

	/**
	 * Does nothing if the directory exists. mkdirs also creates missing parent directories.
	 */
	public static void ensureDirExists(File dir) throws IOException
	{
		if (!dir.exists())
			if (!dir.mkdirs())
				throw new IOException(MessageFormat.format(ConfigEditor.M_CANT_MAKE_DIR, dir));
	}

	public boolean save(String saveFileNiceName)
	{
		String file = SaveLocation.saveFilePath(saveDirectory, saveFileNiceName);
		try
		{
			// Directory first, then the widget values are pushed (this can throw DTSLException),
			// then the file is written. The view is marked clean only when all three succeed; any
			// caught error returns false.
			ensureDirExists(saveDirectory);
			updateStoredDataFromView();
			m_access.saveOptions(file);
			makeDirty(false);
			return true;
		} catch (FileNotFoundException e)
		{
			m_errorBlock.setMessage(m_file, MessageFormat.format(ConfigEditor.M_FILE_NOT_FOUND, file));
		} catch (IOException exception)
		{
			m_errorBlock.setMessage(m_file, MessageFormat.format(ConfigEditor.M_SAVE_FILE_FAILED, file,
					exception.getMessage()));
		} catch (DTSLException exception)
		{
			// This message uses only the file name, whereas the IOException branches show the full
			// path.
			m_errorBlock.setMessage(m_file, MessageFormat.format(ConfigEditor.M_SAVE_FILE_FAILED, (new File(file)).getName(),
					exception.getMessage()));
		}
		return false;
	}

	public void deleteFile(String niceName)
	{

		String file = SaveLocation.saveFilePath(saveDirectory, niceName);
		File realFile = new File(file);
		try
		{
			realFile.delete();
		} catch (SecurityException e)
		{
		}

	}

	public void addErrorListener(IValidationListener listener)
	{
		m_errorBlock.addValidListener(listener);
	}

	/**
	 * Rebuilds the widgets from defaults without touching the store. Nothing is persisted until
	 * save, and the dirty state is not changed here.
	 */
	public void revertToDefaults()
	{
		clearOptions();
		generateGroup();
		renderOptions(m_access.generateDefaultOptions());
		resizeMasterScroller();
	}

	public void setFallbackSaveName(String fileName)
	{
	}

	/**
	 * Re-reads the named file from disk through the full load path.
	 */
	public void reload(String fileNiceName)
	{
		load(fileNiceName);
		
	}	
}
