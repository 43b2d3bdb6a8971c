package com.belbelio.debugger.trace;

import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/*
 * Bucket types for single-instruction buckets, each with its display color
 */
public enum SingleBucketType
{
	/**
	 * TraceFunctionBuckets stores ordinal(), so reordering these constants changes the stored
	 * values. NONE is 0, the value an unset bucket reads as.
	 */
	NONE(new RGB(0, 0, 0)),
	OTHER(new RGB(204, 224,204)),
	BRANCH(new RGB(255, 185, 85)),
	MEMORY(new RGB(214, 82, 47));
	
	private Color mColor;
	
	/**
	 * Each color is created once, when the enum is loaded.
	 */
	SingleBucketType(RGB rgb) { mColor = Colors.COLORS.create(rgb); }
	
	public Color getColor() { return mColor; }
}
