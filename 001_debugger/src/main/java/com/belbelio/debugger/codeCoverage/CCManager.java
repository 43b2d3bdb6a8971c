package com.belbelio.debugger.codeCoverage;

/**
 * Code Coverage Manager.
 */
public class CCManager {
}
