/*
 * Offers a read-only drop-down of the RSE hosts that have a terminal-service subsystem, for
 * picking the connection to use. The constructor waits for RSE to finish starting, asks the system
 * registry for every host's subsystems, and fills the combo with display strings. It keeps each
 * entry's absolute name in a parallel list at the same index. Selection handling maps the combo
 * index back through that list and passes the absolute name to every registered
 * IRSESelectionListener. With no entries the combo paints a centred placeholder message; with
 * exactly one entry it is preselected.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debugger.launcher2.tabs.files.SuitableRSEConfig;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.subsystems.terminals.core.TerminalServiceSubSystem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

class RseSshHostCombo implements SelectionListener
{
    private Combo impl;
    /**
     * Parallel to the combo items: entry i is the absolute name for item i, so both must be filled
     * together and in the same order, or getCurrentSelection and setSelection return the wrong
     * connection.
     */
    private java.util.List<String> absoluteNames;
    private HashSet<IRSESelectionListener> listeners = new HashSet<IRSESelectionListener>();

    private final static String mNoRSEConfigText = "No suitable RSE connections";
    
    /**
     * Retries waitForInitCompletion until it returns without being interrupted, so callers block
     * until RSE start-up is complete before the registry is read.
     */
    private static RSECorePlugin getTheRseCorePlugin()
    {
        RSECorePlugin plugin = RSECorePlugin.getDefault();
        while (true)
        {
            try {
                RSECorePlugin.waitForInitCompletion();
                break;
            } catch (InterruptedException e) { }
        }
        return plugin;
    }
    
    public RseSshHostCombo(Composite parent)
    {
        impl = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        
        SuitableRSEConfig[] mSshSubsystems = getSshHosts();
        absoluteNames = new ArrayList<String>();
        for (SuitableRSEConfig s : mSshSubsystems)
        {
            impl.add(s.toString());
            absoluteNames.add(s.getAbsoluteName());
        }
        
        // SWT's select sends no selection event, and this class is only added as a listener
        // further down, so IRSESelectionListeners are not told of this preselection; callers must
        // read getCurrentSelection.
        if (impl.getItemCount() == 1)
        {
            // just one choice, so take it.
            impl.select(0);
        }

        if (impl.getItemCount() == 0)
        {
            impl.addPaintListener(new PaintListener()
            {
                @Override
                public void paintControl(PaintEvent event)
                {
                    GC gc = event.gc;
                    Point stringSize = gc.stringExtent(mNoRSEConfigText);
                    int yOffset = (impl.getSize().y - stringSize.y) / 2;
                    // Centres the text: for a 200x24 combo and a 150x14 string, x is (200-150)/2 =
                    // 25 and y is (24-14)/2 = 5.
                    int xOffset = (impl.getSize().x - stringSize.x ) / 2;
                    gc.setForeground(Colors.getSystemWidgetNormalShadow());
                    gc.drawString(mNoRSEConfigText, xOffset, yOffset, true);
                }
            });
        }
        
        impl.addSelectionListener(this);
        HelpContextIDs.register(impl, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_RSE_SELECTOR");
    }
    
    public void setToolTipText(String text)
    {
        impl.setToolTipText(text);
    }
    
    public int getItemCount()
    {
        return impl.getItemCount();
    }
    
    public String getCurrentSelection()
    {
        String value = "";
        // The index is -1 when nothing is selected, and the result is then the empty string.
        int index = impl.getSelectionIndex();
        if (index >= 0)
            value = absoluteNames.get(index);
        return value;
    }
    
    public void setSelection(String value)
    {
        String currSelection = getCurrentSelection();
        // Does nothing when value is already selected or is not one of the known absolute names,
        // so an unknown value leaves the old selection in place.
        if (! currSelection.equals(value))
        {
            int i = absoluteNames.indexOf(value);
            if (i >= 0)
            {
                impl.select(i);
            }
        }
    }

    public void setLayoutData(GridData gd)
    {
        impl.setLayoutData(gd);
    }

    public void addModifyListener(ModifyListener modifyListener)
    {
        impl.addModifyListener(modifyListener);
    }
    
    public void setEnabled(boolean enabled)
    {
        impl.setEnabled(enabled);
    }
    
    public boolean getEnabled()
    {
        return impl.getEnabled();
    }

    private IHost[] getHosts()
    {
        IHost[] hostConnections = getTheRseCorePlugin().getSystemRegistry().getHosts();
        return hostConnections;
    }
    
    /**
     * Builds one entry per subsystem of the given class, so a host with two matching subsystems
     * appears twice. The display name is the alias plus the description in brackets when that is
     * non-empty; for example, alias board1 with description lab gives board1 (lab).
     */
    private SuitableRSEConfig[] getMatchingSubSystems(Class<?> klass)
    {
        List<SuitableRSEConfig> result = new ArrayList<SuitableRSEConfig>();

        for (IHost host : getHosts())
        {
            String aliasName = host.getAliasName();
            String prettyName = aliasName;
            
            String desc = host.getDescription();
            if (desc != null
                && !(desc.isEmpty()))
            {
                prettyName += " (" + desc + ")";
            }
            
            for (ISubSystem ss : getTheRseCorePlugin().getSystemRegistry().getSubSystems(host))
            {
                if (klass.isInstance(ss))
                {
                    SuitableRSEConfig candidate = new SuitableRSEConfig(ss, prettyName, aliasName);
                    result.add(candidate);
                }
            }
        }
        
        return result.toArray(new SuitableRSEConfig[0]);
    }
    
    private SuitableRSEConfig[] getSshHosts()
    {
        List<SuitableRSEConfig> hosts = new ArrayList<SuitableRSEConfig>();
        
        // RSE terminal plugin
        for (SuitableRSEConfig ss : getMatchingSubSystems(TerminalServiceSubSystem.class))
        {
            hosts.add(ss);
        }
        
        return hosts.toArray(new SuitableRSEConfig[0]);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent arg0)
    {
        widgetSelected(null);
    }

    @Override
    public void widgetSelected(SelectionEvent arg0)
    {
        String config = getCurrentSelection();
        for(IRSESelectionListener listener: listeners) {
            listener.RSESelected(config);
        }
    }

    public void addRSESelectionListener(IRSESelectionListener listener) {
        listeners.add(listener);
    }
}
