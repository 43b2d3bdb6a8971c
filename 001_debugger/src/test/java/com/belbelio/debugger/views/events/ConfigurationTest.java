/*
 * Tests the event view's channel configuration. It covers defaults built from the controller's
 * first trace source, matching of ITM ports and STM master and channel pairs, how rows are laid
 * out for each encoding, and whether a copy or a DOM export and re-import keeps every setting.
 */
package com.belbelio.debugger.views.events;

import static com.belbelio.debug.dtsl.ITraceSource.TraceSourceEncodingType.ITM;
import static com.belbelio.debug.dtsl.ITraceSource.TraceSourceEncodingType.STM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.dtsl.ITraceSource.TraceSourceEncodingType;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;
import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.views.events.ChannelSet.Encoding;
import com.belbelio.debugger.views.events.itm.ITMRowFactory;

/**
 * The helpers build a configuration from parsed channel text, with no controller behind it.
 */
class ConfigurationTest
{
    /** The channels of a master (-1 for ITM ports) in an encoding. */
    private static MasterChannelSet set(Configuration config, int master, String channels, Encoding encoding)
            throws ChannelParseException
    {
        // The channel text is parsed for the configuration's own encoding type, so ITM and STM
        // sets are read the same way the view reads them.
        MasterChannelSet set = new MasterChannelSet(config,
                ChannelSet.parse(config.getTraceSourceEncodingType(), channels), master);
        set.setEncoding(encoding);
        return set;
    }

    /** An event controller that lists one trace source of the encoding, named after it. */
    private static EventViewerController controller(TraceSourceEncodingType encoding)
    {
        // The fake source reports only the encoding. Everything else is fixed, and it is always
        // enabled.
        ITraceSource source = new ITraceSource()
        {
            public String getName() { return encoding.name(); }
            public TraceSourceEncodingType getEncodingName() { return encoding; }
            public String getEncodingDisplayName() { return encoding.name(); }
            public int getStreamID() { return 1; }
            public boolean isEnabled() { return true; }
        };
        // Only listSources is overridden, which is enough for createDefault to pick the source.
        return new EventViewerController()
        {
            @Override
            public Collection<EventTraceSourceData> listSources()
            {
                return List.of(new EventTraceSourceData(null, source));
            }
        };
    }

    @Test
    void theDefaultConfigurationShowsEveryPortOrMasterOfTheFirstSource()
    {
        // The default ITM configuration covers every port, from 0 up to 255.
        Configuration itm = Configuration.createDefault(controller(ITM));
        assertEquals("All ports (ITM)", itm.getText());
        assertTrue(itm.matches(0) && itm.matches(255));

        Configuration stm = Configuration.createDefault(controller(STM));
        assertEquals("All masters, all channels (STM)", stm.getText());
        // The default STM configuration matches any master and channel, here from 0 and 0 up to
        // 128 and 0xffff.
        assertTrue(stm.matches(0, 0) && stm.matches(128, 0xffff));
    }

    @Test
    void onlyEnabledPortsMatchAndStmDataMatchesByMasterAndChannel() throws Exception
    {
        Configuration itm = new Configuration(null, ITM);
        itm.addChannel(set(itm, -1, "0-3", Encoding.BINARY));
        // This set is added but disabled, so port 8 must not match even though it is listed.
        MasterChannelSet off = set(itm, -1, "8", Encoding.BINARY);
        off.setEnabled(false);
        itm.addChannel(off);
        assertTrue(itm.matches(3));
        // Port 4 lies just past the enabled range 0-3.
        assertFalse(itm.matches(4));
        assertFalse(itm.matches(8));

        Configuration stm = new Configuration(null, STM);
        stm.addChannel(set(stm, 2, "16-31", Encoding.BINARY));
        // Master 2, channel 20 matches. The wrong master, or channel 32 just past 16-31, does not.
        assertTrue(stm.matches(new STMSource(2, 20)));
        assertFalse(stm.matches(new STMSource(1, 20)));
        assertFalse(stm.matches(new STMSource(2, 32)));

        MasterChannelSet offMaster = set(stm, 3, "0-7", Encoding.BINARY);
        offMaster.setEnabled(false);
        stm.addChannel(offMaster);
        // A disabled master rejects even a channel inside its range.
        assertFalse(stm.matches(new STMSource(3, 4)));
    }

    @Test
    void eachEncodingLaysItsPortOutInRowsOfTheWidth() throws Exception
    {
        Configuration config = new Configuration(null, ITM);
        config.addChannel(set(config, -1, "0", Encoding.TEXT));
        config.addChannel(set(config, -1, "1", Encoding.BINARY));
        // A width of 22 fits "0x01020304 0x05060708", which is 21 characters, but not a third
        // word. It also splits the second text line after its 22nd character.
        config.setCharWidth(22); // two words of binary a row
        Message text = new Message(0);
        // The newline ends the first row. The longer line is cut into "line two is longer tha",
        // which is 22 characters, and "n 22".
        text.addBytes("line one\nline two is longer than 22".chars().toArray());
        Message binary = new Message(1);
        // Ten bytes give two full 4-byte words on one row. The remaining two bytes form the short
        // word 0x090a.
        binary.addBytes(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        ITMRowFactory factory = new ITMRowFactory();
        factory.setConfiguration(config);
        // Both messages are passed in one batch. Port 0 is laid out as text and port 1 as binary,
        // according to their sets.
        factory.messagesReady(new ArrayList<Message>(List.of(text, binary)));

        List<String> rows = new ArrayList<String>();
        for (IEventRow row : factory.getRows())
            rows.add(row.getChannel() + " " + row.getData());
        // Each row is written as its channel followed by its data, so the order and the splits are
        // checked together.
        assertEquals(List.of("0 line one", "0 line two is longer tha", "0 n 22", "1 0x01020304 0x05060708",
                "1 0x090a"), rows);
    }

    @Test
    void aCopyAndAnExportKeepEverySetting() throws Exception
    {
        Configuration config = new Configuration(null, ITM);
        config.setSelectedTraceSource("ITM", ITM);
        // The channel text keeps its original spacing, "0-3, 7", through both copies.
        MasterChannelSet ports = set(config, -1, "0-3, 7", Encoding.TAE);
        ports.setEnabled(false);
        config.addChannel(ports);
        config.setTimestampInSeconds(true);
        config.setPageSize(50);
        config.setCharWidth(40);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("ExportedConfiguration");
        document.appendChild(root);
        // The settings are written under a root element that is also the input to readState below.
        config.saveState(document, root);

        // The same checks run on the copy constructor and on the re-imported state, so neither one
        // can drop a setting.
        for (Configuration copy : List.of(new Configuration(null, config), Configuration.readState(null, root)))
        {
            assertTrue(copy.isTimestampInSeconds());
            assertEquals(50, copy.getPageSize());
            assertEquals(40, copy.getCharWidth());
            assertEquals("ITM", copy.getSelectedTraceSource());
            assertEquals(ITM, copy.getTraceSourceEncodingType());
            MasterChannelSet copied = copy.listMasters().get(0);
            assertEquals("0-3, 7", copied.getText());
            assertEquals(Encoding.TAE, copied.getEncoding());
            assertFalse(copied.isEnabled());
        }
    }
}
