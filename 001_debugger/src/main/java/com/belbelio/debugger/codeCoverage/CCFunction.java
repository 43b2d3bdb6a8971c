package com.belbelio.debugger.codeCoverage;

import com.belbelio.debug.service.IFunction;

/*
 * Function based code coverage data.
 */
public class CCFunction {
  /**
   * The function this coverage data belongs to, fixed at construction.
   */
  private final IFunction mFunction;

  public CCFunction(IFunction fn) {
    mFunction = fn;
  }
    
}
