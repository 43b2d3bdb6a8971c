/* Stand-in for the maker's shell library (not served): splits the text read from a process stream into lines. */
package com.belbelio.shell;

public abstract class AbstractProcStreamListener implements IProcStreamListener
{
    private final StringBuilder mPending = new StringBuilder();

    /**
     * Called with each complete line, without its line end.
     */
    public abstract void lineRead(String line);

    @Override
    public synchronized void inputReceived(String text)
    {
        mPending.append(text);
        int end;
        while ((end = mPending.indexOf("\n")) >= 0)
        {
            int lineEnd = end > 0 && mPending.charAt(end - 1) == '\r' ? end - 1 : end;
            String line = mPending.substring(0, lineEnd);
            mPending.delete(0, end + 1);
            lineRead(line);
        }
    }
}
