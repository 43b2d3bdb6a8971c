/* Stand-in for the debugger engine's loaded image (not served). */
package com.belbelio.debug.service;

public interface IImage
{
    String getName();
}
