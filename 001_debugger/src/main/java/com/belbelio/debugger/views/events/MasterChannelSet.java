/*
 * A ChannelSet bound to one trace master number and to the Configuration that owns it, so channel
 * overlap is judged only between sets of the same master.
 */
package com.belbelio.debugger.views.events;

public class MasterChannelSet extends ChannelSet
{
    private int mMaster;
    private Configuration mConfiguration;

    public MasterChannelSet(Configuration configuration, int master)
    {
        // Takes the configuration's encoding and a label built from the master number, for example
        // master 3.
        super(configuration.getTraceSourceEncodingType(), "master " + Integer.toString(master));
        mConfiguration = configuration;
        mMaster = master;
    }
    
    public MasterChannelSet(MasterChannelSet other)
    {
        super(other);
        mMaster = other.mMaster;
        // The copy shares the same Configuration reference.
        mConfiguration = other.mConfiguration;
    }
    
    public MasterChannelSet(Configuration configuration, ChannelSet existingSet, int master)
    {
        super(existingSet);
        mMaster = master;
        mConfiguration = configuration;
    }
    
    public int getMaster() 
    { 
        return(mMaster); 
    }

    public Configuration getConfiguration()
    {
        return mConfiguration;
    }

    @Override
    public void setEnabled(boolean enable)
    {
    	final boolean isEnabled = isEnabled();
    	// Re-applying the current state is a no-op; ChannelSet.setEnabled runs only on a real
    	// change.
    	if (isEnabled == enable) {
    		return;
    	}
    	super.setEnabled(enable);
    }

	public void setConfiguration(Configuration configuration) 
	{
		mConfiguration = configuration;
	}

	public void setMaster(int master)
    {
        mMaster = master;
    }

	public void updateChannelSet(ChannelSet channels) 
	{
		// Existing channels are dropped before the given set's channels are added.
		clear();
		addChannelSet(channels);
	}
    
    public synchronized boolean overlaps(ChannelSet otherSet)
    {
    	boolean overlaps = false;
        // Two master sets overlap only when their masters match and their channels overlap; a
        // plain ChannelSet is compared by channels alone.
        if (otherSet instanceof MasterChannelSet) {
            if (mMaster == ((MasterChannelSet)otherSet).getMaster()) {
                overlaps = super.overlaps(otherSet);
            }
        } else {
        	overlaps = super.overlaps(otherSet);
        }
        return overlaps;
    }
    
    public synchronized String toString()
    {
        return("(master " + mMaster + "): " + super.toString());
    }
}
