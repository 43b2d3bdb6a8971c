/*
 * Wraps one debug symbol as a leaf row of an outline node panel and pairs it with a connection
 * controller. The constructor needs both to be non-null. The name getters all read from the
 * symbol. Per-column cell data here is fixed: numbers are zero, text and images are null, and
 * setData does nothing. Background colour and row height are worked out from the selection state
 * and the normal font.
 */
package com.belbelio.debugger.views.symbols;

import com.belbelio.debug.service.symbols.IDebugSymbol;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.outline.Column;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class SymbolRow extends NodePanel.NodeRow
{
	IDebugSymbol mSymbol;

	private ConnectionController mController;

	/**
	 * The display name is the symbol's short name, the same value getShortName returns.
	 */
	public String getName(){
		return mSymbol.getShortName();
	}

	public String getLongName(){
		return mSymbol.getLongName();
	}

	public String getShortName(){
		return mSymbol.getShortName();
	}

	public String getUnmangledName(){
		return mSymbol.getUnmangledName();
	}

	@Override
	public Object getNode()
	{
		return getSymbolNode();
	}

	public IDebugSymbol getSymbolNode()
	{
		return mSymbol;
	}	

	public ConnectionController getController()
	{
		return mController;
	}

	/**
	 * Public constructor
	 * @param controller
	 * @param symbol
	 */
	public SymbolRow(ConnectionController controller, IDebugSymbol symbol)
	{
		mController = controller;
		mSymbol = symbol;

		// Both arguments are required, and either one being null throws a NullPointerException
		// with no message.
		if ((mController == null) || (mSymbol == null))
			throw new NullPointerException();

		// Symbol rows are leaves, so the outline never offers to expand them.
		setCanHaveChildren(false);
	}

	/************************************************************************
	 * OVERRIDES: NodePanel.NodeRow
	 ************************************************************************/

	@Override
	public Color getBackgroundColor(Device device, boolean selected, boolean active)
	{
		// A selected row keeps the inherited highlight. An unselected row always uses the
		// non-editable cell background, whatever the active flag is.
		if (selected) {
			return super.getBackgroundColor(device, selected, active);			
		}
		return Colors.getNonEditableCellBackground();
	}	

	@Override
	public String getToolTipText(Column column){
		// The tooltip is the same as the cell text, which getDataAsText here returns as null.
		return getDataAsText(column);
	}

	@Override
	public void setData(Column column, Object data)
	{
	}

	public double getDataAsDouble(Column column) {
		return 0;
	}

	@Override
	public long getDataAsLong(Column column) {
		return 0;
	}

	@Override
	public String getDataAsText(Column column) {
		return null;
	}

	@Override
	public Image getImage(Column column) {

		return null;
	}

	/**
	 * The height is the same for any column list: the height of one "M" in the normal font plus 2
	 * pixels of padding.
	 */
	public int getPreferredHeight(List<Column> columns){

		// Get minimum row height
		Point extent = TextMeasurer.getExtent(Fonts.getNormal(), "M"); //$NON-NLS-1$

		// Padding
		extent.y += 2;

		return extent.y;
	}
}
