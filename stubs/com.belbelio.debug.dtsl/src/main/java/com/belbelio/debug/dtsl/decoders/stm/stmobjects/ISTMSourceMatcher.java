/* Stand-in for the maker's DTSL STM decoder (not served): chooses the masters and channels whose data is wanted. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public interface ISTMSourceMatcher
{
    boolean matches(STMSource source);
}
