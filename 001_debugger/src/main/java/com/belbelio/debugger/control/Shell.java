/*
 * Runs a command through the host's shell, found once by HostInfo. It builds the argument list for
 * Windows or Linux, starts the process, and copies its streams on StreamPipe threads. Callers
 * construct it, call execute, which blocks until the process exits, and then read the exit code
 * and, when no output streams were given, the captured text. write and terminate work only while
 * execute is running on another thread.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.shell.ShellException;
import com.belbelio.shell.StreamPipe;
import com.belbelio.util.HostInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Shell
{
  /**
   * Resolved on the first construction and shared by every later instance. Either failure becomes
   * a ShellException.
   */
  private static File shell = null;
  private File mWorkingDirectory;
  private List<String> mArgs;
  private ByteArrayOutputStream stdout;
  private ByteArrayOutputStream stderr;
  private Process process;
  private boolean finished = false;
  private int retval;
  
  public Shell(File workingDirectory, List<String> args)
    throws ShellException
  {
    if (shell == null) {
      try
      {
        shell = new File(HostInfo.getShell()).getCanonicalFile();
      }
      catch (RuntimeException e)
      {
        throw new ShellException("A shell could not be found");
      }
      catch (IOException e)
      {
        throw new ShellException("A shell could not be found");
      }
    }
    this.mWorkingDirectory = workingDirectory;
    List<String> newArgs = new ArrayList();
    // On Windows, each argument stays separate after "/c". With no arguments, the shell is started
    // on its own.
    if (HostInfo.isWindows()) {
      if (args.isEmpty())
      {
        newArgs.add(shell.getPath());
      }
      else
      {
        newArgs.add(shell.getPath());
        newArgs.add("/c");
        newArgs.addAll(args);
      }
    }
    if (HostInfo.isLinux()) {
      // On Linux, the arguments are joined with spaces into one "-c" string, so ["ls","-l"]
      // becomes [shell, "-c", "ls -l"]. With no arguments, a login interactive shell is started
      // with "-l -i". On a host that is neither, mArgs stays empty.
      if (!args.isEmpty())
      {
        newArgs.add(shell.getPath());
        newArgs.add("-c");
        StringBuilder sb = new StringBuilder();
        for (String arg : args)
        {
          if (sb.length() > 0) {
            sb.append(" ");
          }
          sb.append(arg);
        }
        newArgs.add(sb.toString());
      }
      else
      {
        newArgs.add(shell.getPath());
        newArgs.add("-l");
        newArgs.add("-i");
      }
    }
    this.mArgs = newArgs;
  }
  
  public Shell(File cwd, String... args)
    throws ShellException
  {
    this(cwd, Arrays.asList(args));
  }
  
  public int execute(OutputStream out, OutputStream err, InputStream in)
    throws ShellException
  {
    ProcessBuilder pb = new ProcessBuilder(this.mArgs);
    pb.directory(this.mWorkingDirectory);
    int retval;
    try
    {
      System.out.println("Here 1");
      this.process = pb.start();
      System.out.println("Here 2");
      // A null out or err is replaced by an in-memory buffer, which getStdout or getStderr can
      // read afterwards.
      if (out == null)
      {
        this.stdout = new ByteArrayOutputStream();
        out = this.stdout;
      }
      if (err == null)
      {
        this.stderr = new ByteArrayOutputStream();
        err = this.stderr;
      }
      StreamPipe outPipe = null;
      outPipe = new StreamPipe("stdout", out, this.process.getInputStream());
      outPipe.start();
      StreamPipe errPipe = null;
      errPipe = new StreamPipe("stderr", err, this.process.getErrorStream());
      errPipe.start();
      StreamPipe inPipe = null;
      // stdin is piped only when a stream is given. Otherwise the process input stays open for
      // write().
      if (in != null)
      {
        inPipe = new StreamPipe("stdin", this.process.getOutputStream(), in);
        inPipe.start();
      }
      try
      {
        System.out.println("Here 4");
        // After the process exits, each pump is told to finish and is given up to one second to
        // drain.
        this.process.waitFor();
        System.out.println("Here 5");
        if (inPipe != null)
        {
          inPipe.setDone();
          inPipe.join(1000L);
        }
        System.out.println("Here 6");
        outPipe.setDone();
        outPipe.join(1000L);
        System.out.println("Here 7");
        errPipe.setDone();
        errPipe.join(1000L);
        System.out.println("Here 8");
      }
      catch (InterruptedException e)
      {
        throw new ShellException("Shell process interrupted", e);
      }
      System.out.println("Here 9");
      this.process.getErrorStream().close();
      this.process.getInputStream().close();
      this.process.getOutputStream().close();
      try
      {
        System.out.println("Here 10");
        // The process has already exited, so this waitFor returns its exit code at once.
        this.retval = this.process.waitFor();
        System.out.println("Here 11");
        retval = this.retval;
      }
      catch (InterruptedException e)
      {
        throw new ShellException("Shell process interrupted", e);
      }
    }
    catch (IOException e)
    {
      throw new ShellException("Unable to close shell stream", e);
    }
    finally
    {
      System.out.println("Here 12");
      // This runs even on failure, so isReady turns false and isFinished true once execute leaves.
      this.process = null;
      this.finished = true;
    }
    return retval;
  }
  
  public void terminate()
  {
    // The process is non-null only while execute is running.
    this.process.destroy();
  }
  
  /**
   * This is true from the process start in execute until execute returns.
   */
  public boolean isReady()
  {
    if (this.process != null) {
      return true;
    }
    return false;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  public int getExitCode()
  {
    return this.retval;
  }
  
  /**
   * Writes the string's default-charset bytes to the process's stdin and flushes, so the input is
   * delivered at once.
   */
  public void write(String value)
    throws IOException
  {
    this.process.getOutputStream().write(value.getBytes());
    this.process.getOutputStream().flush();
  }
  
  public int execute()
    throws ShellException
  {
    return execute(null, null, null);
  }
  
  public String getStdout()
    throws IllegalStateException
  {
    // stdout is null before execute, and also when execute was given an output stream. Both cases
    // throw.
    if (this.stdout == null) {
      throw new IllegalStateException("a custom output stream was provided");
    }
    return baosToString(this.stdout);
  }
  
  public String getStderr()
    throws IllegalStateException
  {
    if (this.stderr == null) {
      throw new IllegalStateException("a custom output stream was provided");
    }
    return baosToString(this.stderr);
  }
  
  private String baosToString(ByteArrayOutputStream baos)
  {
    return baos.toString();
  }
  
  /**
   * Runs a fixed program from the current directory on a background thread, with console streams.
   * It polls isReady every millisecond and then writes two input lines.
   */
  public static void main(String[] args)
    throws ShellException, IOException, InterruptedException
  {
    File cwd = new File(System.getProperty("user.dir"));
    final Shell s = new Shell(cwd, new String[] { "H:\\target_gdb_enabler\\work\\RVI\\applications\\test_win_in\\Debug\\test_win_in.exe" });
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          s.execute(System.out, System.err, System.in);
        }
        catch (ShellException exception)
        {
          DebuggerPlugin.log(exception);
        }
      }
    };
    t.start();
    System.out.println("Starting......");
    while (!s.isReady()) {
      Thread.sleep(1L);
    }
    System.out.println("Ready.");
    s.write("Booo\n");
    s.write("Hello\n");
    t.join();
  }
}
