package com.belbelio.debugger.util;

import java.io.File;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.ui.IEditorPart;

/**
 * Base class for annotations that specify position information in some native
 * format (e.g. offset into a file) rather than as a line/column pair in a text
 * document. Subclasses implement a method to provide a Position for a
 * specific editor.
 */
public abstract class WrappedAnnotation extends Annotation implements IAnnotationPresentation
{
	/** Instruction Source layer */
	public static final int INSTRUCTION_SOURCE_LAYER = 1;
	
	/** Breakpoint layer */
	public static final int BREAKPOINT_LAYER = 2;
	
	/** Pointer layer */
	public static final int POINTER_LAYER = 3;
	
	private int mLayer;
	private Object mKey;
	private File mFile;
	private IAnnotationModel mModel;
	
	public WrappedAnnotation(File file, Object key, int layer)
	{
		super(true /* is persistent */);
		
		setLayer(layer);
		setKey(key);
		setFile(file);
	}
	
	private void setFile(File file)
	{
		if (file == null)
			throw new NullPointerException();
		
		mFile = file;
	}
	
	public File getFile()
	{
		return mFile;
	}
	
	private void setKey(Object key)
	{
		mKey = key;
	}
	
	public Object getKey()
	{
		return mKey;
	}
	
	public abstract Position getPosition(IEditorPart editor);
	
	public void setAnnotationModel(IAnnotationModel model, IEditorPart editor)
	{
		// Detaches from any previous model first, so the annotation is never left registered in
		// two models.
		removeAnnotation();
		
		// Once dispose has marked it deleted, the annotation stays detached whatever model is
		// passed.
		if (isMarkedDeleted())
			return;
		
		mModel = model;
		// A null model or editor leaves the annotation detached. With a null editor the model is
		// still remembered, but nothing is added to it.
		if (mModel == null || editor == null)
			return;
		
		Position position = getPosition(editor);
		// Subclasses may return null when no position can be found; the annotation is then not
		// shown.
		if (position != null)
			mModel.addAnnotation(this, position);
	}
	
	public IAnnotationModel getAnnotationModel()
	{
		return mModel;
	}

	public int getLayer()
	{
		return mLayer;
	}

	public void setLayer(int layer)
	{
		mLayer = layer;
	}
	
	@Override
	public String toString()
	{
		// mFile is null after dispose, so the name part is left out then.
		return mKey + ":" + mLayer + ":" + (mFile == null ? "" : mFile.getName() + "[" + System.identityHashCode(this) + "]");
	}

	public void dispose()
	{
		// Marking deleted first stops a later setAnnotationModel from adding it back.
		markDeleted(true);
		
		// Must run before mModel is cleared, because removal goes through mModel.
		removeAnnotation();

		mKey = null;
		mFile = null;
		mModel = null;
	}

	public void removeAnnotation()
	{
		if (mModel != null)
			mModel.removeAnnotation(this);
	}

}
