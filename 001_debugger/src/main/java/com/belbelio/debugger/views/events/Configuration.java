/*
 * Holds the Events view's channel selection for one trace source: a list of MasterChannelSet
 * entries, plus the selected source name, its encoding type (STM or ITM), and display settings for
 * page size, character width and timestamp units. addAll builds the list from the encoding type,
 * so the encoding must be set before it is called; createDefault selects the controller's first
 * source and then fills the list. The same list drives the summary built by getText, the matches
 * methods that say whether a master/channel pair or ITM port is selected, and XML persistence
 * through saveState and readState. At each of these points the encoding type picks the STM or ITM
 * branch.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.dtsl.ITraceSource.TraceSourceEncodingType;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.ISTMSourceMatcher;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;
import com.belbelio.debugger.events.itm.IITMSourceMatcher;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.events.ChannelSet.Encoding;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import gnu.trove.TIntHashSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *<p> Model that stores the configuration of channels to monitor
 * for a particular trace port.
 * 
 *<p> For STM trace, this is an array of channel sets for each master.
 * For ITM trace, this is simply an array of channel sets containing a
 * single element (for the trace port).
 */
public class Configuration implements ISTMSourceMatcher, IITMSourceMatcher
{
	/**
	 * addAll creates master ids 0 to MAX_STM_MASTERS inclusive, so a full STM configuration has
	 * 129 sets, and getSTMChannelText checks for MAX_STM_MASTERS + 1 distinct masters to report
	 * all masters.
	 */
	public static final int		MAX_STM_MASTERS				= 128;
	/**
	 * The summary code treats a set holding MAX_STM_CHANNELS + 1 (65536) channels as holding every
	 * channel of its master.
	 */
	public static final int		MAX_STM_CHANNELS			= 0xffff;
	/**
	 * getITMChannelText reports all ports when the total reaches MAX_ITM_PORTS + 1 (256).
	 */
	public static final int		MAX_ITM_PORTS				= 0xff;

	/**
	 * The setters clamp page size and width into the MIN/MAX ranges below, and saveState omits
	 * either value while it equals its default.
	 */
	public static final int		DEFAULT_PAGE_SIZE			= 10000;
	public static final int		MAX_PAGE_SIZE				= 1000000;
	public static final int		MIN_PAGE_SIZE				= 10;
	
	public static final int		DEFAULT_CHAR_WIDTH			= 80;
	public static final int		MAX_WIDTH					= 1000;
	public static final int		MIN_WIDTH					= 10;

	/**
	 * XML element and attribute names used by both saveState and readState; renaming one stops
	 * previously saved state from being read back.
	 */
	private static final String	CONFIGURATION_ROOT			= "EventConfiguration";
	private static final String	MASTER_ELEMENT				= "Master";
	private static final String	MASTER_NUMBER				= "id";
	private static final String	ENABLED_ATTR				= "enabled";
	private static final String	SOURCE_ATTR					= "traceSource";
	private static final String SOURCE_IS_FILE_ATTR			= "traceSourceIsFile";
	private static final String	SELECTED_CHANNEL_ATTR		= "selectedMaster";
	private static final String	PROTOCOL_ATTR				= "protocol";
	private static final String ENCODING					= "Encoding";
	private static final String TIMESTAMP_IN_SECONDS_ATTR	= "timestampInSeconds";
	private static final String PAGE_SIZE_ATTR				= "pageSize";
	private static final String	WIDTH_ATTR					= "width";

	/**
	 * May be null when built through createDefault(null); listAvailableTraceSources dereferences
	 * it without a check.
	 */
	private EventViewerController				mController;

	/**
	 * For STM, one entry per master; for ITM, a single entry with master -1. Nothing stops two
	 * entries from sharing a master, which is why getSTMChannelText counts distinct ids.
	 */
	private List<MasterChannelSet>				mChannelSets						= new ArrayList<MasterChannelSet>();
	/**
	 * -1 means no selection; saveState writes the value only when it is zero or more.
	 */
	private int									mSelectedChannelSet					= -1;
	/**
	 * Null means no source is selected; then getChannelText returns null, addAll adds nothing and
	 * matches(int) returns false.
	 */
	private ITraceSource.TraceSourceEncodingType mEncodingType						= null;

	private String								mSelectedTraceSource;
	private boolean								mTimestampInSeconds					= false;
	private int 								mPageSize							= DEFAULT_PAGE_SIZE;
	private int 								mWidth								= DEFAULT_CHAR_WIDTH;
	/*------------------------------------------------------------------------------*/

	public static final Configuration createDefault(EventViewerController controller)
	{
		// Stays null when there is no controller, so the configuration then starts with no source
		// selected.
		ArrayList<EventTraceSourceData> sources = null;

		if (controller != null) {
			sources = new ArrayList<EventTraceSourceData>(controller.listSources());
		}

		Configuration config = new Configuration(controller);
		// setSelectedTraceSource sets the encoding before addAll runs. If no source exists the
		// encoding stays null and the list ends up empty.
		if (sources != null && !sources.isEmpty())
			config.setSelectedTraceSource(sources.get(0));
		else
			config.setSelectedTraceSource(null);
		// add everything - makes it enabled by default (once the source gives the encoding)
		config.addAll(true);
		
		return config;
	}
	/*------------------------------------------------------------------------------*/

	public Configuration(EventViewerController controller)
	{
		mController = controller;
	}
	/*------------------------------------------------------------------------------*/

	public Configuration(EventViewerController controller, ITraceSource.TraceSourceEncodingType encodingType)
	{
		mController = controller;
		mEncodingType = encodingType;
	}
	/*------------------------------------------------------------------------------*/

	public Configuration(EventViewerController controller, Configuration other)
	{
		// The controller comes from the argument, not from other. Each set is rebuilt through the
		// MasterChannelSet constructor with this configuration as owner, so the copy never shares
		// other's list.
		mController = controller;

		List<MasterChannelSet> channels = other.mChannelSets;
		for (MasterChannelSet channel : channels) {
			mChannelSets.add(new MasterChannelSet(this, channel, channel.getMaster()));
		}

		mSelectedTraceSource = other.mSelectedTraceSource;
		mSelectedChannelSet = other.mSelectedChannelSet;
		mEncodingType = other.mEncodingType;
		mTimestampInSeconds = other.mTimestampInSeconds;
		mPageSize = other.mPageSize;
		mWidth = other.mWidth;
	}
	/*------------------------------------------------------------------------------*/

	public ITraceSource.TraceSourceEncodingType getTraceSourceEncodingType()
	{
		return mEncodingType;
	}

	/**
	 * List the trace sources available for events
	 * 
	 * @return an {@link Collection} containing {@link EventTraceSourceData} which
	 * 			refers to the trace sources that have events available, or is empty if
	 * 			there are none.
	 */
	public Collection<EventTraceSourceData> listAvailableTraceSources()
	{
		ArrayList<EventTraceSourceData> sources = new ArrayList<EventTraceSourceData>();
		
		// Only sources that EventsView.isEventCaptureType accepts are returned; the order of
		// listSources is kept.
		for (EventTraceSourceData source : mController.listSources()) {
			if (	EventsView.isEventCaptureType(source.getSource())) {
				sources.add(source);
			}
		}
		
		return sources;
	}
	/*------------------------------------------------------------------------------*/

	/*------------------------------------------------------------------------------*/

	/**
	 * @return the selected trace source as a string or null if not selected
	 */
	public String getSelectedTraceSource()
	{
		return mSelectedTraceSource;
	}
	/*------------------------------------------------------------------------------*/

	/**
	 * Sets the selected trace source.
	 * Note calling this method with a new selection will change the trace source for all masters.
	 */
	public void setSelectedTraceSource(EventTraceSourceData data)
	{
		// defensive. This can be null.
		if(data != null) {
			// The source's display text becomes the stored name. A null argument clears both name
			// and encoding directly, unlike the two-argument overload, which returns early when
			// both names are null.
			setSelectedTraceSource(data.getText(), data.getSource().getEncodingName());
		}
		else {
			mSelectedTraceSource = null;
			mEncodingType = null;
		}
	}
	/*------------------------------------------------------------------------------*/

	public void setSelectedTraceSource(String selectedTraceSource, ITraceSource.TraceSourceEncodingType encodingType)
	{
		// defensive. This can be null.
		if(mSelectedTraceSource == null && selectedTraceSource == null) return;
		
		// An unchanged name returns before the encoding is looked at. For example, with "A"/STM
		// selected, a call with "A"/ITM changes nothing.
		if(mSelectedTraceSource != null && mSelectedTraceSource.equals(selectedTraceSource) == true) return;
		
		// Both branches end with the name and encoding equal to the arguments. The channel set
		// list is never rebuilt here; only addAll does that from the encoding.
		if (mEncodingType == encodingType)
		{
			mSelectedTraceSource = selectedTraceSource;
		}
		else
		{
			mSelectedTraceSource = selectedTraceSource;
			mEncodingType = encodingType;
		}
	}
	/*------------------------------------------------------------------------------*/

	/**
	 * @return a copy of the list of channel sets
	 */
	public List<MasterChannelSet> listMasters()
	{
		// The list is copied, but its MasterChannelSet objects are shared, so changing an element
		// changes this configuration; adding to or removing from the copy does not.
		return new ArrayList<MasterChannelSet>(mChannelSets);
	}
	/*------------------------------------------------------------------------------*/

	public String getText()
	{
		StringBuilder sb = new StringBuilder();

		// Null whenever the encoding is null, in which case only the source text is shown.
		String channelText = getChannelText();

		if(channelText != null && !channelText.isEmpty()) {
			sb.append(channelText).append(" (").append(getSourceText()).append(")");
		}
		else {
			sb.append(getSourceText());
		}

		return sb.toString();
	}
	/*------------------------------------------------------------------------------*/

	private String getSourceText()
	{
		String sourceText;

		if (mSelectedTraceSource != null)
			sourceText = mSelectedTraceSource;
		else
			sourceText = Configuration_LS.NO_TRACE_SOURCE;
		
		return sourceText;
	}
	/*------------------------------------------------------------------------------*/

	private String getSTMChannelText()
	{
		String channelText;

		// Distinct master ids are collected because several sets may belong to one master.
		TIntHashSet masters = new TIntHashSet();
		// determine the number of masters being used
		for (MasterChannelSet set : mChannelSets) {
			masters.add(set.getMaster());
		}

		int channels = 0;
		int masterCount = masters.size();
		// A configuration with no sets at all gets the "no masters" text.
		if(mEncodingType == TraceSourceEncodingType.STM && masterCount == 0) {
			channelText = Configuration_LS.NO_MASTERS;
		}
		// a single disabled channel set is described by the general summary below
		else if (masterCount == 1 && (mChannelSets.size() != 1 || mChannelSets.get(0).isEnabled())) {
			// A single enabled set is described by its size: none, one channel with its text, all
			// 65536, a text listing when it has fewer than six blocks, or else just a channel
			// count.
			if (mChannelSets.size() == 1) {
				MasterChannelSet channelSet = mChannelSets.get(0);

				if (channelSet.isEnabled()) {
					if (channelSet.getSize() == 0) {
						channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_NO_CHANNELS, Integer.toString(channelSet
								.getMaster()));
					}
					else if (channelSet.getSize() == 1) {
						channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_ONE_CHANNEL, Integer.toString(channelSet
								.getMaster()), channelSet.getText());
					}
					else if (channelSet.getSize() == MAX_STM_CHANNELS + 1) {
						channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_ALL_CHANNELS, Integer
								.toString(channelSet.getMaster()));
					}
					else if (channelSet.getBlockCount() < 6){
						channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_SOME_CHANNELS, Integer
								.toString(channelSet.getMaster()), channelSet.getText());
					}
					else {
						channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_MANY_CHANNELS, Integer
								.toString(channelSet.getMaster()), NumberUtils.format(channelSet.getSize()));
					}

					return channelText;
				}
			}

			// Several sets share this master, so the first one's id stands for all of them. Their
			// enabled sizes are summed; for example, enabled sets of 10 and 20 channels give a
			// count of 30.
			int master = mChannelSets.get(0).getMaster();
			channels = 0;
			for (MasterChannelSet channelSet : mChannelSets) {
				if (channelSet.isEnabled()) {
					channels += channelSet.getSize();
				}
			}

			if (channels == 0) {
				channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_NO_CHANNELS, Integer.toString(master));
			}
			else if (channels == (MAX_STM_CHANNELS + 1)) {
				channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_ALL_CHANNELS, Integer.toString(master));
			}
			else {
				channelText = MessageFormat.format(Configuration_LS.ONE_MASTER_MANY_CHANNELS, Integer.toString(master), NumberUtils
						.format(channels));
			}
		}
		else if (masterCount != 1 && masterCount < 6) {
			channels = 0;
			StringBuilder sb = new StringBuilder();

			int[] masterArray = masters.toArray();
			// Ids are sorted so the list reads in ascending order, for example "0,2,5".
			Arrays.sort(masterArray);

			for (int master : masterArray) {
				sb.append(Integer.toString(master)).append(",");
			}

			for (MasterChannelSet channelSet : mChannelSets) {
				if (channelSet.isEnabled()) {
					channels += channelSet.getSize();
				}
			}

			// Drops the trailing comma left by the loop.
			if (sb.length() > 0)
				sb.setLength(sb.length() - 1);

			String masterList = sb.toString();

			// All channels means the enabled sizes add up to masterCount × 65536, for example
			// 196608 for three masters.
			if (channels == (masterCount * (MAX_STM_CHANNELS + 1))) {
				channelText = MessageFormat.format(Configuration_LS.SOME_MASTERS_ALL_CHANNELS, masterList);
			}
			else {
				channelText = MessageFormat.format(Configuration_LS.SOME_MASTERS_MANY_CHANNELS, masterList, NumberUtils.format(channels));
			}
		}
		else {
			channels = 0;

			for (MasterChannelSet channelSet : mChannelSets) {
				if (channelSet.isEnabled()) {
					channels += channelSet.getSize();
				}
			}

			// The 129 masters made by addAll count as all masters; a full count is 129 × 65536 =
			// 8454144, which fits in an int. A single disabled set also reaches this point, with
			// masterCount 1 and channels 0, and falls to the many-masters text.
			if (masterCount == (MAX_STM_MASTERS + 1) ) {				
				if (channels == (masterCount * (MAX_STM_CHANNELS + 1))) {
					channelText = Configuration_LS.ALL_MASTERS_ALL_CHANNELS;
				}
				else {
					channelText = MessageFormat.format(Configuration_LS.ALL_MASTERS_MANY_CHANNELS, NumberUtils.format(channels));
				}
			}
			else {
				if (channels == (masterCount * (MAX_STM_CHANNELS + 1))) {
					channelText = MessageFormat.format(Configuration_LS.MANY_MASTERS_ALL_CHANNELS, NumberUtils.format(masterCount));
				}
				else {
					channelText = MessageFormat.format(Configuration_LS.MANY_MASTERS_MANY_CHANNELS, NumberUtils.format(masterCount), NumberUtils
							.format(channels));
				}
			}
		}

		return channelText;
	}
	/*------------------------------------------------------------------------------*/

	private String getITMChannelText()
	{
		String channelText;

		// Unlike the STM summary, sizes are summed over every set whether it is enabled or not.
		int	ports = 0;

		for (MasterChannelSet channelSet : mChannelSets) {
			ports += channelSet.getSize();
		}

		if (ports == 0) {
			channelText = Configuration_LS.NO_PORTS;
		}
		else if ((ports == 1) && (mChannelSets.size() == 1)) {
			channelText = MessageFormat.format(Configuration_LS.ONE_PORT, mChannelSets.get(0).getText());
		}
		else if (ports == (MAX_ITM_PORTS + 1)) {
			channelText = Configuration_LS.ALL_PORTS;
		}
		else if ((mChannelSets.size() == 1) && (mChannelSets.get(0).getBlockCount() < 6)) {
			channelText = MessageFormat.format(Configuration_LS.SOME_PORTS, mChannelSets.get(0).getText());
		}
		else {
			channelText = MessageFormat.format(Configuration_LS.MANY_PORTS, NumberUtils.format(ports));
		}

		return channelText;
	}

	/*------------------------------------------------------------------------------*/

	private String getChannelText()
	{
		// Returns null for a null encoding; each enum constant other than ITM and STM also leaves
		// it null.
		String channelText = null;

		if (mEncodingType != null) {
			switch (mEncodingType) {
				case ITM:
					channelText = getITMChannelText();
					break;

				case STM:
					channelText = getSTMChannelText();
					break;
			}
		}

		return channelText;
	}
	/*------------------------------------------------------------------------------*/

	@Override
	public String toString()
	{
		return getText();
	}
	/*------------------------------------------------------------------------------*/

	public void clearMasters()
	{
		mChannelSets.clear();
	}
	/*------------------------------------------------------------------------------*/

	public void addAll(boolean clear)
	{
		// With clear false the new sets are appended after the existing ones, so masters can end
		// up repeated.
		if (clear) {
			mChannelSets.clear();
		}

		if (mEncodingType != null) {
			switch (mEncodingType) {
				case ITM:
				{
					// ITM uses one set with master -1 to cover every port.
					MasterChannelSet emc = new MasterChannelSet(this, -1);
					emc.addAll();
					mChannelSets.add(emc);
					break;
				}
				case STM:
					// The loop includes MAX_STM_MASTERS, so it builds 129 sets, for masters 0 to
					// 128.
					for (int i = 0; i <= Configuration.MAX_STM_MASTERS; i++) {
						MasterChannelSet channelSet = new MasterChannelSet(this, i);
						channelSet.addAll();
						mChannelSets.add(channelSet);
					}
					break;
			}
		}
	}
	/*------------------------------------------------------------------------------*/

	public void saveState(Document document, Element root)
	{
		// Adds exactly one EventConfiguration element under root. Attributes still at their
		// defaults are left out, so readState keeps the defaults when it finds them missing.
		Element rootElement = document.createElement(CONFIGURATION_ROOT);
		root.appendChild(rootElement);

		if (mSelectedTraceSource != null) {
			rootElement.setAttribute(SOURCE_ATTR, mSelectedTraceSource);
		}

		if (mEncodingType != null) {
			rootElement.setAttribute(PROTOCOL_ATTR, mEncodingType.name());
		}

		if (mSelectedChannelSet >= 0) {
			rootElement.setAttribute(SELECTED_CHANNEL_ATTR, Integer.toString(mSelectedChannelSet));
		}

		if (mTimestampInSeconds) {
			rootElement.setAttribute(TIMESTAMP_IN_SECONDS_ATTR, Boolean.toString(mTimestampInSeconds));
		}
		
		if (mPageSize != DEFAULT_PAGE_SIZE) {
			rootElement.setAttribute(PAGE_SIZE_ATTR, Integer.toString(mPageSize));
		}

		if (mWidth != DEFAULT_CHAR_WIDTH) {
			rootElement.setAttribute(WIDTH_ATTR, Integer.toString(mWidth));
		}

		// Each set becomes a Master element with its id and encoding. The enabled attribute is
		// written only when it is false. The channel text goes into a CDATA child, which readState
		// hands to ChannelSet.parse.
		for (MasterChannelSet master : mChannelSets) {
			org.w3c.dom.Element masterElement = document.createElement(MASTER_ELEMENT);

			masterElement.setAttribute(MASTER_NUMBER, Integer.toString(master.getMaster()));
			masterElement.setAttribute(ENCODING, master.getEncoding().name());
			
			if (!master.isEnabled())
			{
				masterElement.setAttribute(ENABLED_ATTR, Boolean.valueOf(master.isEnabled()).toString());
			}
			org.w3c.dom.CDATASection data = document.createCDATASection(master.getText());

			masterElement.appendChild(data);

			rootElement.appendChild(masterElement);
		}
	}
	/*------------------------------------------------------------------------------*/

	public static Configuration readState(EventViewerController controller, Element root)
	{
		// Stays null unless a usable protocol attribute is found, and this same value is later
		// passed to ChannelSet.parse for every master.
		TraceSourceEncodingType encodingType = null;
		Configuration config = new Configuration(controller, encodingType);

		org.w3c.dom.NodeList nodes = root.getElementsByTagName(CONFIGURATION_ROOT);

		// Unless exactly one EventConfiguration element exists, the configuration is returned with
		// no source, no sets and default settings.
		if ((nodes != null) && (nodes.getLength() == 1)) {
			org.w3c.dom.Element configurationRoot = (org.w3c.dom.Element) nodes.item(0);

			String traceSource = configurationRoot.getAttribute(SOURCE_ATTR);

			if ((traceSource != null) && (!traceSource.isEmpty())) {
				// Legacy text file based data sources are no longer supported, so
				// show a generic warning and ignore any event configuration that
				// referred to a file based data source.
				String fileAttr = configurationRoot.getAttribute(SOURCE_IS_FILE_ATTR);
				
				// A file-based source only raises a warning: neither source nor encoding is set,
				// yet the master elements below are still read, with a null encoding.
				if (Boolean.parseBoolean(fileAttr)) {
					DebuggerPlugin.showWarning("Import Error", "file based data sources are no longer supported by the Events View", true); 
				} else {
					String sProtocol = configurationRoot.getAttribute(PROTOCOL_ATTR);
					// A missing or unknown protocol name makes valueOf throw; the exception is
					// swallowed and the encoding stays null.
					try {
						encodingType = TraceSourceEncodingType.valueOf(sProtocol);
					} catch (Exception ex) {
						// ignore
					}

					config.setSelectedTraceSource(traceSource, encodingType);
				}
			}

			String selectedChannelSet = configurationRoot.getAttribute(SELECTED_CHANNEL_ATTR);
			if ((selectedChannelSet != null) && (!selectedChannelSet.isEmpty())) {
				// This parseInt sits outside any try, so a non-numeric value is thrown out of
				// readState, unlike bad master ids, which are only logged.
				config.setSelectedChannelSet(Integer.parseInt(selectedChannelSet));
			}

			String timestampInSeconds = configurationRoot.getAttribute(TIMESTAMP_IN_SECONDS_ATTR);
			if ((timestampInSeconds != null) && (!timestampInSeconds.isEmpty())) {
				config.setTimestampInSeconds(Boolean.valueOf(timestampInSeconds));
			}
			
			String pageSize = configurationRoot.getAttribute(PAGE_SIZE_ATTR);
			if ((pageSize != null) && (!pageSize.isEmpty())) {
				// The setter clamps the value, so a saved "5" becomes 10 and "5000000" becomes
				// 1000000.
				config.setPageSize(Integer.parseInt(pageSize));
			}
			
			String charWidth = configurationRoot.getAttribute(WIDTH_ATTR);
			if ((charWidth != null) && (!charWidth.isEmpty())) {
				config.setCharWidth(Integer.parseInt(charWidth));
			}
			
			// Every child node is treated as a Master element.
			org.w3c.dom.NodeList elements = configurationRoot.getChildNodes();

			if ((elements != null) && (elements.getLength() > 0)) {
				for (int i = 0; i < elements.getLength(); i++) {
					org.w3c.dom.Element masterElement = (org.w3c.dom.Element) elements.item(i);

					String strNumber = masterElement.getAttribute(MASTER_NUMBER);
					String strEnabled = masterElement.getAttribute(ENABLED_ATTR);
					String strEncoding = masterElement.getAttribute(ENCODING);
					String strData = null;
					NodeList masterChildren = masterElement.getChildNodes();

					// If several CDATA children exist the last one wins; with none, strData stays
					// null when passed to parse.
					if((masterChildren != null)) {
						for(int j = 0; j < masterChildren.getLength(); j++) {
							Node n = masterChildren.item(j);
							if(n instanceof CDATASection) {
								CDATASection data = (CDATASection) n;
								strData = data.getData();
							}
						}
					}

					try {
						// A bad id is logged and only that master is skipped; the rest are still
						// read.
						int master = Integer.parseInt(strNumber);
						Encoding encoding = null;
						
						if((strEncoding != null) && (!strEncoding.isEmpty())) {
							// for backwards compatibility, this will be null if it doesn't exist
							encoding = Encoding.valueOf(strEncoding);
						}

						ChannelSet channelSet;
						try 
						{
							// Parsing uses the configuration-level encoding, not the per-master
							// Encoding attribute. A parse failure logs and drops only this master.
							channelSet = ChannelSet.parse(encodingType, strData);

							MasterChannelSet masterChannelSet = new MasterChannelSet(config, channelSet, master);
							
							if(encoding != null) {
								// this will be null for legacy configs that don't have encoding information.
								masterChannelSet.setEncoding(encoding);
							}
							
							// An absent enabled attribute leaves the MasterChannelSet's own
							// default in place, matching saveState, which writes only false.
							if ((strEnabled != null) && (!strEnabled.isEmpty())) {
								masterChannelSet.setEnabled(Boolean.parseBoolean(strEnabled));
							}

							// Sets are appended in document order with no duplicate check.
							config.addChannel(masterChannelSet);
						} catch (NumberFormatException nfe) {
							DebuggerPlugin.log(nfe);
						} catch (ChannelParseException cpe) {
							DebuggerPlugin.log(cpe);
						}

					} catch (NumberFormatException exception) {
						DebuggerPlugin.log(exception);
					}
				}
			}
		}

		return config;
	}
	/*------------------------------------------------------------------------------*/

	public void setCharWidth(int width)
	{
		// Clamps into 10..1000; for example, 5 becomes 10 and 2000 becomes 1000.
		mWidth = Math.min(MAX_WIDTH, Math.max(MIN_WIDTH, width));
	}
	/*------------------------------------------------------------------------------*/

	public int getCharWidth()
	{
		return mWidth;
	}
	/*------------------------------------------------------------------------------*/

	public void setPageSize(int pageSize)
	{
		// Clamps into 10..1000000; for example, 0 becomes 10.
		mPageSize = Math.min(MAX_PAGE_SIZE, Math.max(MIN_PAGE_SIZE, pageSize));
	}
	/*------------------------------------------------------------------------------*/

	public int getPageSize()
	{
		return mPageSize;
	}
	/*------------------------------------------------------------------------------*/

	public void addChannel(MasterChannelSet masterChannelSet)
	{
		mChannelSets.add(masterChannelSet);
	}
	/*------------------------------------------------------------------------------*/

	/**
	 * Removes the channel set at the given index from the configuration
	 * @param index
	 */
	public void removeChannel(int index)
	{
		// Uses ArrayList indexing, so an index outside the list throws IndexOutOfBoundsException.
		mChannelSets.remove(index);
	}
	/*------------------------------------------------------------------------------*/

	/**
	 * {@inheritDoc}
	 */
	public boolean matches(int master, int channel)
	{
		// This method is used for matching STM source matchers.
		for (MasterChannelSet channels: mChannelSets) {
			// Only enabled sets match, as in matches(int).
			if (channels.isEnabled() && channels.getMaster() == master && channels.find(channel) != null) {
				// Returns on the first enabled set that has this master and contains the channel;
				// the encoding type is not consulted.
				return true;
			}
		}

		return false;
	}
	/*------------------------------------------------------------------------------*/


	// ISTMSourceMatcher implementation

	public boolean matches(STMSource source)
	{
		// This method is used for matching STM source matchers.
		return matches(source.masterID,	source.channelID);
	}
	/*------------------------------------------------------------------------------*/

	// IITMSourceMatcher implementation
	
	/**
	 * {@inheritDoc}
	 */
	public boolean matches(int port)
	{
		// This method is used for matching ITM tracers.
		// ITM is compatible with STM and can be enabled.
		// If not enabled, then it can be displayed in
		// text formats.
		if (mEncodingType != null)
		{
			// For ITM the port must lie in an enabled set. For STM the port is compared with
			// master ids only, so with master 5 enabled, matches(5) is true whatever channels that
			// set holds.
			switch (mEncodingType) {
				case ITM:
				{
					for (MasterChannelSet channels : mChannelSets) {
						if (channels.isEnabled()) {
							if (channels.find(port) != null) {
								// now found matching channel
								return true;
							}
						}
					}
					break;
				}

				case STM:
				{
					// STM protocol. This engine can't decode the
					// data. Check against enabled master only.
					for (MasterChannelSet channels : mChannelSets) {
						if (channels.isEnabled()) {
							if (channels.getMaster() == port) {
								return true;
							}
						}
					}
					break;
				}
			}
		}

		return false;
	}
	/*------------------------------------------------------------------------------*/

	public EventViewerController getController()
	{
		return mController;
	}
	/*------------------------------------------------------------------------------*/

	public void setSelectedChannelSet(int channel)
	{
		// No range check is made; a negative value simply is not saved.
		mSelectedChannelSet = channel;
	}
	/*------------------------------------------------------------------------------*/
	
	public Encoding getEncoding(int port)
	{
		Encoding type = null;
		
		// Disabled sets are searched too, and the first set containing the port decides; null
		// means no set has it.
		for (MasterChannelSet channels : mChannelSets) {
			if (channels.find(port) != null) {
				type = channels.getEncoding();
				break;
			}
		}
		
		return type;
	}
	/*------------------------------------------------------------------------------*/

	public Encoding getEncoding(int master, int port)
	{
		Encoding type = null;
		
		for (MasterChannelSet channels : mChannelSets) {
			// As in getEncoding(int), but the set must also belong to the given master.
			if (channels.getMaster() == master && channels.find(port) != null) {
				type = channels.getEncoding();
				break;
			}
		}
		
		return type;
	}
	/*------------------------------------------------------------------------------*/

	public boolean isTimestampInSeconds()
	{
		return mTimestampInSeconds;
	}

	public void setTimestampInSeconds(boolean selection)
	{
		mTimestampInSeconds = selection;
	}
	/*------------------------------------------------------------------------------*/
}
