/* Stand-in for the maker's text library (not served): a message in the user's language. */
package com.belbelio.text;

public interface IFormattedMessage
{
    String getLocalisedValue();
}
