/*
 * Console stream kinds. convert maps a logging message category to one of them, and any category
 * it does not list maps to OUT.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.logging.IConsoleMessage;

public enum STD
{
  IN,  OUT,  ERR,  WARNING,  DEBUG;
  
  private STD() {}
  
  static STD convert(IConsoleMessage.Category category)
  {
    switch (category)
    {
    case INPUT: 
      return IN;
    case OUTPUT_DEBUG: 
      return DEBUG;
    case OUTPUT_INFO: 
      return OUT;
    case OUTPUT_WARNING: 
      return WARNING;
    case OUTPUT_ERROR: 
      return ERR;
    }
    return OUT;
  }
}
