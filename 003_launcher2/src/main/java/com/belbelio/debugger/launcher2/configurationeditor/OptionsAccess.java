/*
 * Turns a tree of debug configuration options into a flat, indented list of StorageOption entries
 * for display, taking each value from an options store or else from the option's default. The
 * options come from a configuration file, a live IConfiguration or a supplied Options list, and
 * the file-based constructors create the backing file if it is absent. loadOptions reads a file
 * into the store and rebuilds the list, and saveOptions writes the store out. setOptionData writes
 * values to the store, and after registerConfiguration it also pushes them to the live
 * configuration, logging non-dynamic options whose current value differs.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.ConnectionManager;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.debug.dtsl.configurations.options.IRadioEnumOption;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.configurations.options.OptionsStore;
import com.belbelio.debug.dtsl.configurations.options.RadioEnumOption;
import com.belbelio.debug.dtsl.configurations.options.TabSet;
import com.belbelio.debugger.launcher2.LauncherPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OptionsAccess implements IOptionAccess, IOptionStorage
{
	private OptionsStore      optionStore;
	/**
	 * Flat pre-order list of displayed options. reconcileOptionList clears and refills this same
	 * list object, so a list returned earlier by getDisplayOptions changes when loadOptions runs.
	 */
	private List<StorageOption> loadedOptions = new LinkedList<StorageOption>();
	private Options           options;
	private File              storeFile;
	/**
	 * Null until registerConfiguration is called. While it is null, setOptionData only updates the
	 * store and warnAboutUnsetValues does nothing.
	 */
	private IConfiguration    configuration;	

	/**
	 * storeFile stays null here and the store has no file, so a file is only bound by a later
	 * loadOptions or saveOptions.
	 */
	public OptionsAccess(Options optionsList)
	{
		options = optionsList;
		optionStore = new OptionsStore();
		
	}
	
	public OptionsAccess(File configFile) throws DTSLException, FileNotFoundException, IOException
	{
		options = ConnectionManager.getConfigurationOptions(configFile.getAbsolutePath(), configFile.getName());
		storeFile = configFile;
		// An empty file is created so that OptionsStore has a file to read. A failed creation is
		// reported as FileNotFoundException.
		if (!this.storeFile.exists())
		{
			if (!this.storeFile.createNewFile())
			{
				throw new FileNotFoundException("Unable to create " + this.storeFile.getAbsolutePath());
			}
		}
		optionStore = new OptionsStore(storeFile);		
	}

	
	public OptionsAccess(IConfiguration dtsl) throws FileNotFoundException, IOException
	{
		dtsl.getConfigurationKey();
		// The path is the configuration key followed directly by the name, with no separator, and
		// is relative. For example, key "k1" and name "cfg" give the file "k1cfg".
		storeFile = new File(getNameForDTSLConfig(dtsl));
		if (!storeFile.exists())
		{
			if (!storeFile.createNewFile())
			{
				throw new FileNotFoundException("Unable to create " + storeFile.getAbsolutePath());
			}			
		}
		options = dtsl.getOptions();
		optionStore = new OptionsStore(storeFile);		
	}

	private String getNameForDTSLConfig(IConfiguration dtsl)
	{
		StringBuilder name = new StringBuilder();
		name.append(dtsl.getConfigurationKey());
		name.append(dtsl.getName());
		return name.toString();
	}

	public void saveOptions(String file) throws IOException
	{
		storeFile = new File(file);
		optionStore.store(storeFile);
	}

	public List<IOption> getOptions()
	{
		return options.getOptions();
	}

	/**
	 * An empty list is replaced by a freshly built default list. If there are no options at all,
	 * defaults are rebuilt on every call.
	 */
	public List<StorageOption> getDisplayOptions()
	{
		if (loadedOptions == null || loadedOptions.isEmpty())
		{
			loadedOptions = generateDefaultOptions();
		}
		return loadedOptions;
	}

	public void loadOptions(String file) throws FileNotFoundException, IOException
	{
		storeFile = new File(file);
		optionStore.load(storeFile);
		Map<String, String> storedValues = optionStore.getOptionValues();
		loadedOptions = reconcileOptionList(storedValues);
	}

	private List<StorageOption> reconcileOptionList(Map<String, String> storedValues)
	{
		loadedOptions.clear();
		for (IOption option : options.getOptions())
		{
			loadedOptions.addAll(reconcileOption(option, storedValues, 0));
		}

		return loadedOptions;
	}

	/**
	 * Pre-order walk: the option itself, then its child options, then any radio sub-options, both
	 * at indent + 1. The value is looked up by getPath in the stored values, falling back to the
	 * default. Because containsKey is used, a key stored with a null value yields null. For
	 * example, a top-level option with two children gives entries at indents 0, 1 and 1.
	 */
	private List<StorageOption> reconcileOption(IOption option, Map<String, String> storedValues, int indent)
	{
		List<StorageOption> list = new LinkedList<StorageOption>();
		String value = null;
		String longName = option.getPath();
		if (storedValues.containsKey(longName))
		{
			value = storedValues.get(longName);
		} else
		{
			value = option.getDefaultValue();
		}
		list.add(new StorageOption(option, value, indent));

		List<IOption> children = option.getChildOptions();
		if (children != null)
		{
			for (IOption child : children)
			{
				list.addAll(reconcileOption(child, storedValues, indent + 1));
			}
		}

		List<IOption> subOption = getSubOptionsList(option);
		for (IOption child : subOption)
		{
			list.addAll(reconcileOption(child, storedValues, indent + 1));
		}

		return list;
	}

	public List<StorageOption> generateDefaultOptions()
	{
		LinkedList<StorageOption> list = new LinkedList<StorageOption>();
		list.addAll(addDefaultOptions(options.getOptions(), 0));
		return list;
	}


	/**
	 * Same traversal and indenting as reconcileOption, but every value is the option's default.
	 */
	private static List<StorageOption> addDefaultOptions(List<IOption> opts, int indent)
	{
		LinkedList<StorageOption> list = new LinkedList<StorageOption>();
		for (IOption option : opts)
		{
			List<IOption> children = null;
			String value = option.getDefaultValue();
			list.add(new StorageOption(option, value, indent));

			children = option.getChildOptions();
			if (children != null)
			{
				list.addAll(addDefaultOptions(children, indent + 1));
			}

			List<IOption> subOptions = getSubOptionsList(option);
			list.addAll(addDefaultOptions(subOptions, indent + 1));
		}
		return list;
	}

	/**
	 * Gathers the option attached to each value of a RadioEnumOption, skipping values that have
	 * none. Any other option type gives an empty list. On DTSLException, whatever was gathered
	 * before the failure is returned.
	 */
	private static List<IOption> getSubOptionsList(IOption option)
	{
		List<IOption> children = new ArrayList<IOption>();
		try
		{
			if (option instanceof RadioEnumOption)
			{
				List<IRadioEnumOption.IValueWithOption> values = ((RadioEnumOption)option).getSubValues();
				for(IRadioEnumOption.IValueWithOption val : values)
				{
					IOption subOption = val.getOption();
					if (subOption != null)
					{
						children.add(subOption);
					}
				}
				return children;
			}		
		}
		catch (DTSLException e)
		{}
		return children;
	}

	public Map<String, String> getOptionData()
	{
		return optionStore.getOptionValues();		
	}
	
	
	public void setOptionData(Map<String, String> data) throws DTSLException
	{
		// Runs before the new values are applied, so the configuration still reports its old
		// values for comparison.
		warnAboutUnsetValues(data);
		optionStore.setOptionValues(data);
		if(configuration != null)
		{
			configuration.setOptionValues(data);
		}
	}

	public void setOptionData(String key, String value) throws DTSLException
	{
		optionStore.setOptionValue(key, value);
		if(configuration != null)
		{
			configuration.setOptionValue(key, value);
		}
	}
	
	/**
	 * Only keys that resolve to a non-dynamic option are checked. A message with the key and old
	 * value is logged when the configuration already holds a different non-null value. Unknown
	 * keys and keys absent from the configuration are skipped.
	 */
	private void warnAboutUnsetValues(Map<String, String> newValues)
	{
		if(configuration != null)
		{
			Map<String, String> oldValues = configuration.getOptionValues();
			
			for(Map.Entry<String, String> newValue : newValues.entrySet())
			{
				IOption staticOption = options.getOption(newValue.getKey());
				if(staticOption != null && !staticOption.isDynamic()) {
					String oldValue = oldValues.get(newValue.getKey());
					if((oldValue != null) && !oldValue.equals(newValue.getValue()))
					{
						LauncherPlugin.info(MessageFormat.format(ConfigEditor.M_VALUE_IGNORED, newValue.getKey(), oldValue));
					}
				}
			}
		}
	}
	
	/**
	 * Only top-level options are inspected, so a TabSet nested under another option is not found.
	 */
	public boolean hasTabs()
	{
		for(IOption option : options.getOptions())
		{
			if (option instanceof TabSet)
			{
				return true;
			}
		}
		return false;
	}

	public void registerConfiguration(IConfiguration dtslConfig)
	{
		configuration = dtslConfig;
	}
}
