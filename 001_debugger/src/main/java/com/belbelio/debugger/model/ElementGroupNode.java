/*
 * Tree node for a contiguous index range of an array-like parent's elements. It is labelled with
 * inclusive bounds, so start 10 with count 5 shows "[10...14]". Its key extends the parent's key.
 * It keeps a front count and a separate back count. updateStructure regroups using the back count,
 * and propagateToFront copies it into the front count and rebuilds the label and tooltip. The
 * element formatter is kept for later regrouping and pushed to the current front children.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.text.DataFormatter;

public class ElementGroupNode extends BaseNode {
	private int mStart;
	private int mCount;
	private int mBackCount;
	private BaseValue mParentValue;
	private int mGrouping;
	private DataFormatter mElementFormatter;

	public ElementGroupNode(ValueTree variableTree, BaseValue parent, int grouping, int start, int count, DataFormatter formatter) {
		super(variableTree, VTNode.NodeType.ELEMENT_GROUP,
				String.format("[%d...%d]", start, start + count - 1),
				String.format("%s.[%d...%d]", parent.getLongName(), start, start + count - 1),
				false, String.format("%s.[%d...%d]", parent.getKey(), start, start + count - 1));
		mExpandable = true;
		mParentValue = parent;
		mStart = start;
		mGrouping = grouping;
		mCount = count;
		// Both counts start equal. setBackCount can change the back one ahead of the next
		// propagation.
		mBackCount = count;
		mElementFormatter = formatter;
	}

	public int getStart() {
		return mStart;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setBackCount(int count) {
		mBackCount = count;
	}

	@Override
	public void updateStructure(IDebugService controller) {
		if (isExpanded()) {
			// The stored grouping is divided by 100 before use, so a grouping of 10000 passes 100.
			updateElementGroupings(controller, mGrouping / 100, mStart, mBackCount, mParentValue, mElementFormatter, false);
		}
	}

	@Override
	public void propagateToFront() {
		super.propagateToFront();
		// The name and tooltip must be rebuilt after this, since their upper bound depends on the
		// count.
		mCount = mBackCount;
		mName = String.format("[%d...%d]", mStart, mStart + mCount - 1);
		mToolTipText = String.format("%s[%d...%d]", mParentValue.getLongName(), mStart, mStart + mCount - 1);
	}

	public int getGrouping() {
		return mGrouping;
	}

	@Override
	public void setFormatter(DataFormatter formatter)
	{
		mElementFormatter = formatter;

		for (BaseNode node : mFrontChildren)
		{
			node.setFormatter(formatter);
		}
	}
}
