package com.belbelio.debugger.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class CombinedSearchItemList implements ILabelProvider {

	private HashMap<String,List<SearchItem>> mMap = new HashMap<String,List<SearchItem>>();
	private HashMap<String, Boolean> mCategories = new HashMap<String, Boolean>();
	private HashMap<String, String> mTooltips = new HashMap<String, String>();
	
	public CombinedSearchItemList() {}
	
	public void setCategory(String category, String tooltip, boolean toggle) {
		mCategories.put(category, toggle);
		mTooltips.put(category, tooltip);
	}
	
	public boolean isSelectedCategory (String category) {
		// Categories that were never registered count as not selected.
		Boolean defaultCategory = mCategories.get(category);
		if (defaultCategory != null) {
			return defaultCategory;
		} else {
			return false;
		}
	}
		
	public Collection<String> listAllCategories () {
		// This is the live key set, so it changes with later add or setCategory calls.
		return mCategories.keySet();
	}
	
	public String getTooltipForCategory(String category) {
		return mTooltips.get(category);
	}
	
	@Override
	public void addListener(ILabelProviderListener listener) {
		//  do nothing
		
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// do nothing
		
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		// Unknown names give "[no data]" and single items give the plain name. Several items add a
		// count, for example "main (x3)".
		if (element instanceof String) {
			List<SearchItem> list = mMap.get(element);
			if (list == null) {
				return "[no data]";
			} 
			else if (list.size() < 2) {
				return (String)element;	
			}
			return (String)element + " (x" + list.size() + ")";
		}
		return null;
	}

	/**
     * Summary: returns the keys of the combined search item map, one entry
     * for each of its items that is in a selected category.
     * 
     * @return array of the matching keys in this.mMap.
     */
    public Object[] toArray() {
    	
     	// A key is added once for each of its items in a selected category, so a name with two
     	// such items appears twice. Order follows HashMap iteration and is unspecified.
     	ArrayList<String> displayed = new ArrayList<String>();
    	
    	for (Map.Entry<String, List<SearchItem>> entry : this.mMap.entrySet()) {
    		for (SearchItem curSearchItem : entry.getValue()) {
    			if (isSelectedCategory(curSearchItem.getCategory())) {
    				displayed.add(entry.getKey());
    			}
    		}
    		
    	}
    	
    	return displayed.toArray(new String[displayed.size()]);
    	
    }	
   
	public void add(String mainName, String detailName, String category) {
		/*
		 * Does the mMap already contain the main name we're trying to add? 
		 * If so, get this list and add to it. Otherwise, create a new list.
		 */
		List<SearchItem> itemList = mMap.get(mainName);
		// Repeated main names add to the same list.
		if (itemList == null) {
			itemList = new ArrayList<SearchItem>();
		} 
		itemList.add(new SearchItem(mainName, detailName, category));
		mMap.put(mainName, itemList);
		// New categories start unselected. An existing toggle is left as it is.
		if (mCategories.get(category) == null) {
			mCategories.put(category, false);
		}
	}

	public List<SearchItem> listCombinedSearchItemsForText(String text) {
		// Returns null for text that was never added.
		return mMap.get(text);
	}

}
