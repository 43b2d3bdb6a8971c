package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.text.EnumDataFormat;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.CellEditor;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;

/**
 * A FormattableRow is a Row where the cell data a can be formatted in different ways and must be
 * converted to bytes in order to be formatted.
 */
public abstract class FormattableRow extends Row
{
	// The current formatter for displaying the expression
	private DataFormatter mFormatter;
	/**
	 * Filled on the first getFormatters() call and never refreshed, so a later change in
	 * getBitSize() leaves the list as it was.
	 */
	private DataFormatter[] mFormatters;

	@Override
	// Use the non-editable background colour when row is not selected
	final public Color getBackgroundColor(Device device, boolean isRowSelected, boolean hasFocus)
	{
		if(isRowSelected)
		{
			return super.getBackgroundColor(device, isRowSelected, hasFocus);
		}
		else
		{
			// Provide colour to represent non-editable cells.
			return Colors.getNonEditableCellBackground();
		}
	}

	/**
	 * Used for estimating the width to fit in all the possible values
	 * @return the maximum string length for this row
	 */
	final public int getMaximumStringLength()
	{
		// The width must also fit the placeholder texts shown while reading or when data is
		// invalid, not just the widest formatted value.
		return Math.max(getFormatter().getMaximumStringLength(getBitSize()),
                    Math.max(FormattableRow_LS.INVALID.length(), FormattableRow_LS.READING.length()));
	}

    public abstract int getBitSize();

	/**
	 * Return the cell's data (may return null if not valid or still reading).
	 *
	 * @return a byte[] or null; must not modify the array returned
	 */
    public abstract byte[] getBytes();

	public abstract boolean isReadingBytes();

	/**
	 * Get the formatted cell's value (may return 'Invalid' or 'Reading' if the cell's data is not
	 * currently available), using the current formatter.
	 *
	 * @return a String
	 */
	final public String getFormattedValue()
	{
		return getFormattedValue(getFormatter());
	}

	/**
	 * Get the formatted cell's value (may return 'Invalid' or 'Reading' if the cell's data is not
	 * currently available), using the specified formatter.
	 *
	 * @return a String
	 */
	final public String getFormattedValue(DataFormatter formatter)
	{
        byte[] bytes = getBytes();
    	// An empty array is treated like null, so the row shows Reading or Invalid rather than
    	// formatting zero bytes.
    	if(bytes != null && bytes.length >= 1)
		{
            return formatter.format(bytes, getBitSize());
		}
		else if(isReadingBytes())
		{
			// If we're reading a new value, show that we're busy.
			return FormattableRow_LS.READING;
		}
		else
		{
			// Indicate that the value is invalid.
			return FormattableRow_LS.INVALID;
		}
	}

	/**
	 * Return the formatters for this row; always contains at least one entry,
	 * and the first one is the default one
	 *
	 * @return an array of formatter
	 */
	final public DataFormatter[] getFormatters()
	{
		if(mFormatters == null)
		{
			mFormatters = getFormattersInternal();

			// Caller should never see an empty array
			if(mFormatters.length == 0)
			{
				mFormatters = new DataFormatter[1];
				mFormatters[0] = DefaultDataFormatter.getInstance();
			}
		}

		return mFormatters;
	}

    /**
     * Return the list of formatters for this width.
     * Can be overridden to provide a custom list.
     * The first entry is used as the default.
     *
     * @return an array of formatter
     */
    protected DataFormatter[] getFormattersInternal()
    {
        return DataFormatter.getFormatsForSize(getBitSize());
    }

    /**
     * Get the current formatter for this row; always returns a valid instance
     *
     * @return a formatter
     */
    final public DataFormatter getFormatter()
	{
		if(mFormatter == null)
		{
			// The first entry is the default, and getFormatters() guarantees there is at least
			// one.
			mFormatter = getFormatters()[0];
		}

		return mFormatter;
	}

	/**
	 * Set the current formatter for this row; can fail if the formatter is not
	 * among the ones that can be used
	 *
	 * @param formatter
	 *
	 * @return true if it's the new formatter, false otherwise
	 */
	public boolean setFormatter(DataFormatter formatter)
	{
		// getFormatter() runs first and fills mFormatters, which isValidFormatter reads. Passing
		// the current formatter returns false.
		if(getFormatter() != formatter && isValidFormatter(formatter))
		{
			mFormatter = formatter;
			return true;
		}

		return false;
	}

	/**
	 * Returns true if a specified formatter can be used with this row.
	 */
	public boolean isValidFormatter(DataFormatter formatter)
	{
		// Identity comparison, so only instances taken from getFormatters() are accepted. An equal
		// but distinct instance is rejected.
		for(DataFormatter f : mFormatters)
		{
			if(f == formatter)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Can this expression be edited?
	 *
	 * @param column which column?
	 *
	 * @return if it is editable
	 */
    public abstract boolean canEdit(Column column);

	/**
	 * Create a CellEditor for this column
	 *
	 * @param outline the Outline
	 * @param column
	 *
	 * @return a cell editor instance
	 */
	public abstract CellEditor createCellEditor(Outline outline, Column column);

	/**
	 * Set the value of this cell to the new string.
	 *
	 * @param newValue
	 */
	final protected void setValue(String newValue)
	{
		setExpression(newValue);
	}

	/**
	 * Update the expression for this row. This may update the value.
	 *
	 * @param expression
	 */
	protected abstract void setExpression(String expression);

	public abstract boolean wasUpdated();

	/**
	 * Returns true if one of the cells could be displayed larger;
	 * for example to show enum values
     *
	 * @return true if such a cell exists
	 */
	public boolean hasSpecialValueCell()
	{
		return false;
	}

    /**
     * Return the cell that must be shown when hasSpecialValueCell() returns true.
     * Otherwise it returns null.
     * It is also used to paint the cell if not null.
     *
     * @returns a Cell
     */
	public Cell getSpecialValueCell()
	{
		return null;
	}

	/**
     * Return the preferred height (in pixels) of this row
     *
     * @param visibleColumns
     *
	 * @return the height
	 */
	public int getPreferredHeight(List<Column> visibleColumns)
	{
		// One line of the normal font plus 2 pixels of padding; for example, a 13-pixel "M" gives
		// 15.
		Point p = TextMeasurer.getExtent(Fonts.getNormal(), "M");

		p.y += 2;
		return p.y;
	}

	public static boolean isPopup(Row row)
	{
		// Precondition: row must be a FormattableRow, otherwise the cast throws
		// ClassCastException.
		FormattableRow formattableRow = (FormattableRow) row;
		DataFormatter formatter = formattableRow.getFormatter();
		// Only an enum formatter makes the row a popup.
		return (formatter instanceof EnumDataFormat);
	}
}
