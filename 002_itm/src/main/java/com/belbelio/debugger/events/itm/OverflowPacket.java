package com.belbelio.debugger.events.itm;

/**
 * Packet representing an overflow.  This is a Leaf packet, so
 * contains no other information.
 */
public class OverflowPacket extends ITMPacket {


	
}
