package com.belbelio.debugger.events.itm;

/**
 * Receiver for incoming ITM packets
 */
public interface ITMPacketReceiver {

    /**
     * Called with each received packet
     * @param packet the received packet
     */
    public void write( ITMPacket packet );

}
