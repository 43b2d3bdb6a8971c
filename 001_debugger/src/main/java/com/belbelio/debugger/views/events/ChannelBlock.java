package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;

/**
 * Represent a data source ports (channels - IDs).The channel block
 * contains a channel pair [mFirst, mLast]; for a range mLast is greater
 * than mFirst, for a single channel mLast is negative.
 */
public class ChannelBlock implements Comparable<ChannelBlock>
{
	/**
	 * mLast of -1 marks a single-channel block; getLast() then reports mFirst.
	 */
	private int mFirst = -1;
	private int mLast = -1;
	
	private ITraceSource.TraceSourceEncodingType mTraceSourceEncodingType;

	/**
	 * Channel block contains single port
	 * 
	 * @param traceSourceEncodingType
	 *            Configured {@link TraceSourceEncodingType type} of
	 *            encoding. Used to validate the channel ID (upper
	 *            limit) of the single trace port block
	 * @param channel
	 *            Port(channel) ID
	 */
	public ChannelBlock(ITraceSource.TraceSourceEncodingType traceSourceEncodingType, int channel)
	{
		mTraceSourceEncodingType = traceSourceEncodingType;
		
		mFirst = channel;
	}

	/**
	 * Return an amount of ports described by channel blocks  
	 * 
	 * @return Amount of ports
	 */
	public int getSize()
	{
		// Example: a block 3-5 has size 3; a single channel has size 1.
		return isSingleChannel() ? 1 : (mLast - mFirst + 1);
	}

	/**
	 * Channel block contains trace ports range. The boundaries are
	 * ordered, so the lower one becomes the first channel.
	 * 
	 * @param traceSourceEncodingType
	 *            Configured {@link TraceSourceEncodingType type} of
	 *            encoding. Used to validate the channel ID limit (upper
	 *            limit) of the trace port block 
	 * @param firstChannel
	 *            First port(channel) ID
	 * @param lastChannel
	 *            Last port(channel) ID
	 */
	public ChannelBlock(ITraceSource.TraceSourceEncodingType traceSourceEncodingType, int firstChannel, int lastChannel)
	{
		mTraceSourceEncodingType = traceSourceEncodingType;
		
		mFirst = Math.min(firstChannel, lastChannel);
		// Equal bounds give a single-channel block, so 7-7 is stored and compared the same as 7.
		if (firstChannel != lastChannel)
		{
			mLast = Math.max(firstChannel, lastChannel);
		}
	}

	@Override
	public String toString()
	{
		return isSingleChannel() ? Integer.toString(mFirst) : (Integer.toString(mFirst) + "-" + Integer.toString(mLast));
	}

	public int getFirst()
	{
		return mFirst;
	}

	public int getLast()
	{
		return isSingleChannel() ? mFirst : mLast;
	}
	
	/**
	 * 
	 * @return True if this channel block represent single channel, 
	 * otherwise returns false
	 */
	public boolean isSingleChannel()
	{
		return mLast < 0;
	}

	/**
	 * Validate channel block against the limits of its encoding type
	 * 
	 * @return True if the block is valid, otherwise false
	 */
	public boolean isValid()
	{
		if (mFirst < 0) return false;
		if (mTraceSourceEncodingType != null)
		{
			switch (mTraceSourceEncodingType)
			{
			case ITM:
				if (mFirst > 255 || mLast > 255) return false;
				break;
			case STM:
				if (mFirst > 65535 || mLast > 65535) return false;				
				break;
			// Encodings other than ITM and STM are never valid, and neither is a null encoding.
			default:
				return false;
			}
			// A range must not be reversed; mLast of -1 (single channel) skips this check.
			return mLast > 0 ? mLast >= mFirst : true;
		}
		else
		{
			return false;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ChannelBlock anotherBlock)
	{
		if (anotherBlock == this || anotherBlock == null) return 0;
		// With equal first channels a single block (mLast -1) sorts before a range. TreeSet order
		// and de-duplication rely on this, and the encoding type is ignored.
		return anotherBlock.mFirst == mFirst ? mLast - anotherBlock.mLast : mFirst - anotherBlock.mFirst;
	}
	
	/**
	 * Three-way test used by ChannelSet.find: 0 if the channel is inside, 1 if the block lies
	 * above it, -1 if below.
	 */
	public int compareTo(int channelId)
	{
		if (contains(channelId)) return 0;
		return getFirst() > channelId ? 1 : -1;
	}

	/**
	 * Check if this channel block overlaps with a given channel block 
	 * 
	 * @param block2
	 *            Given channel block
	 * @return Return true if blocks overlap otherwise returns false.
	 */
	public boolean overlaps(ChannelBlock block2)
	{
		if (getFirst() > block2.getLast()) return false;
		if (getLast() < block2.getFirst()) return false;
		return true;
	}

	/**
	 * Check it two channel block is adjacent one another(channels blocks
	 * are close one another.
	 * 
	 * @param block2
	 *            Other channel block
	 * 
	 * @return Return true  if a given channel block is immediately 
	 * before or after this one, otherwise returns <code>false</code>.
	 */
	public boolean isAdjascent(ChannelBlock block2)
	{
		// Example: 6 is adjacent to 3-5, and so is 2; 7 is not.
		if (getFirst() == block2.getLast()+1) return true;
		if (getLast() == block2.getFirst()-1) return true;
		return false;
	}

	/**
	 * @param channel
	 *            Port(channel) ID
	 * 
	 * @return True if this channel block contains port(channel) with
	 *         given ID otherwise returns <code>false</code>.
	 */
	public boolean contains(int channel)
	{
		if (isSingleChannel())
		{
			return mFirst == channel ? true : false;
		}
		else
		{
			return (mFirst <= channel && mLast >= channel) ? true : false;
		}
	}

	/**
	 * Check if this block contains a given block, i.e. if check block
	 * channels don't lie  outside of this block channel range.
	 * 
	 * @param block
	 *            Checked channel block
	 * 
	 * @return True if check block belongs to this block otherwise
	 *         returns <code>false</code>.
	 */
	public boolean contains(ChannelBlock block)
	{
		// Checking both ends is enough because a block is a contiguous range.
		return (contains(block.getFirst()) && contains(block.getLast()));
	}

	/**
	 * Check if this block belongs to a given block, (i.e. if this
	 * channel block is not shift or full overlap given channel block)
	 * 
	 * @param block
	 *            Given channel block
	 * 
	 * @return True if the given block contains this block
	 */
	
	public boolean isContainedBy(ChannelBlock block)
	{
		return block.contains(this);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals and compareTo; the encoding type is not part of identity.
		final int prime = 31;
		int result = 1;
		result = prime * result + mFirst;
		result = prime * result + mLast;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ChannelBlock other = (ChannelBlock)obj;
		if (mFirst != other.mFirst) return false;
		if (mLast != other.mLast) return false;
		return true;
	}

	public ITraceSource.TraceSourceEncodingType getTraceSourceEncodingType()
	{
		return mTraceSourceEncodingType;
	}
}
