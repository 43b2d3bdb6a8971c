/*
 * Renders and handles the value column cell of an outline. It sizes the cell from the row's
 * maximum string length and picks colours from edit and update state. It also draws a popup marker
 * at the right edge. A single click either opens a check menu of enum values or starts an inline
 * editor. Each menu item carries its row, column and text under the ROW, COLUMN and DATA keys. The
 * shared listener widgetSelected reads those back and writes the chosen text into the row with
 * setData.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.text.EnumDataFormat;
import com.belbelio.debugger.text.EnumValue;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ValueCell extends FreezableTextCell implements SelectionListener
{
    public ValueCell()
    {
        // Text is right-aligned, and the column sorts as integers.
        super( SWT.RIGHT, ColumnCompareType.INTEGER );
    }

    public Font getFont()
    {
        return Fonts.getSource();
    }

    @Override
    public Point getPreferredSize( Row row, Column column )
    {
        if ( row instanceof FormattableRow )
        {
            // Width is the width of "M" times the row's longest string, plus 4 pixels; height gets
            // 2 pixels. For example, an 8-pixel "M" and a maximum length of 10 give a width of 84.
            Point extent = TextMeasurer.getExtent( getFont( row, column ), "M" );

            extent.x *= ( (FormattableRow) row ).getMaximumStringLength();
            extent.x += 4;

            extent.y += 2;

            return extent;
        }

        return super.getPreferredSize( row, column );
    }

    @Override
    public void drawCell( OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean isSelected, boolean hasFocus )
    {
        if ( row instanceof FormattableRow )
        {
            // The old background is restored after the fill so that the superclass's drawing does
            // not inherit this colour.
            Color bgColor = getBackgroundColor( gc.getDevice(),  isSelected, hasFocus, row, column );
            if ( bgColor != null )
            {
                Color oldBgColor = gc.getBackground();
                gc.setBackground( bgColor );
                gc.fillRectangle( bounds );
                gc.setBackground( oldBgColor );
            }

            if ( FormattableRow.isPopup( row ) )
            {
                Image popupMarker = DebuggerPlugin.getImage( "PopupMarker.png" ); //$NON-NLS-1$
                Rectangle popupMarkerBg = popupMarker.getBounds();

                // Centres the marker half its width plus 2 pixels in from the right edge, at
                // mid-height. With bounds x 0 and width 100 and a 12-pixel marker, x is 92.
                int x = bounds.x + bounds.width - popupMarkerBg.width / 2 - 2;
                int y = bounds.y + bounds.height / 2;

                gc.drawImageCentered( popupMarker, x, y );

                // Narrows the bounds by the marker width so the text drawn by the superclass stops
                // short of the marker.
                bounds = new Rectangle( bounds.x, bounds.y, bounds.width - popupMarkerBg.width, bounds.height );
            }
        }

        super.drawCell( gc, bounds, row, column, isSelected, hasFocus );
    }

    @Override
    public Color getForegroundColor( Device device, boolean hasSelection, boolean enabled, Row row, Column column )
    {
        // Selected rows keep the default colour. Otherwise an error in this column wins over a
        // warning, and a warning wins over editability.
        if ( !hasSelection && ( row instanceof VTNodeRow ) )
        {
            VTNodeRow node = (VTNodeRow) row;

            if ( node.isErrorMessage( column ) )
                return Colors.getSystemRed();
            else
            if ( node.isWarningMessage() )
                return Colors.getSystemDarkGray();
            else
            if ( node.canEdit( column ) )
                return Colors.getSystemBlue();
        }

        return super.getForegroundColor( device, hasSelection, enabled, row, column );
    }

    @Override
    public Color getNonFrozenBackgroundColor( Device device, boolean hasSelection, boolean enabled, Row row, Column column )
    {
        // Returns null when a row is selected or is not a FormattableRow, meaning no colour is
        // chosen here.
        if ( !hasSelection && row instanceof FormattableRow )
        {
            FormattableRow fr = (FormattableRow) row;

            if ( fr.canEdit( column ) )
            {
                if ( fr.wasUpdated() )
                    return DebuggerColors.getChangedHighlight(); // the row has been updated.

                return Colors.getSystemWhite();
            }

            // A non-editable row that was updated gets the changed highlight mixed with white,
            // passing 50 to Colors.blend. A non-editable row that was not updated gets the
            // non-editable background.
            if ( fr.wasUpdated() )
                return Colors.COLORS.create( Colors.blend( DebuggerColors.getChangedHighlight().getRGB(), Colors.WHITE, 50 ) );

            return Colors.getNonEditableCellBackground();
        }

        return null;
    }

    /**
     * Returns true for any single click on a FormattableRow while the outline allows editing, even
     * when the column itself is not editable. Otherwise it returns false.
     */
    public boolean handleClick( Outline outline, Point outlineRelative, int modifiers, int clickCount, Rectangle bounds, Row row, Column column )
    {
        boolean result = false;

        if ( row instanceof FormattableRow  &&  clickCount == 1 )
        {
            FormattableRow fr = (FormattableRow) row;

            if ( outline.canEdit() )
            {
                DataFormatter formatter = fr.getFormatter();
                boolean containsEnum = formatter instanceof EnumDataFormat;
                Image popupMarker = DebuggerPlugin.getImage( "PopupMarker.png" ); //$NON-NLS-1$
                Rectangle popupMarkerBg = popupMarker.getBounds();

                // Uses the same marker width that drawCell subtracts, so the menu opens only for
                // clicks landing on the drawn marker area.
                int boundry = bounds.x + bounds.width - popupMarkerBg.width;

                if ( containsEnum  &&  outlineRelative.x > boundry )
                {
                    final Menu menu = new Menu( outline );
                    // The menu is disposed once it is hidden, with the dispose run through
                    // UITask.callOnUIThread.
                    menu.addMenuListener( new MenuAdapter()
                                          {
                                              @Override
                                              public void menuHidden( MenuEvent e )
                                              {
                                                  UITask.callOnUIThread( new Runnable()
                                                                         {
                                                                             @Override
                                                                             public void run()
                                                                             {
                                                                                 menu.dispose();
                                                                             }
                                                                         } );
                                              }
                                          } );

                    EnumDataFormat df = (EnumDataFormat) formatter;
                    long currentValue = fr.getDataAsLong( column );
                    // The candidate values are asked for with the current value, which is then
                    // used to check the matching item.
                    EnumValue[] values = df.getPossibleValues( currentValue );

                    for ( EnumValue value1 : values )
                    {
                        MenuItem menuItem = new MenuItem( menu, SWT.CHECK );

                        long   value = value1.getValue();
                        String name  = value1.getName();

                        // The label is "name = value" unless the name already reads as the number.
                        // For example, "RED" with 2 gives "RED = 2", while "5" with 5 gives "5".
                        String valueString = Long.toString( value );
                        if ( valueString.equals( name ) )
                            menuItem.setText( name );
                        else
                            menuItem.setText( name + " = " + valueString ); //$NON-NLS-1$

                        if ( value == currentValue )
                            menuItem.setSelection( true );

                        // Stores the target row and column on the item, because one listener, this
                        // cell, serves every item.
                        menuItem.setData( ROW, fr );
                        menuItem.setData( COLUMN, column );

                        // fall back to the numeric value when the enum value has no name
                        String data = name;
                        if ( name == null  ||  name.isEmpty() )
                            data = valueString;

                        menuItem.setData( DATA, data );
                        menuItem.addSelectionListener( this );

                        // Items are still listed when the column cannot be edited, but they are
                        // disabled.
                        menuItem.setEnabled( fr.canEdit( column ) );
                    }

                    // Places the menu at the marker's left edge, level with the top of the cell,
                    // converting through display and virtual coordinates first.
                    Point loc = outline.toDisplay( boundry, bounds.y );
                    outline.fromVirtual( loc );

                    menu.setLocation( loc );
                    menu.setVisible( true );

                    result = true;
                }
                else
                {
                    // An editor is created only for an editable column. The click is reported as
                    // handled either way.
                    if ( fr.canEdit( column ) )
                        outline.setEditor( fr.createCellEditor( outline, column ) );
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void widgetDefaultSelected( SelectionEvent e )
    {
        // Ignore
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // The casts depend on the data that handleClick stored on each menu item.
        if ( e.widget instanceof MenuItem )
        {
            FormattableRow fr = (FormattableRow) e.widget.getData( ROW );
            Column column = (Column) e.widget.getData( COLUMN );
            String data = (String) e.widget.getData( DATA );

            // Passes the enum name, or the numeric text when the name is null or empty, as the new
            // value.
            fr.setData( column, data );
        }
    }

    /**
     * Keys under which handleClick stores, and widgetSelected reads, the target of each menu item.
     */
    private static final String DATA    = "data";    //$NON-NLS-1$
    private static final String COLUMN  = "column";  //$NON-NLS-1$
    private static final String ROW     = "row";     //$NON-NLS-1$
}
