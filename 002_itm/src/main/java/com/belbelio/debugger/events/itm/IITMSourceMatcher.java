package com.belbelio.debugger.events.itm;

/**
 * Interface used to indicate if a stream is from a specific source
 */
public interface IITMSourceMatcher {

    /**
     * @param streamId
     *            id of the stream
     * @return true if the id is from the specified source
     */
    public boolean matches(int streamId);

}
