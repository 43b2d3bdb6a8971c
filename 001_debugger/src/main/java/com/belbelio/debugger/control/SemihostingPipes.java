/*
 * Holds the buffered output and error pipes and the input pipe for one named semihosting channel,
 * each made with capacity 100000, plus echo and line-buffering flags. dispose releases the output
 * and error pipes.
 */
package com.belbelio.debugger.control;

public class SemihostingPipes
{
  private static final int BUFFER_SIZE = 100000;
  private BufferedPipe mOutputPipe;
  private BufferedPipe mErrorPipe;
  private final Pipe mInputPipe = new Pipe(100000);
  private boolean mRemoteEcho = false;
  /**
   * Line buffering is on by default, and remote echo is off.
   */
  private boolean mLineBuffered = true;
  
  public SemihostingPipes(String name)
  {
    this.mOutputPipe = new BufferedPipe(100000, name + " output");
    this.mErrorPipe = new BufferedPipe(100000, name + " error");
  }
  
  public BufferedPipe getOutputPipe()
  {
    return this.mOutputPipe;
  }
  
  public BufferedPipe getErrorPipe()
  {
    return this.mErrorPipe;
  }
  
  public Pipe getInputPipe()
  {
    return this.mInputPipe;
  }
  
  public boolean hasRemoteEcho()
  {
    return this.mRemoteEcho;
  }
  
  public void setRemoteEcho(boolean remoteEcho)
  {
    this.mRemoteEcho = remoteEcho;
  }
  
  public boolean isLineBuffered()
  {
    return this.mLineBuffered;
  }
  
  public void setLineBuffered(boolean lineBuffered)
  {
    this.mLineBuffered = lineBuffered;
  }
  
  public void dispose()
  {
    this.mOutputPipe.dispose();
    this.mErrorPipe.dispose();
  }
}
