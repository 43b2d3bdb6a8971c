package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IOption;

/**
 * Class defining a debug-configuration option. It includes the option from the DB
 * as well as the path used for storing the value.
 *
 */
public class StorageOption
{
	private String storageName;
	private String storageValue;
	private IOption option;
	private int indent = 0;
	

	
	/**
	 * leafOption must be non-null, since its path becomes the storage name. indent starts at 0, so
	 * it ends up equal to nestingLevel.
	 */
	public StorageOption(IOption leafOption, String value, int nestingLevel)
	{
		this.option = leafOption;
		indent+=nestingLevel;
		storageValue = value;
		storageName = leafOption.getPath();
	}

	public IOption getOption()
	{
		return option;
	}

	public String getStorageName()
	{
		return storageName;
	}

	public String getStorageValue()
	{
		return storageValue;
	}

	public int getIndentLevel()
	{
		return indent;
	}

	/**
	 * Only the value can change after construction. The name and the option stay fixed.
	 */
	public void updateStoragevalue(String value)
	{
		storageValue = value;
		
	}
	

	public String getDefaultValue()
	{
		return option.getDefaultValue();
	}
	
}
