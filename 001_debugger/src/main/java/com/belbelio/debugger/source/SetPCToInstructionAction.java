/*
 * Moves the target's program counter to the code for the caret or selection position in the active
 * editor. On the calling thread it reads the editor, its file and a 1-based line with a 0-based
 * column. A background task then maps the editor file to a debug file name through the
 * controller's source file list and asks for address ranges at that location. It sets the PC to
 * the start of the first range returned. Every failure is written to the plugin log, and none is
 * shown in a dialog. Because the superclass is built with true, the action is enabled even with an
 * empty selection.
 */
package com.belbelio.debugger.source;

import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;

public class SetPCToInstructionAction extends AbstractEditorAction
{
    
    public SetPCToInstructionAction()
    {
        // enable it even when the selection is empty
        super(true);
    }
    
    @Override
    public void run(IAction action)
    {
        final ITextEditor ed = getEditor();
        final File file = getFile();

        // A file exists only for URI-based editor inputs, so other editors are ignored.
        if (ed == null || file == null) return;
        
        Point p = getPosition();
        
        if (p == null)
        {
            DebuggerPlugin.log("Unable to set $PC: cannot identify location in this editor");
            return;
        }
        
        final int line = p.x;
        final int position = p.y;

        if (line < 0 ) return;
        
        final ConnectionController controller = getCurrentController();

        if (controller == null) return;
        
        final int fLine = line;
        final int fPosition = position;
        
        // The work runs off the calling thread because each Future.get() below blocks until the
        // debug target answers.
        Task.callOnAnotherThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean didIt = false;
                    ISourceLocation location = null;
                    
                    Future<List<ISourceFile>> s = controller.commands(false, false).listSourceFiles();
                    
                    // The loop does not stop at a match, so if several entries have the same host
                    // file, the last one sets the location.
                    for (ISourceFile i : s.get())
                    {
                        // File.equals compares abstract paths, so the host file must use the same
                        // path form as the File built from the editor's URI.
                        if (file.equals(i.getHostFile()))
                        {
                            location = new SourceLocation(new SourceFileName(i.getDebugFile()), fLine, fPosition);
                        }
                    }
                    
                    if (location == null)
                    {
                        DebuggerPlugin.log("Unable to set $PC to "+file.getName()+": "+fLine + ", this file is not mapped to the running image");
                        return;
                    }
                    
                    // Asks the target which address ranges the line and column map to.
                    Future<List<IAddressRange>> future = controller.commands(false, false).sourceToAddressRanges(location);
                    List<IAddressRange> list = future.get();
                    
                    // use the start of the first matching range
                    for (Iterator<IAddressRange> i = list.iterator(); i.hasNext(); )
                    {
                        // Only the first range is used: its start address is sent in string form
                        // and the loop breaks at once. An empty list leaves didIt false.
                        IAddressRange r = i.next();
                        controller.commands().setPCCommand(r.getStart().toString());
                        didIt = true;
                        break;
                    }

                    if (!didIt)
                    {
                        DebuggerPlugin.log("Unable to set $PC to "+location.getFileName().getDebugFile()+":"+location.getLineNumber()+", no addresses match this location");
                    }
                }
                catch(Exception exception)
                {
                    // Any failure, including one from a Future.get() call, is only logged.
                    DebuggerPlugin.log(exception);
                }
            }
        });
    }
}
