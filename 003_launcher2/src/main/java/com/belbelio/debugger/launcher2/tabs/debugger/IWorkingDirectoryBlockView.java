/*
 * Exposes the host working directory block's controls as abstract widget types: the path field, a
 * use-default checkbox, and file and workspace browse buttons.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;

/** These methods are from the <i>Host Working Directory</i> */
public interface IWorkingDirectoryBlockView {

	ITextField getWorkingDirectoryTextField();

	ICheckBox getUseDefaultCheckbox();

	IOlyBrowseButton getFileBrowseButton();

	IOlyBrowseButton getWorkspaceBrowseButton();

}
