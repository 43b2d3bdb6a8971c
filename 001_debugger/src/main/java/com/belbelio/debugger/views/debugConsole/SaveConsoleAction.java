/*
 * Toolbar action that saves the console through an ISaveable callback. It holds only a tooltip and
 * save-as icons, and run calls saveAs on the object given to the constructor.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.util.SharedImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SaveConsoleAction extends Action 
   {
	private ISaveable mSaveable;
	
	
	public interface ISaveable 
	  {
	  void saveAs();
	  }
	
	
	public SaveConsoleAction(ISaveable saveable)
		{
		mSaveable = saveable;
		
		setToolTipText(SaveConsoleAction_LS.SAVE_CONSOLE);
		}



	@Override
	public ImageDescriptor getImageDescriptor()
		{
		return SharedImages.getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT");
		}

	public ImageDescriptor getDisabledImageDescriptor()
		{
		return SharedImages.getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT_DISABLED");
		}

	
	
	@Override
	public void run()
		{
		mSaveable.saveAs();
		}
	}
