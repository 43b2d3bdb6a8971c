/*
 * Shows help text in a hover popup beside an autocomplete popup window. Moving or resizing the
 * parent shell calls adjustBounds, which puts the popup on the side of that window with more room.
 * setText stores the text, and once createDialogArea has built the read-only text widget,
 * adjustText splits it into a title line and a body.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.util.DebuggerFonts;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HelpPopup extends PopupDialog implements ControlListener
	{
	private final static int MIN_HEIGHT = 200;
	private final static int GAP = 2;
	
	/**
	 * Essential GUI
	 */
	private int 	WIDTH  = 500;
	private String 	mText = "";
	private Text  	mLabel;
	private Window  mAlignWith;
	private static Font mFont = null;

	
	public HelpPopup(Shell parent, Window alignWith)
		{
		super(parent, PopupDialog.HOVER_SHELLSTYLE, false, false, true, false, false, "", null);

		mAlignWith = alignWith;

		// Listening on the parent lets controlMoved and controlResized keep the popup next to the
		// aligned window.
		parent.addControlListener(this);
		}

	
	
	/**
	 * x is the space left of the aligned shell and y the space to its right; a display 1920 wide
	 * at x 0 with the shell at x 400, width 800 gives (400, 720).
	 */
	private Point getAvailableSize()
		{
		Shell shell    = mAlignWith.getShell();
		Rectangle all  = shell.getDisplay().getBounds();
		Rectangle view = shell.getBounds();

		Point p = new Point(view.x + all.x, all.width - (view.x + view.width));
		return p;
		}

	
	
	protected void adjustBounds()
		{
		Shell shell = getShell();
		if (shell == null || shell.isDisposed())
			{
			return;
			}

		Rectangle view = mAlignWith.getShell().getBounds();
		Point p = getAvailableSize();

		Rectangle r;
		// The popup goes right when that side has more room or more than WIDTH; with (400, 720)
		// and WIDTH 500 it sits at x 1202, 500 wide, and its height is at least MIN_HEIGHT.
		if (p.y > p.x || p.y > WIDTH)
			{
			r = new Rectangle(view.x + view.width + GAP, view.y,
						      WIDTH  < p.y ? WIDTH  : p.y,
						      MIN_HEIGHT > view.height ? MIN_HEIGHT : view.height);
			}
		else
			{
		    int width = WIDTH < p.x ? WIDTH  : p.x; 
		    r = new Rectangle(view.x - width, view.y, 
		    				  width  - GAP, 
							  MIN_HEIGHT > view.height ? MIN_HEIGHT : view.height);
			}

		shell.setBounds(r);
		}

	
	
	/**
	 * Before closing, this also marks the autocomplete popup not open and closes it, unless that
	 * popup is in the focus group.
	 */
	@Override
	public boolean close()
		{
		/**
		 * Parent should close now we closed
		 */
		if (((AutocompletePopup) mAlignWith).isOpen() &&
		   !((AutocompletePopup) mAlignWith).inFocusGroup())
			{
			((AutocompletePopup) mAlignWith).setOpen(false);
			((AutocompletePopup) mAlignWith).close();
			}
		
		return super.close();
		}
	
	

	@Override
	protected Control createDialogArea(Composite parent)
		{
		if (mFont == null)
			{
			// TODO - Need to allow for user zoom
			Font f = DebuggerFonts.getConsole();
			FontData fd = f.getFontData()[0];
			mFont = new Font(f.getDevice(), fd.getName(), 8, fd.getStyle());
			}

		// This leaves room for eighty of the font's widest characters.
		WIDTH = TextMeasurer.getMaxCharacterWidth(mFont) * 80 + 20; // allow for scroll bars
		mLabel = TripleClick.createText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		mLabel.setFont(mFont);
		adjustText();
		return mLabel;
		}

	/**
	 * The title is the first line of mText, or the replacement text when mText starts with it and
	 * the first newline follows it. The body starts after that newline, so "foo\nbar" gives title
	 * "foo" and body "bar".
	 */
	private void adjustText()
		{
		String txt = ((AutocompletePopup) mAlignWith).getReplacementText();
		int e = mText.indexOf('\n');
		if (e < 0) e = mText.length();

		if (mText.startsWith(txt))
			{
			if (mText.indexOf('\n') == txt.length())
				{
				e = txt.length() + 1;
				}
			else
				{
				txt = mText.substring(0, e++);
				}
			}
		else
			{
			txt = mText.substring(0, e++);
			}
		
		setTitleText(txt);
		
		// With no newline, e is one past the end, so this clamp leaves the body empty.
		if (e > mText.length()) e = mText.length();
		mLabel.setText(mText.substring(e));
		}
	
	
	public void setText(String text)
		{
		mText = text;
		
		if (mLabel != null && ! mLabel.isDisposed())
			{
			adjustText();
			}
		
		Shell shell = getShell();
		if (shell != null && ! shell.isDisposed())
			{
			shell.redraw();
			}
		}

	public void controlMoved(ControlEvent e)
		{
		adjustBounds();
		}

	public void controlResized(ControlEvent e)
		{
		adjustBounds();
		}
	}
