/* Stand-in for the maker's DTSL STM decoder (not served): the master and channel that data came from. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMSource
{
    public final int masterID;
    public final int channelID;

    public STMSource(int masterID, int channelID)
    {
        this.masterID = masterID;
        this.channelID = channelID;
    }
}
