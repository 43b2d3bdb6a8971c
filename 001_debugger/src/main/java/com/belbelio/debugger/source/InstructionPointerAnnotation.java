/*
 * Editor annotation that marks a fixed character offset in a file and paints a small blue arrow in
 * the ruler. Its document position is built lazily from the stored offset and dropped on dispose,
 * so a later request builds it again.
 */
package com.belbelio.debugger.source;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.WrappedAnnotation;

import java.io.File;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;

public class InstructionPointerAnnotation extends WrappedAnnotation
{
    public static Object KEY = "InstructionPointer";
    private int mOffset;
    /**
     * Volatile, so a position set or cleared on one thread is seen by another.
     */
    private volatile Position mPosition;
    
    public InstructionPointerAnnotation(File file, int offset)
    {
        super(file, KEY, 3);
        this.mOffset = offset;
    }
    
    @Override
    public Position getPosition(IEditorPart part)
    {
        // Builds a zero-length position at the stored offset; the editor part argument is not
        // used.
        if (this.mPosition == null)
        {
            this.mPosition = new Position(this.mOffset);
        }
        return this.mPosition;
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        // Cleared so a later getPosition call rebuilds the position from mOffset.
        this.mPosition = null;
    }

    @Override
    public void paint(GC gc, Canvas canvas, Rectangle bounds)
    {
        // Drawn unscaled at the top-left corner of the given bounds.
        gc.drawImage(DebuggerPlugin.getImage("SmallBlueArrow.gif"), bounds.x, bounds.y); //$NON-NLS-1$
    }

}
