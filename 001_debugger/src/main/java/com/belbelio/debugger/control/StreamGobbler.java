/*
 * Reads an input stream on its own thread, one line at a time, appending each line with "\n" until
 * end of stream, an IOException or a done flag. isDone becomes true when reading stops, and
 * getResult returns the text collected so far.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler
  extends Thread
{
  private InputStream mIs;
  private StringBuilder mResult;
  private boolean mDone;
  
  public StreamGobbler(InputStream is)
  {
    this.mIs = is;
    this.mResult = new StringBuilder("");
  }
  
  public void run()
  {
    try
    {
      InputStreamReader isr = new InputStreamReader(this.mIs);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      this.mDone = false;
      while ((!this.mDone) && ((line = br.readLine()) != null)) {
        this.mResult.append(line + "\n");
      }
    }
    catch (IOException ioe)
    {
      DebuggerPlugin.log(ioe);
    }
    finally
    {
      // The thread is marked done even after an IOException, which is logged.
      this.mDone = true;
    }
  }
  
  public String getResult()
  {
    return this.mResult.toString();
  }
  
  public boolean isDone()
  {
    return this.mDone;
  }
}
