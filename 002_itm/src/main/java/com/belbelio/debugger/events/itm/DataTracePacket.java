package com.belbelio.debugger.events.itm;

/**
 * A place holder class only. Used to indicate the base class for all data trace packets
 */
public class DataTracePacket extends ITMPacket {
}
