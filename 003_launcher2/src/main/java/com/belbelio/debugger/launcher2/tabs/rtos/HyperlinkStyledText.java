/*
 * Underlines each http or https URL in the text it is given and records each URL's character span,
 * so a mouse press whose selection offset falls inside a span opens that URL with the system
 * launcher.
 */
package com.belbelio.debugger.launcher2.tabs.rtos;

import com.belbelio.util.tree.OverlappingUnsignedInt32IntervalTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Allow hyperlinks to be picked up and treated responsively. **/
public class HyperlinkStyledText extends StyledText {
	/**
	 * Maps character spans of the current text to the URL found there; rebuilt on every setText
	 * call.
	 */
	private OverlappingUnsignedInt32IntervalTree<String> linkMap;

	@Override
	public void setText(String text) {
		linkMap = new OverlappingUnsignedInt32IntervalTree<String>();

		List<StyleRange> styles = new ArrayList<StyleRange>();
		Pattern p = Pattern.compile("https?://[^ ]+");
		Matcher m = p.matcher(text);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			StyleRange range = new StyleRange();
			range.underline = true;
			range.underlineStyle = SWT.UNDERLINE_LINK;
			range.underlineColor = null;
			range.start = start;
			range.length = end - start;
			range.foreground = null;

			linkMap.add(start, end, m.group());
			styles.add(range);
		}

		// Text goes in before the styles because setting text clears existing style ranges, and
		// the ranges must fit the new text.
		super.setText(text);
		setStyleRanges(styles.toArray(new StyleRange[styles.size()]));
	}

	public HyperlinkStyledText(Composite parent, int style) {
		super(parent, style);

		linkMap = new OverlappingUnsignedInt32IntervalTree<String>();

		addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Set<String> link = linkMap.find(getSelection().x);
				if (!link.isEmpty()) {
					String value = link.iterator().next();
					Program.launch(value);
				}
			}
		});
	}
}
