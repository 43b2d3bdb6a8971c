/*
 * Value object for one path plus two flags. Ordering, equality and hashing each use the same three
 * fields, so two entries with the same path but different flags stay distinct in sorted and hashed
 * collections.
 */
package com.belbelio.debugger.launcher2;

/**
 * A single image entry with its load and symbols flags.
 */
public class Image implements Comparable<Image> {
	public String path;
	public boolean load;
	public boolean symbols;
	
	@Override
	public int compareTo(Image another) {
		// The path decides first. Ties then sort false before true on load, then on symbols. For
		// example, ("a", load) sorts after ("a", no load) and before ("b", none).
		int r = path.compareTo(another.path);
		if (r != 0)
			return r;

		if (load != another.load)
			return load ? 1 : -1;

		if (symbols != another.symbols)
			return symbols ? 1 : -1;

		return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (load ? 1231 : 1237);
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + (symbols ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Image other = (Image) obj;
		if (load != other.load)
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (symbols != other.symbols)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Builds labels such as "load+symbols: app.elf" or "none: app.elf" from the two flags.
		String type = "";
		if (load && symbols) {
			type = "load+symbols";
		} else if (load) {
			type = "load";
		} else if (symbols) {
			type = "symbols";
		} else {
			type = "none";
		}

		return type + ": " + path;
	}
}
