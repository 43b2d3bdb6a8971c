/*
 * Defines the calls a history page makes on its line list: appending a line, styling and focusing
 * the list, and reading the selected rows.
 */
package com.belbelio.debugger.views.history;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public interface IHistoryList {
  void add(String line);

  void setBackground(Color c);

	public void setForeground(Color c);

	public void setFont(Font font);

	public void setFocus();

	/**
	 * HistoryPage treats an empty array as meaning no line is selected.
	 */
	public int[] getSelectionIndices();
}
