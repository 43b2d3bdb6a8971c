/*
 * Holds one search entry: a display name, a lookup key, and an optional category that the
 * two-argument constructor leaves null.
 */
package com.belbelio.debugger.model;

public class SearchItem {

	private final String mName;
	private final String mKey;
	private final String mCategory;

    public SearchItem(String name, String key) {
        this(name, key, null);
    }

	public SearchItem(String name, String key, String category) {
		mName = name;
		mKey = key;
		mCategory = category;
	}

	public String getName() {
		return mName;
	}

	public String getKey() {
		return mKey;
	}

	public String getCategory() {
	    return mCategory;
	}

	@Override
    public String toString() {
		// A missing category prints as "null", e.g. "null:R0:key=R0".
		return mCategory + ":" + mName + ":key=" + mKey; 
	}
}
