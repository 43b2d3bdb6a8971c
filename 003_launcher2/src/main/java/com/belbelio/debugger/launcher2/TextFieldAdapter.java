/*
 * Adapts an SWT Text to ITextField, passing get, set and enable calls straight through. Each
 * observe call adds another modify listener, and since SWT also sends modify events for setText,
 * the observer hears about programmatic changes as well as typing.
 */
package com.belbelio.debugger.launcher2;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public class TextFieldAdapter  implements ITextField
{
    private Text impl;
    
    public TextFieldAdapter(Text impl)
    {
        this.impl = impl;
    }

    @Override
    public String getText()
    {
        return impl.getText();
    }


    @Override
    public void observe(final UiObserver observer)
    {
        impl.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e)
            {
                observer.notifyUserAction();
            }
        });
    }

    @Override
    public void setText(String text)
    {
        impl.setText(text);
    }

    @Override
    public void enable(boolean yesNo)
    {
        impl.setEnabled(yesNo);
    }
}
