package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;

import gnu.trove.TIntArrayList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The class represents set of channels called also trace ports. 
 * <p>This channel (trace port) is a sequence of channel blocks, and 
 * some other information - name, enabled flag and encoding. 
 * 
 */
public class ChannelSet
{
	/**
	 * Channels are enabled.
	 */
	private boolean mEnabled = true;

	/**
	 * Textual interpretation of channel set, it should concerns 
	 * use case when channel set encode some entity e.g. application
	 * decoding channel(port)  or even some thread.   
	 */
	private String mName;

	
	/**
	 * Collection of channel blocks, channel block defines single channel
	 * or range of channels  
	 */
	private TreeSet<ChannelBlock> mChannelBlocks = new TreeSet<ChannelBlock>();

	/**
	 * Trace Source(Data) encoding type, ITM or STM ports. They are used
	 * in parsing or channels blocks and used as a value range limit. It
	 * is used for case when channel block defines range of ports/channels.
	 */
	private ITraceSource.TraceSourceEncodingType mTraceSourceEncodingType;

	public static enum Encoding
	{
		BINARY("Binary"),
		TEXT("Text"),
		TAE("TAE");
		
		private String mName;
		
		private Encoding(String name)
		{
			mName = name;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString()
		{
			return mName;
		}
	}
	
	/**
	 * Define channel(port) encoding
	 */
	private Encoding mEncoding = Encoding.BINARY;

	/**
	 * Create Channel Set instance
	 * 
	 * @param traceSourceEncodingType
	 *            Type of data(trace) encoding, ITM or STM     
	 */
	public ChannelSet(ITraceSource.TraceSourceEncodingType traceSourceEncodingType)
	{
		mTraceSourceEncodingType = traceSourceEncodingType;
	}

	/**
	 * Create Channel Set instance
	 * 
	 * @param traceSourceEncodingType
	 *            Type of data(trace) encoding, ITM or STM     
	 * @param name
	 *            Label describing this channel set
	 */
	public ChannelSet(ITraceSource.TraceSourceEncodingType traceSourceEncodingType, String name)
	{
		this(traceSourceEncodingType);
		mName = name;
	}

	/**
	 * Create Channel Set instance
	 * 
	 * @param trace
	 *            base instance for creation channels set, it used to
	 *            initiate its state (channel blocks);
	 */
	public ChannelSet(ChannelSet trace)
	{
		// Shares the ChannelBlock objects; they have no setters, so only the set itself is copied.
		mName = trace.mName;
		mChannelBlocks.addAll(trace.mChannelBlocks);
		mEnabled = trace.mEnabled;
		mTraceSourceEncodingType = trace.mTraceSourceEncodingType;

		mEncoding = trace.mEncoding;
	}

	
	/**
	 * Set new trace(channel set channels) encoding
	 * 
	 * @param value
	 *            New trace(channel set channels) encoding value
	 */
	public void setEncoding(Encoding value)
	{
		mEncoding = value;
	}

	/**
	 * @return Return the trace(channel set) channels encoding
	 */
	public Encoding getEncoding()
	{
		return mEncoding;
	}

	/**
	 * @return Return a trace(channel set) name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Change trace (channel set) name
	 * 
	 * @param name
	 *            New name of the trace(channel set) 
	 */
	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * Enable a channel set, and as result of the channel block set.
	 * 
	 * @param enabled
	 *            True - channel set shall be enabled
	 */
	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	/**
	 * Binary search for the block containing a given channel.
	 * 
	 * @param channel
	 *            Port(channel) ID
	 * 
	 * @return The block containing the channel, or <code>null</code>
	 */
	public synchronized ChannelBlock find(int channel)
	{
		// Copies the sorted blocks to index them; the search relies on blocks being sorted and
		// non-overlapping, which combine() maintains.
		ArrayList<ChannelBlock> array = new ArrayList<ChannelBlock>(mChannelBlocks);

		int low = 0;
		int high = array.size() - 1;

		while (low <= high)
		{
			int mid = low + ((high - low) / 2);

			ChannelBlock midVal = array.get(mid);
			// compareTo(int) returns 1 when the block lies above the channel, so the search moves
			// down.
			int cmp = midVal.compareTo(channel);
			if (cmp == 0)
			{
				return midVal;
			}
			else if (cmp < 0)
			{
				low = mid + 1;
			}
			else
			{
				high = mid - 1;
			}
		}
		return null;
	}

	public synchronized boolean overlaps(ChannelSet trace2)
	{
		for (ChannelBlock block1: mChannelBlocks)
		{
			for (ChannelBlock block2: trace2.mChannelBlocks)
			{
				if (block1.overlaps(block2))
				{
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void addChannelSet(ChannelSet trace)
	{
		for (ChannelBlock channelBlock: trace.mChannelBlocks)
		{
			addBlock(channelBlock);
		}
	}

	/**
	 * Remove channels from this set which are shared with a
	 * given set.
	 * 
	 * @param channelSet
	 *            A given channel set
	 */
	public synchronized void removeChannelSet(ChannelSet channelSet)
	{
		for (ChannelBlock channelBlock: channelSet.mChannelBlocks)
		{
			removeBlock(channelBlock);
		}
	}

	/**
	 * Add new channel block into this channel set. The set is
	 * re-balanced.
	 * 
	 * @param newBlock
	 *            Added channel block
	 */
	public synchronized void addBlock(ChannelBlock newBlock)
	{
		// A block equal to an existing one is dropped by the TreeSet; combine() then merges
		// overlapping or adjacent blocks, e.g. 0-2 plus 3 becomes 0-3.
		mChannelBlocks.add(newBlock);
		combine();
	}

	/**
	 * Remove the channels of a given block from this set, the set is
	 * re-balanced
	 * 
	 * @param chBlock
	 *            Channels to remove
	 */
	public synchronized void removeBlock(ChannelBlock chBlock)
	{
		// Splitting at both ends first makes removal align with block edges. Example: from 0-10,
		// removing 3-5 splits to 0-2, 3, 4-10, then 4, 5, 6-10; blocks overlapping 3-5 go, leaving
		// 0-2 and 6-10.
		breakBlock(find(chBlock.getFirst()), chBlock.getFirst());
		breakBlock(find(chBlock.getLast()), chBlock.getLast());

		HashSet<ChannelBlock> blocksToRemove = new HashSet<ChannelBlock>();
		for (ChannelBlock channelBlock: mChannelBlocks)
		{
			if (chBlock.overlaps(channelBlock))
			{
				blocksToRemove.add(channelBlock);
			}
		}
		for (ChannelBlock channelBlock: blocksToRemove)
		{
			mChannelBlocks.remove(channelBlock);
		}
		combine();
	}

	public static ChannelSet parse(ITraceSource.TraceSourceEncodingType traceSourceEncodingType, String s) throws ChannelParseException
	{
		if (s == null || s.trim().isEmpty())
		{
			return new ChannelSet(traceSourceEncodingType);
		}

		ChannelSet channelSet = new ChannelSet(traceSourceEncodingType);
		StringTokenizer st = new StringTokenizer(s, ",");

		String token = null;
		int index = 0;
		try
		{
			while (st.hasMoreTokens())
			{
				token = st.nextToken();
				token = token.trim();

				// A leading '-' is taken as a range with the default start 0, so "-5" means 0-5,
				// not a negative channel.
				int pos = token.indexOf("-");
				if (pos < 0)
				{
					int channel = Integer.parseInt(token);
					channelSet.addBlock(new ChannelBlock(traceSourceEncodingType, channel));
				}
				else
				{
					int channel1 = 0;
					// An open upper end defaults to 65535 for STM and 255 for any other encoding,
					// e.g. "10-" with ITM gives 10-255.
					int channel2 = (traceSourceEncodingType == ITraceSource.TraceSourceEncodingType.STM) ? 65535: 255;

					if (pos > 0)
					{
						channel1 = Integer.parseInt(token.substring(0, pos));
					}
					if (pos < token.length()-1)
					{
						channel2 = Integer.parseInt(token.substring(pos+1));
					}
					channelSet.addBlock(new ChannelBlock(traceSourceEncodingType, channel1, channel2));
				}
				// Counts only trimmed token lengths, not commas or spaces; reported as the
				// position in the error message.
				index += token.length();
			}
		}
		catch (NumberFormatException e)
		{
			String message = e.getLocalizedMessage();
			// Keeps "null" out of the formatted message when the exception has no text.
			if (message == null)
			{
				message = "";
			}
			throw new ChannelParseException(MessageFormat.format(ChannelSet_LS.ERROR_INVALID_CHANNEL, Integer.toString(index), token, message), e);
		}
		return channelSet;
	}

	
	/**
	 * @return Returns number of channel blocks
	 */
	public synchronized int getBlockCount()
	{
		return mChannelBlocks.size();
	}

	/**
	 * @return Returns sum of all channels in block
	 */
	public synchronized int getSize()
	{
		int size = 0;
		for (ChannelBlock channelBlock: mChannelBlocks)
		{
			size += channelBlock.getSize();
		}
		return size;
	}

	/**
	 * Return array of individual ports. Return empty array instead (not
	 * <code>null</code>) in case of empty channel block set.
	 * 
	 * @return Channel set array
	 */
	public int[] listPorts()
	{
		TIntArrayList ports = new TIntArrayList();
		for (ChannelBlock channelBlock: mChannelBlocks)
		{
			// getLast() equals getFirst() for a single channel, so it yields one port.
			for (int i = channelBlock.getFirst(); i <= channelBlock.getLast(); i++)
			{
				ports.add(i);
			}
		}
		return ports.toNativeArray();
	}

	public String getText()
	{
		StringBuilder sbuf = new StringBuilder();
		for (ChannelBlock channelBlock: mChannelBlocks)
		{
			sbuf.append(channelBlock).append(", ");
		}
		if (sbuf.length() > 0)
		{
			// Drops the trailing ", ", e.g. "0-2, 6".
			sbuf.setLength(sbuf.length() - 2);
		}
		return sbuf.toString();
	}

	@Override
	public synchronized String toString()
	{
		return getText();
	}

	/**
	 * Replaces a range containing chNo with pieces so chNo becomes its own single block; null,
	 * single or non-containing blocks are left as they are.
	 */
	private void breakBlock(ChannelBlock block, int chNo)
	{
		if (block == null) { return; }
		if (block.isSingleChannel()) { return; }
		if (!block.contains(chNo)) { return; }
		mChannelBlocks.remove(block);
		ITraceSource.TraceSourceEncodingType traceSourceEncodingType = block.getTraceSourceEncodingType(); 
		if (block.getFirst() == chNo)
		{
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, chNo));
			// When chNo+1 equals the last channel the constructor yields a single block.
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, chNo + 1, block.getLast()));
		}
		else if (block.getLast() == chNo)
		{
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, block.getFirst(), chNo - 1));
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, chNo));
		}
		else
		{
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, block.getFirst(), chNo - 1));
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, chNo));
			mChannelBlocks.add(new ChannelBlock(traceSourceEncodingType, chNo + 1, block.getLast()));
		}
	}

	private void combine()
	{
		ChannelBlock block0 = null;
		// Merges one pair, then restarts, because the TreeSet cannot be changed while iterating;
		// recursion depth equals the number of merges.
		for (ChannelBlock block1: mChannelBlocks)
		{
			if (block0 != null)
			{
				if (block0.overlaps(block1))
				{
					combine(block0, block1);
					combine();
					return;
				}
				else if (block0.isAdjascent(block1))
				{
					combine(block0, block1);
					combine();
					return;
				}
			}
			block0 = block1;
		}
	}

	private void combine(ChannelBlock block1, ChannelBlock block2)
	{
		mChannelBlocks.remove(block1);
		mChannelBlocks.remove(block2);
		// The merged block takes this set's encoding type, not the blocks' own.
		mChannelBlocks.add(new ChannelBlock(mTraceSourceEncodingType, Math.min(block1.getFirst(), block2.getFirst()), Math.max(block1.getLast(), block2.getLast())));
	}

	/**
	 * Re-inset empty set, clear collection of channel(port) blocks
	 */
	public synchronized void clear()
	{
		mChannelBlocks.clear();
	}

	
	/**
	 * Add all channels of type (ITM/STM)
	 */
	public synchronized void addAll()
	{
		// Encodings other than ITM and STM leave the set empty.
		mChannelBlocks.clear();
		switch (mTraceSourceEncodingType)
		{
		case ITM:
			addBlock(new ChannelBlock(mTraceSourceEncodingType, 0, 255));
			break;
		case STM:
			addBlock(new ChannelBlock(mTraceSourceEncodingType, 0, 65535));
			break;
		default:
		}
	}

}
