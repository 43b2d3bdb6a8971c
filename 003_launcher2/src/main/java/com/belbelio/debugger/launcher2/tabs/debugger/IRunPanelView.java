/*
 * Exposes the Run Control panel's widgets for the target and debug initialization scripts as
 * abstract checkbox, text field and browse button types. Each script has the same four controls: a
 * run checkbox, a path field, a file browse button and a workspace browse button.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;

/** Defines the interface of 'Run Control' panel elements. */
public interface IRunPanelView {
	ICheckBox getRunTargetInitScriptCheckBox();

	IOlyBrowseButton getTargetInitScriptBrowseButton();

	IOlyBrowseButton getTargetInitScriptWorkspaceBrowseButton();

	ITextField getTargetInitScriptTextField();

	ICheckBox getRunDebugInitScriptCheckBox();

	IOlyBrowseButton getDebugInitScriptBrowseButton();

	IOlyBrowseButton getDebugInitScriptWorkspaceBrowseButton();

	ITextField getDebugInitScriptTextField();
}
