/*
 * Toolbar button with a drop-down menu offering start at main, start at entry point and run.
 * Clicking the button runs whichever of the three is the current default, and the button's label
 * and icon mirror that default. Each child receives this instance and calls setDefaultAction with
 * its own mode after running, so the last mode used becomes the button's default.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.NoConnection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

public class RunDropDownAction extends AbstractDebugAction implements IMenuCreator
{
	private Menu fMenu;

	private StartAtMainAction mStartAtMainAction;
	private	StartAtEntryAction mStartAtEntryAction;
	private RunAction mRunAction;
	private Action mDefaultAction;

	/**
	 * Mode codes for the constructor and setDefaultAction; DEFAULT, RUN and any unknown value all
	 * select the run action.
	 */
	public static final int DEFAULT = 0;
	public static final int START_AT_MAIN = 1;
	public static final int START_AT_ENTRYPOINT = 2;
	public static final int RUN = 3;

	public RunDropDownAction(int defaultAction)
	{
		setMenuCreator(this);

		// The children must exist before setDefaultAction, which copies their text and image onto
		// this button.
		mStartAtMainAction = new StartAtMainAction(this);
		mStartAtEntryAction = new StartAtEntryAction(this);
		mRunAction = new RunAction(this);

		setDefaultAction(defaultAction);
		setDisabledWhenQueueNonEmpty(true);
		updateEnablement();
	}

	public void setDefaultAction(int type)
	{
		switch (type)
		{
			case START_AT_MAIN:
				setDefaultAction(mStartAtMainAction);
				break;

			case START_AT_ENTRYPOINT:
				setDefaultAction(mStartAtEntryAction);
				break;

			case RUN:
				setDefaultAction(mRunAction);
				break;

			default:
				setDefaultAction(mRunAction);
				break;
		}
	}

	private void setDefaultAction(Action a)
	{
		mDefaultAction = a;
		if (mDefaultAction != null)
		{
			setText(mDefaultAction.getText());
			setImageDescriptor(mDefaultAction.getImageDescriptor());
		}
		else
		{
			setText(null);
			setImageDescriptor(null);
		}
	}

	@Override
	public void runWithEvent(Event event)
	{
		if (mDefaultAction != null)
		{
			mDefaultAction.run();
		}
	}

	/**
	 * The previous menu is disposed before a new one is built on each call. The same three child
	 * instances fill every menu, so their enabled and checked state carries over.
	 */
	public Menu getMenu(Control parent)
	{
		if (fMenu != null)
		{
			fMenu.dispose();
		}
		fMenu = new Menu(parent);
		addActionToMenu(fMenu, mStartAtMainAction);
		addActionToMenu(fMenu, mStartAtEntryAction);
		addActionToMenu(fMenu, mRunAction);
		return fMenu;
	}

	private void addActionToMenu(Menu parent, Action a)
	{
		ActionContributionItem item = new ActionContributionItem(a);
		item.fill(parent, -1);
	}


	/**
	 * Only the control-parented form supplies a menu; this one returns none.
	 */
	public Menu getMenu(Menu parent)
	{
		return null;
	}

	@Override
	protected void updateEnablement()
	{
		try
		{
			setEnabled(getConnection().getPermissions().canApplicationRestart());
		}
		catch (NoConnection e)
		{
			setEnabled(false);
		}
	}

}
