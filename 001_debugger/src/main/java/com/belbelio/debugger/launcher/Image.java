/*
 * Describes one application image by its path and whether to load it and its symbols. Ordering,
 * equality and hashing all use these three fields, so images can be sorted or kept in sets.
 */
package com.belbelio.debugger.launcher;

/**
 * Class for holding information about application image
 */
public class Image implements Comparable<Image>
{
	/** Absolute path to the image file */
	public String path;
	/** Load this image to target */
	public boolean load;
	/** Load symbols of this image */
	public boolean symbols;

	/**
	 * Orders by path, then false before true for load, then for symbols, so it returns 0 exactly
	 * when all three fields match, as equals does.
	 */
	@Override
	public int compareTo(Image other)
	{
		int compareTo = path.compareTo(other.path);
		if (compareTo != 0)
		{
			return compareTo;
		}
		if (load != other.load)
		{
			return load ? 1 : -1;
		}
		if (symbols != other.symbols)
		{
			return symbols ? 1 : -1;
		}
		return 0;
	}

	@Override
	public int hashCode()
	{
		int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (load ? 1231 : 1237);
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + (symbols ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Image other = (Image) obj;
		if (load != other.load)
		{
			return false;
		}
		if (path == null)
		{
			if (other.path != null)
			{
				return false;
			}
		}
		else if (!path.equals(other.path))
		{
			return false;
		}
		if (symbols != other.symbols)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// For example, load true and symbols false gives "load: " followed by the path.
		String type = "";
		if (load && symbols)
		{
			type = "load+symbols";
		}
		else if (load)
		{
			type = "load";
		}
		else if (symbols)
		{
			type = "symbols";
		}
		else
		{
			type = "none";
		}
		return type + ": " + path;
	}
}
