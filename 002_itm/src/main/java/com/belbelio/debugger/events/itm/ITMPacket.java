package com.belbelio.debugger.events.itm;

/**
 * Base class for the various ITM packet types
 * <br><br>
 */
public class ITMPacket {
    
    /** Local timestamp value */
    protected long mLocalTimestamp = 0;
    /** Global timestamp value */
    protected long mGlobalTimestamp = 0;
    
    /**
     * Set the local timestamp value for this Packet 
     * @param timestamp the timestamp
     */
    public void setLocalTimestamp( long timestamp )
    {
        // Both timestamps default to 0, which getTimestamp treats as unset for the global one.
        mLocalTimestamp = timestamp;
    }

    /**
     * Set the global timestamp value for this Packet
     * @param timestamp the timestamp
     */
    public void setGlobalTimestamp( long timestamp )
    {
        mGlobalTimestamp = timestamp;
    }
    
    /**
     * @return the global timestamp
     */
    public long getGlobalTimestamp() {
        return mGlobalTimestamp;
    }

    /**
     * @return the local timestamp
     */
    public long getLocalTimestamp() {
        return mLocalTimestamp;
    }

    /**
     * The best possible timestamp available -- Global is preferred.
     * <br><br>
     * @return the best Timestamp value available
     */
    public long getTimestamp() {
        // Use the global timestamp when it has been set
        if (mGlobalTimestamp != 0) {
            // A global timestamp of 0 counts as unset, so a true global time of zero falls back to
            // the local timestamp.
            return mGlobalTimestamp;
        } else {
            return mLocalTimestamp;
        }
    }


}
