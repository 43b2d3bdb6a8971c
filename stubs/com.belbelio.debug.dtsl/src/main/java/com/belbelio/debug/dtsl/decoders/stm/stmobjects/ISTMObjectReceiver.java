/* Stand-in for the maker's DTSL STM decoder (not served): takes decoded STM objects. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public interface ISTMObjectReceiver
{
    /** @return false to stop the decoding */
    boolean write(STMObject object);
}
