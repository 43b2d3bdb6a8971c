/*
 * Composite that fills its area with one RseSshHostCombo, and hands text, enabled state, tooltip
 * and item count to that combo. It registers itself as the combo's selection listener and relays
 * each RSESelected call to every listener added here. Listeners are kept in a HashSet, so adding
 * the same listener twice has no effect and the notification order is not fixed.
 */
package com.belbelio.debugger.launcher2;

import java.util.HashSet;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite that wraps an internal RseSshHostCombo and forwards its RSE
 * selection events to the listeners registered on this selector.
 */
public class RSEConfigSelector extends Composite implements ModifyListener, IRSESelectionListener
{
	private RseSshHostCombo mRSEConfig;
	private HashSet<IRSESelectionListener> listeners = new HashSet<IRSESelectionListener>();

	public RSEConfigSelector(Composite parent, int flags)
	{
		super(parent, flags);

		this.setLayout(new FillLayout());

		mRSEConfig = new RseSshHostCombo(this);
		mRSEConfig.addRSESelectionListener(this);

		init();
	}

	private void init()
	{
		mRSEConfig.addModifyListener(this);
	}

	@Override
	public void setToolTipText(String string)
	{
		super.setToolTipText(string);
		this.mRSEConfig.setToolTipText(string);
	}

	@Override
	public void modifyText(ModifyEvent event)
	{
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the combo is enabled or disabled, and getEnabled reports the combo's state rather
		// than the composite's own.
		mRSEConfig.setEnabled(enabled);
	}

	@Override
	public boolean getEnabled()
	{
		return mRSEConfig.getEnabled();
	}

	public String getText()
	{
		return mRSEConfig.getCurrentSelection();
	}


	public void setText(String text)
	{
		mRSEConfig.setSelection(text);
	}

	@Override
	public void RSESelected(String config)
	{
		for (IRSESelectionListener listener : this.listeners)
		{
			listener.RSESelected(config);
		}
	}

	public void addRSESelectionListener(IRSESelectionListener listener)
	{
		this.listeners.add(listener);
	}

	public int getItemCount()
	{
		return this.mRSEConfig.getItemCount();
	}
}
