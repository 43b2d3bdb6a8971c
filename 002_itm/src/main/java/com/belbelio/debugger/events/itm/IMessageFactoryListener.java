package com.belbelio.debugger.events.itm;

import java.util.List;

/**
 * Listener to which raw data packet messages are transmitted to.
 * <br><br>
 */
public interface IMessageFactoryListener {
    /**
     * Messages ready for transmission to client
     * 
     * @param messages
     *            the list of messages ready for transmission
     */
    public void messagesReady(List<Message> messages);

}
