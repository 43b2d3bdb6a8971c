/*
 * Adapts the generic big table for the events view, where copy is the only editing action allowed.
 * Copying turns the selected rows into tab-separated text taken from each cell's renderer. Search
 * is handed to the owning EventsPage. Selections over 10000 rows are refused when copying, with an
 * error dialog, and when reading the selected indexes, silently.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTable;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableCellRenderer;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;
import com.belbelio.eclipse.toolkit.widget.selection.ReadOnlyStdSelection;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Table of processed event viewer data.
 *
 */
public class EventsBigTable extends BigTable
{
  private static final int MAX_COPY_SIZE = 10000;
  /**
   * Set through setPage after construction; until then search does nothing.
   */
  private EventsPage mPage;
  
  public EventsBigTable(Composite parent, int style) 
  {
    super(parent, style);
  }
  
  public void setPage(EventsPage page)
  {
    mPage = page;
  }

  @Override
  public String getSelectionAsText()
  {
    IStructuredSelection selection = getSelection();
    if (selection == null || selection.isEmpty())
    {
      return null;
    }
    // The check runs before any text is built, so an oversized selection costs only the dialog.
    if (selection.size() > MAX_COPY_SIZE)
    {
      DebuggerPlugin.showError(EventsBigTable_LS.COPY_ERROR, MessageFormat.format(EventsBigTable_LS.TOO_MANY_SELECTIONS, selection.size(), MAX_COPY_SIZE), null, false);
      return null;
    }
    if (selection instanceof ReadOnlyStdSelection)
    {
      ReadOnlyStdSelection stdSelection = (ReadOnlyStdSelection) selection;
      int[] selectedIndexes = stdSelection.getSelectedIndexes();

      StringBuilder sb = new StringBuilder();
      // Each cell is followed by a tab, including the last cell in a row, and each row by a
      // newline. A cell whose renderer returns null is left empty. Example: two rows with columns
      // a and b give "a1\tb1\t\na2\tb2\t\n".
      for (int row : selectedIndexes)
      {
        for (IBigTableColumn column : getModel().getColumns())
        {
          IBigTableCellRenderer renderer = getModel().getRenderer(column, row);

          String text = renderer.getText(column, row);
          if (text != null)
          {
            sb.append(text);
          }
          sb.append("\t"); //$NON-NLS-1$
        }
        sb.append("\n"); //$NON-NLS-1$
      }
      return sb.toString();
    }
    
    // A selection of any other type produces no text.
    return null;
  }
  
  /**
   * Proxy method to access getSelectedIndexes
   * @return int[] the selected row indexes, or an empty array
   */
  public int[] getSelectedIndeces() {
    // Returns an empty array when the selection is empty, has more than 10000 rows, or isn't a
    // ReadOnlyStdSelection. Unlike getSelectionAsText, it shows no error.
    final IStructuredSelection selection = getSelection();
    if (selection == null || selection.isEmpty()) {
      return new int[0];
    } else {
      if (selection.size() > MAX_COPY_SIZE) {
        return new int[0];
      }
      if (selection instanceof ReadOnlyStdSelection) {
        final ReadOnlyStdSelection stdSelection = (ReadOnlyStdSelection) selection;
        return stdSelection.getSelectedIndexes();
      } else {
        return new int[0];
      }
    }
  }

  @Override
  protected void copyToClipboard()
  {
    String text = getSelectionAsText();
    // Null means there was nothing to copy or the selection was refused, so the clipboard keeps
    // its old contents.
    if (text != null)
    {
      ClipboardUtils.setClipboard(text);
    }
  }

  @Override
  public boolean canCopyToClipboard()
  {
    // Any non-empty selection enables copy, even one over the limit, which copyToClipboard then
    // refuses with an error.
    IStructuredSelection selection = getSelection();
    if (selection == null || selection.isEmpty())
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean canCutToClipboard()
  {
    // Cut, paste, delete and open are all turned off, which leaves copy as the only action.
    return false;
  }

  @Override
  public boolean canClipboardPaste()
  {
    return false;
  }
  
  @Override
  public boolean canDeleteSelection()
  {
    return false;
  }

  @Override
  public boolean canOpenSelection()
  {
    return false;
  }
  
  @Override
  public void search()
  {
    if (mPage != null)
    {
      mPage.search();
    }
  }
}
