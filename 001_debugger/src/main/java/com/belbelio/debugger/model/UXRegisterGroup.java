/*
 * Wraps either a register group or a bare keyed name, giving it a canonical path of "$"-prefixed
 * segments joined by "::". A root group may take a key as its first segment, and a child group
 * appends its name to its parent's path. For example, key "core" with groups "GPR" and then
 * "FLAGS" gives "$core::$GPR::$FLAGS". A group without its own key inherits the key of the nearest
 * ancestor that has one.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.service.registers.RegisterGroup;

import java.util.ArrayList;
import java.util.List;

public class UXRegisterGroup {

	public static final String	NAME_SEPARATOR	= "::";
	
	private RegisterGroup mRegisterGroup;
	private UXRegisterGroup mParentRegisterGroup;
	private String mCanonicalName;
	private String mKey;

	/**
	 * Leaves the register group null, so isValidGroup returns false and the name and description
	 * are derived from the canonical name alone.
	 */
	public UXRegisterGroup(String key, String name)
	{
		mKey = key;
		mCanonicalName = name;
		return;
	}
	
	public UXRegisterGroup(RegisterGroup group, UXRegisterGroup parent)
	{
		mRegisterGroup = group;
		mParentRegisterGroup = parent;
		
		// The parent must be non-null, since its canonical path becomes this group's prefix.
		mCanonicalName = parent.getCannonicalName() + NAME_SEPARATOR + "$" + group.getName();
		
		return;
	}
	
	public UXRegisterGroup(RegisterGroup group, String key)
	{
		mRegisterGroup = group;
		
		// A null or empty key gives a single segment such as "$GPR" and leaves the key unset, so
		// getKey returns null.
		if ( (key == null) || key.isEmpty()){
			mCanonicalName = "$" + group.getName();
		} else {
			mCanonicalName = "$" + key + NAME_SEPARATOR + "$" + group.getName();
			mKey = key;
		}
	}
	
	public boolean isValidGroup () {
		if (mRegisterGroup != null) {
			return true;
		}
	
		return false;
	}
	
	public static List<UXRegisterGroup> makeGroups(List<RegisterGroup> list, UXRegisterGroup parentGroup)
	{
		List<UXRegisterGroup> result = new ArrayList<UXRegisterGroup>();
		
		for (RegisterGroup g : list)
		{
			result.add(new UXRegisterGroup(g,parentGroup));
		}
		return result;
	}

	public static List<UXRegisterGroup> makeRootGroups(List<RegisterGroup> list, String name)
	{
		List<UXRegisterGroup> result = new ArrayList<UXRegisterGroup>();
		
		for (RegisterGroup g : list)
		{
			result.add(new UXRegisterGroup(g,name));
		}
		return result;
	}
	
	public String getKey () {
		if ( (mKey == null) && (mParentRegisterGroup != null)) {
			return mParentRegisterGroup.getKey();
		} else {
			return mKey;
		}
	}
	
	public RegisterGroup getRegisterGroup() {
		return mRegisterGroup;
	}
	
	public String getName()
	{ 
		if (mRegisterGroup != null) {
			return mRegisterGroup.getName();
		}
		
		// Reached only when there is no register group: it takes the text after the last "::" and
		// strips every leading "$", so "$core::$$GPR" gives "GPR".
		int idx = mCanonicalName.lastIndexOf(NAME_SEPARATOR);
		
		String canonicalName = mCanonicalName;
		
		if (idx >= 0) {
			canonicalName = canonicalName.substring(idx + NAME_SEPARATOR.length());
		}
		
		while(canonicalName.startsWith("$")){
			canonicalName = canonicalName.substring(1);
		}
		
		return canonicalName; 
	}
	
	public String getDescription()
	{ 
		if (mRegisterGroup != null) {
			return mRegisterGroup.getDescription();
		}
		
		return "";   
	}
	
	public String getCannonicalName ()
	{
		return mCanonicalName;
	}

	@Override
	public String toString ()
	{
		return getCannonicalName();
	}
}
