/*
 * Shows one debugged module as a row of the modules outline, with one child row per section. For
 * each column it answers the text, icon, background and numeric value by comparing the column's
 * user reference with the ModulesColumns constants. Address and size are read from the wrapped
 * UXModule on every call, and the text and numeric accessors use the same values.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.control.UXModule;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class ModuleRow extends NodePanel.NodeRow implements IMemoryRange {
	private UXModule mModule;

	public ModuleRow(UXModule module) {
		mModule = module;

		for (UXModule.UXSection section : module.getSections()) {
			addChild(new SectionRow(section));
		}
	}

	public UXModule getModule() {
		return mModule;
	}

	@Override
	public Object getNode() {
		return getModule();
	}

	@Override
	public Color getBackgroundColor(Device device, boolean selected, boolean rowFocus) {
		// Unselected rows always get the non-editable cell background; only selected rows defer to
		// the base class.
		if (!selected)
			return Colors.getNonEditableCellBackground();

		return super.getBackgroundColor(device, selected, rowFocus);
	}

	@Override
	public String getToolTipText(Column column) {
		return null;
	}

	@Override
	public String getDataAsText(Column column) {
		if (ModulesColumns.NAME == column.getUserRef()) {
			return getModule().getName();
		} else if (ModulesColumns.LOADED == column.getUserRef()) {
			// Gives three states: loaded, not loaded with a host file (NOT_LOADED), and not loaded
			// without one (NO_FILE).
			if (getModule().isLoaded())
				return ModuleRow_LS.LOADED;

			return getModule().getHostFile() == null ? ModuleRow_LS.NO_FILE : ModuleRow_LS.NOT_LOADED;
		} else if (ModulesColumns.HOSTFILE == column.getUserRef()) {
			return getModule().getHostFile();
		} else if (ModulesColumns.ADDRESS == column.getUserRef()) {
			IAddress address = getAddress();
			// A null address falls through to the final null, which leaves the cell blank.
			if (address != null)
				return address.toString();
		} else if (ModulesColumns.SIZE == column.getUserRef()) {
			long size = getSize();
			// A size of 0 or less also falls through, so it shows as a blank cell rather than as
			// 0.
			if (size > 0)
				return Long.toString(size);
		} else if (ModulesColumns.KIND == column.getUserRef()) {
			// Kinds other than the two Linux ones get no label here and, in getImage, no icon.
			switch (getModule().getKind()) {
			case LINUX_KERNEL_MODULE:
				return ModuleRow_LS.KERNEL_MODULE;

			case LINUX_SHARED_LIBRARY:
				return ModuleRow_LS.SHARED_LIBRARY;

			default:
				break;
			}
		}

		return null;
	}

	@Override
	public void setData(Column column, Object value) {

	}

	@Override
	public Image getImage(Column column) {
		if (ModulesColumns.NAME == column.getUserRef()) {
			switch (mModule.getKind()) {
			case LINUX_KERNEL_MODULE:
				return DebuggerPlugin.getImage("KernelModule.png"); //$NON-NLS-1$

			case LINUX_SHARED_LIBRARY:
				return DebuggerPlugin.getImage("SharedLibrary.png"); //$NON-NLS-1$

			default:
				break;
			}
		}

		return null;
	}

	@Override
	public IAddress getAddress() {
		return getModule().getAddress();
	}

	@Override
	public long getSize() {
		return getModule().getSize();
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isFloatingPoint() {
		return false;
	}

	public double getDataAsDouble(Column column) {
		return 0;
	}

	@Override
	public long getDataAsLong(Column column) {
		// Yields 0 for a null address and for any column other than ADDRESS and SIZE. Those are
		// the two columns whose cells ModulesColumns creates with ColumnCompareType.INTEGER.
		if (ModulesColumns.ADDRESS == column.getUserRef()) {
			IAddress address = getAddress();
			if (address != null)
				return address.getAddress();
		} else if (ModulesColumns.SIZE == column.getUserRef()) {
			return getSize();
		}

		return 0;
	}
}
