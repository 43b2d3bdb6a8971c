/*
 * Collects search items keyed by their key and doubles as a JFace label provider that shows each
 * item's name. Its listener, disposal and image methods do nothing.
 */
package com.belbelio.debugger.model;

import java.util.HashMap;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class SearchItemList implements ILabelProvider {
	private HashMap<String, SearchItem> mMap = new HashMap<String, SearchItem>();
	
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		// Anything that is not a SearchItem has no label.
		if (element instanceof SearchItem) {
			SearchItem si = (SearchItem) element;
			return si.getName();
		}
		
		return null;
	}

	public Object[] toArray() {
		// Array order follows the HashMap, not the order of insertion.
		return mMap.values().toArray();
	}

	public void add(String name, String key) {
		// Adding a key that is already present replaces the earlier item, so the last name given
		// for that key wins.
		mMap.put(key, new SearchItem(name, key));
	}

}
