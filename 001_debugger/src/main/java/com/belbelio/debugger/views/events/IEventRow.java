/*
 * Read-only event row: column texts, timestamp and source object.
 */
package com.belbelio.debugger.views.events;

public interface IEventRow
{
    String getMaster();
    
    String getChannel();
    
    String getSize();
    
    String getData();
    
    long getTimestamp();
    
    Object getObject();
}
