/*
 * Check-box toolbar action that turns scroll lock on and off for a LineBufferControl.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ScrollLockAction extends Action 
  {
	LineBufferControl mControl;
	
	
	public ScrollLockAction(LineBufferControl control)
		{
		super("", AS_CHECK_BOX);
		
		setToolTipText(ScrollLockAction_LS.SCROLL_LOCK);

		mControl = control;
		// Any property change, the checked state included, pushes the current isChecked value to
		// the control, so the control follows the toggle.
		addPropertyChangeListener(new IPropertyChangeListener()
			{
			public void propertyChange(PropertyChangeEvent event) 
				{
				mControl.setScrollLock(isChecked());
				}
			});
		}
	

	
	@Override
	public ImageDescriptor getImageDescriptor() 
		{
		return DebuggerPlugin.getImageDescriptor("ScrollLock.png");
		}
	}
