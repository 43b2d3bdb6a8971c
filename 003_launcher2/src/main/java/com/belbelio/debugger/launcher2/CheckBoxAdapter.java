/*
 * Adapts an SWT Button to the ICheckBox interface by passing check state straight through to the
 * button's selection and turning its selection events into UiObserver notifications.
 */
package com.belbelio.debugger.launcher2;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class CheckBoxAdapter implements ICheckBox {

    private Button impl;

    public CheckBoxAdapter(Button impl) {
        this.impl = impl;
    }

    @Override
    public void observe(final UiObserver observer) {
        // Both ordinary and default selection report the same argument-free user action, so the
        // observer must read isChecked itself; each call to observe adds one more listener to the
        // button.
        impl.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                observer.notifyUserAction();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                observer.notifyUserAction();
            }
        });
    }

    @Override
    public void check() {
        impl.setSelection(true);
    }

    @Override
    public void uncheck() {
        impl.setSelection(false);
    }

    @Override
    public boolean isChecked() {
        return impl.getSelection();
    }
}
