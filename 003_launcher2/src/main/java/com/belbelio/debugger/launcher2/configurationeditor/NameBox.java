package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debugger.launcher2.IDirtyListener;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Displays the name editable box and the name label to go with it
 */
public class NameBox extends Composite implements INameSelector {
    public static final String DEFAULT_NICE_NAME = "default";
    private Text nameText;
    
    //viewer that needs updating if name changes
    private IOptionLoadee viewer = null;
    
    // dirty listeners
    private Collection<IDirtyListener> dirtyListeners;
    
    public NameBox(Composite rhsContainer) {
        super(rhsContainer, SWT.NONE);
        
        //name for the current config
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout = new GridLayout(2,false);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        setLayout(gridLayout);
        Label nameLabel = new Label(this, SWT.READ_ONLY);
        nameLabel.setText(ConfigEditor.M_NAME_LABEL);
        nameText = new Text(this, SWT.BORDER);
        // Fires on every key release, including keys that do not change the text.
        nameText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                makeDirty();
            }
            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        nameText.setLayoutData(new GridData (SWT.FILL, SWT.CENTER, true, false));
        
        dirtyListeners = new ArrayList<IDirtyListener>();
    }

    @Override
    public String getDisplayName() {
        // A null name falls back to "default", but an empty name is returned as it stands.
        if (nameText.getText() == null) {
            return DEFAULT_NICE_NAME;
        } else {
            return nameText.getText();
        }
    }

    @Override
    public void setDisplayName(String name) {
        // A null name leaves the text unchanged but is still passed to the loadee.
        if (name != null) {
            nameText.setText(name);
        }
        if (viewer != null) {
            viewer.load(name);
        }
    }

    public void addLoadee(IOptionLoadee view) {
        // Replaces any earlier loadee, since only one is kept.
        viewer = view;
        String name = nameText.getText();
        // Loads at once only when a name is already entered.
        if (name != null && !name.isEmpty()) {
            view.load(name);
        }
    }

    /**
     * A view element has changed, so inform dirty listeners
     */
    private void makeDirty() {
        for (IDirtyListener dirty: dirtyListeners) {
            dirty.makeDirty(true);
        }
    }
    
    /**
     * Register this dirty listener for events from this current box.
     * @param listener the dirty listener to register.
     */
    public void addDirtyListener(IDirtyListener listener) {
        dirtyListeners.add(listener);
    }
}
