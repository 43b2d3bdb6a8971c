/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a message to the user. */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessage
{
    private final String mText;

    public SystemMessage(String text)
    {
        mText = text;
    }

    public String getLevelOneText()
    {
        return mText;
    }
}
