/*
 * Builds and holds a checkable tree of images, source folders and compilation units used to choose
 * which functions a filter keeps. create walks the symbol service image by image. For each image
 * it makes a ModelImage root, one folder node per distinct parent path, a unit leaf per
 * compilation unit and a placeholder unit, and maps each image to a flat sorted set of its units.
 * The units in that set are the same objects that hang in the tree, so checking through either
 * view changes both. Leaves keep their own check flag while non-empty containers derive checked
 * and grayed states from their children, and setChecked returns each item whose displayed state
 * may have changed.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debug.service.symbols.ISymbolService;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

public class FilterModel {
    
    /**
     * Keys sort by ModelImage.compareTo, so a freshly built ModelImage with the same long name
     * finds the stored entry; each value holds the image's units whether they sit under a folder
     * node or directly under the image.
     */
    private TreeMap<ModelImage, TreeSet<ModelCompilationUnit>> mModel;
    /**
     * Captured once in the constructor; no shown code changes the map afterwards.
     */
    private boolean mIsEmpty = false;
    /**
     * Filter expression copied from a FunctionFilter by updateSelections; null until then.
     */
    private String mExpression = null;

    /**
     * Base tree item
     */
    public static abstract class ModelItem implements Comparable<ModelItem> {
        /**
         * Kept protected because subclasses' compareTo methods read mName and mHash on other
         * items.
         */
        protected String mName;
        /**
         * Fixed at construction from the parent's hash and the name; equals and the compareTo
         * methods rely on it, and setParent does not recompute it.
         */
        protected int mHash;
        /**
         * Created only when the constructor is told the item has children, so it is null for
         * units; addChild on such an item throws NullPointerException.
         */
        private TreeSet<ModelItem> mChildren;
        private ModelItem mParent;
        /**
         * For a container with children this flag is bypassed, since isChecked derives the state
         * from the children.
         */
        private boolean mChecked = false;
        /**
         * Shared by every item as the "nothing changed" result, so callers must not add to a
         * returned collection unless it is known to be a fresh set.
         */
        private static ArrayList<ModelItem> EMPTY_LIST = new ArrayList<ModelItem>();

        public ModelItem(ModelItem parent, String name, boolean hasChildren) {
            mName = name;
            mParent = parent;
            // Must run after mName and mParent are assigned, because the hash is built from both.
            mHash = makeHash();
            if (hasChildren) {
                mChildren = new TreeSet<ModelItem>();
            }
        }
        
        public int getChildCount() {
            return mChildren == null ? 0 : mChildren.size();
        }
                
        /**
         * Recursively sets every descendant and merges what each setChecked reports; the HashSet
         * collapses duplicates, since a container child already recurses inside its own setChecked
         * and siblings share ancestors.
         */
        public Collection<ModelItem> checkChildren(boolean checked) {
            if (mChildren != null) {
                HashSet<ModelItem> checkStateChanged = new HashSet<ModelItem>();
                for (ModelItem child : mChildren) {
                    checkStateChanged.addAll(child.setChecked(checked));
                    checkStateChanged.addAll(child.checkChildren(checked));
                }
                return checkStateChanged;
            }
            return EMPTY_LIST;
        }
        
        /**
         * Return list of ancestors
         */
        public Collection<ModelItem> listAncestors() {
            // Walks from this item's parent up to the root; the item itself is not included.
            HashSet<ModelItem> ancestors = new HashSet<ModelItem>();
            ModelItem ancestor = getParent();
            while (ancestor != null) {
                ancestors.add(ancestor);
                ancestor = ancestor.getParent();
            }
            return ancestors;
        }
        
        /**
         * Set the checked state of this item
         * @return collection of items who's displayed state has changed
         */
        public Collection<ModelItem> setChecked(boolean checked) {
            // Only a real change is reported, as the item plus all its ancestors, because each
            // ancestor container's look is derived from its children. Example: unchecking an
            // already unchecked unit returns the empty list.
            boolean wasChecked = mChecked;
            mChecked = checked;
            if (wasChecked != mChecked) {
                HashSet<ModelItem> checkStateChanged = new HashSet<ModelItem>();
                checkStateChanged.add(this);
                checkStateChanged.addAll(listAncestors());
                return checkStateChanged;
            }
            return EMPTY_LIST;
        }
        
        public boolean isChecked() {
            return mChecked;
        }
        
        public ModelItem getParent() {
            return mParent;
        }
        
        public void setParent(ModelItem parent) {
            mParent = parent;
        }
        
        public void addChild(ModelItem child) {
            mChildren.add(child);
        }
        
        public void removeChild(ModelItem child) {
            mChildren.remove(child);
        }
        
        public ModelItem[] listChildren() {
            if (mChildren != null) {
                // Items without a child set return null rather than an empty array; ModelContainer
                // calls this only after checking the child count.
                return mChildren.toArray(new ModelItem[mChildren.size()]);
            }
            return null;
        }
        
        public boolean hasChildren() {
            if (mChildren != null && mChildren.size() > 0) {
                return true;
            }
            return false;
        }
        
        /**
         * Starts at 1, mixes in the parent's hash (0 for a root) and then the name's hash (0 for
         * null), each step multiplied by 31, so the same name under the same parent always gives
         * the same hash.
         */
        protected int makeHash() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mParent == null) ? 0 : mParent.hashCode());
            result = prime * result + ((mName == null) ? 0 : mName.hashCode());
            return result;
        }
        
        @Override
        public int hashCode() {
            return mHash;
        }
        
        public String getName() {
            return mName;
        }
        
        public abstract Image getImage();
        
        @Override
        public boolean equals(Object obj) {
            // Equality is decided by class and stored hash, so two items of one class with the
            // same parent and name are equal.
            if (obj == null) {
                return false;
            }
            else if (obj.getClass() != this.getClass()) {
                return false;
            }
            else if (mHash == ((ModelItem)obj).mHash) {
                return true;
            }
            return false;
        }
        
        public String getText() {
            return getName();
        }
        
        @Override
        public String toString() {
            return getName();
        }

        /**
         * Plain items are never shown grayed; ModelContainer overrides this.
         */
        public boolean isGrayed() {
            return false;
        }
    };

    /**
     * Image node
     */
    public static class ModelImage extends ModelContainer {
        /**
         * Images are roots, so their hash depends only on the long name.
         */
        public ModelImage(String longName) {
            super(null, longName);
        }

        @Override
        public int compareTo(ModelItem o) {
            // Equal hashes compare as 0; otherwise images order by long name, which sets the order
            // of the model's keys.
            if (mHash == o.mHash) {
                return 0;
            }
            return mName.compareTo(o.mName);
        }

        @Override
        public Image getImage() {
            return DebuggerPlugin.getImage("ImageFile.png");
        }
    };

    /**
     * Path node
     */
    public static class ModelPath extends ModelContainer {
        public ModelPath(ModelItem parent, String pathName) {
            super(parent, pathName);
        }
        
        @Override
        public Image getImage() {
            return DebuggerPlugin.getImage("Folder.gif");
        }

        @Override
        public int compareTo(ModelItem o) {
            if (mHash == o.mHash) {
                return 0;
            }
            // Folders sort ahead of any unit in the same child set; against other items they order
            // by name.
            if (o instanceof ModelCompilationUnit) {
                return -1;
            }
            return mName.compareTo(o.mName);
        };
    };

    /**
     * Compilation unit node
     */
    public static class ModelCompilationUnit extends ModelItem {
        /**
         * The owning image, kept apart from the tree parent because a unit may sit under a folder
         * node.
         */
        private ModelImage mImage;

        public ModelCompilationUnit(ModelItem parent, ModelImage image, String name) {
            super(parent, name, false);
            mImage = image;
        }

        @Override
        public Image getImage() {
            // The placeholder unit gets the source icon with an overlay so it stands apart from
            // real units.
            if ("No Compilation Unit".equals(this.getName())) {
                return DebuggerPlugin.getOverlayImage("SourceAttach.gif", Overlay.NO_NE);
            }
            return DebuggerPlugin.getImage("SourceAttach.gif");
        }

        @Override
        public String getText() {
            // Shows only the leaf of the full name, while getName keeps the whole path used for
            // sorting and hashing.
            return FilePath.getLeafName(super.getName(), true);
        }

        @Override
        public int compareTo(ModelItem o) {
            // Compares by name only: the placeholder "No Compilation Unit" sorts after every other
            // unit and the rest order by full name, so two units with the same name count as one
            // in a TreeSet regardless of parent.
            if (mName.equals(o.mName)) {
                return 0;
            }
            else if ("No Compilation Unit".equals(mName)) {
                return 1;
            }
            else if ("No Compilation Unit".equals(o.mName)) {
                return -1;
            }
            return mName.compareTo(o.mName);
        };

        public ModelImage getParentImage() {
            return mImage;
        }
    };

    /**
     * Container node to propagate up the tree check state
     */
    public static abstract class ModelContainer extends ModelItem {
        
        public ModelContainer(ModelItem parent, String name) {
            // Containers always get a child set, which may stay empty.
            super(parent, name, true);
        }
        
        @Override
        public Collection<ModelItem> setChecked(boolean checked) {
            // With children, the state is pushed down to every descendant and the container's own
            // flag is left alone; the count check also ensures checkChildren returns a fresh
            // HashSet that can take the extra adds. An empty container acts like a leaf.
            if (getChildCount() > 0) {
                Collection<ModelItem> stateChanges = super.checkChildren(checked);
                stateChanges.add(this);
                stateChanges.addAll(listAncestors());
                return stateChanges;
            }
            else {
                return super.setChecked(checked);
            }
        }
        
        @Override
        public boolean isChecked() {
            // Checked when at least one child reports checked, recursing through nested
            // containers. Example: an image with one checked unit among ten shows as checked.
            boolean retval = false;
            if (getChildCount() > 0) {
                ModelItem[] children = listChildren();
                if (children != null) {
                    for (ModelItem item : children) {
                        if (item.isChecked()) {
                            retval = true;
                            break;
                        }
                    }
                }
            }
            else {
                retval = super.isChecked();
            }
            return retval;
        }
        
        @Override
        public boolean isGrayed() {
            // Grayed when the children mix checked and unchecked, or when a checked child is
            // itself grayed. Example: A checked then B unchecked sets both flags, so the loop
            // returns true at B; all checked and none grayed falls through to false.
            if (getChildCount() > 0) {
                ModelItem[] children = listChildren();
                if (children != null) {
                    boolean someChecked = false;
                    boolean someUnchecked = false;
                    for (ModelItem item : children) {
                        if (item.isChecked()) {
                            someChecked = true;
                            if (item.isGrayed()) {
                                return true;
                            }
                        }
                        else {
                            someUnchecked = true;
                        }
                        
                        if (someChecked && someUnchecked) {
                            return true;
                        }
                    }
                }
            }
            return super.isGrayed();
        }
    };

    /**
     * Constructor
     */
    public FilterModel(TreeMap<ModelImage, TreeSet<ModelCompilationUnit>> model) {
        mModel = model;
        // Records whether the map had any images at construction time.
        mIsEmpty = mModel.isEmpty();
    }
    
    /**
     * Returns null if the monitor is cancelled; a DebugException from the symbol service
     * propagates, with the finally block still calling done.
     */
    public static FilterModel create(ISymbolService symbolsService, IProgressMonitor monitor) throws DebugException {

        TreeMap<ModelImage, TreeSet<ModelCompilationUnit>> model = new TreeMap<ModelImage, TreeSet<ModelCompilationUnit>>();
        
        Collection<IImageSymbol> images = symbolsService.listImageSymbols();
        // More than one image gives one unit of work per image, matched by worked(1) below; one
        // image or none uses an indeterminate task.
        if (images.size() > 1) {
            monitor.beginTask(FilterModel_LS.LOADING_FILTERS, images.size());
        }
        else {
            monitor.beginTask(FilterModel_LS.LOADING_FILTERS, IProgressMonitor.UNKNOWN);
        }
        
        try {
            for (IImageSymbol image : images) {
                // Checked only before each image, so an image already being scanned is finished
                // first.
                if (monitor.isCanceled()) {
                    return null;
                }
                
                // Used only for progress text; the tree key uses the long name.
                String imageName = image.getUnmangledName();
                if (imageName == null) {
                    imageName = image.getShortName();
                }

                monitor.subTask(FilterModel_LS.SCANNING_IMAGE + ": " + imageName);

                ModelImage modelImage = new ModelImage(image.getLongName());
                TreeSet<ModelCompilationUnit> compilationUnits = model.get(modelImage);
                // The first time an image is seen it gets a placeholder unit, added both as its
                // child and to the flat set, where compareTo keeps it last.
                if (compilationUnits == null) {
                    compilationUnits = new TreeSet<ModelCompilationUnit>();
                    
                    ModelCompilationUnit empty = new ModelCompilationUnit(modelImage, modelImage, "No Compilation Unit");
                    modelImage.addChild(empty);
                    compilationUnits.add(empty);
                    
                    model.put(modelImage, compilationUnits);
                }
                // Units with the same parent path string share one ModelPath, created on first
                // use.
                HashMap<String, ModelPath> paths = new HashMap<String, ModelPath>();
                Collection<ICompilationUnitSymbol> cuSymbols = symbolsService.listCompilationUnitSymbols(image);
                for (ICompilationUnitSymbol cu : cuSymbols) {
                    String name = cu.getLongName();
                    String parent = FilePath.getParent(name);
                    // A null or empty parent path puts the unit directly under the image.
                    if (parent != null && !parent.isEmpty()) {
                        ModelPath path = paths.get(parent);
                        if (path == null) {
                            path = new ModelPath(modelImage, parent);
                            modelImage.addChild(path);
                            paths.put(parent, path);
                        }
                        ModelCompilationUnit unit = new ModelCompilationUnit(path, modelImage, name);
                        path.addChild(unit);
                        compilationUnits.add(unit);
                    }
                    else {
                        ModelCompilationUnit unit = new ModelCompilationUnit(modelImage, modelImage, name);
                        modelImage.addChild(unit);
                        compilationUnits.add(unit);
                    }
                }
                if (images.size() > 1) {
                    monitor.worked(1);
                }
            }
        }
        finally {
            monitor.done();
        }
        
        // Reached only when every image was scanned without cancellation.
        return new FilterModel(model);
    }
    
    /**
     * Return list of images
     */
    public ModelImage[] listImages() {
        // Images come back in the map's order, by long name.
        return mModel.keySet().toArray(new ModelImage[0]);
    }
    
    /**
     * Return list of compilation units for the image
     */
    public ModelCompilationUnit[] listCompilationUnits(ModelImage image) {
        // The image must be a key of the model; otherwise the lookup yields null and toArray
        // throws NullPointerException.
        TreeSet<ModelCompilationUnit> compilationUnits = mModel.get(image);
        return compilationUnits.toArray(new ModelCompilationUnit[0]);
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }
    
    /**
     * Update the check states for each item in the tree based on the selections from the filter
     */
    public void updateSelections(FunctionFilter filter) {
        setExpression(filter.getExpression());
        for (ModelImage image : mModel.keySet()) {
            // A selected image is first checked down to every descendant, then units the filter
            // does not select are unchecked again; folders and the image follow because the set
            // holds the tree's own leaves. The change sets from setChecked are not used here.
            if (filter.isSelected(image)) {
                image.setChecked(true);
                TreeSet<ModelCompilationUnit> set = mModel.get(image);
                for (ModelCompilationUnit unit : set) {
                    if (!filter.isSelected(unit)) {
                        unit.setChecked(false);
                    }
                }
            }
            else {
                image.setChecked(false);
            }
        }
    }

    public String getExpression() {
        return mExpression;
    }

    public void setExpression(String expression) {
        mExpression = expression;
    }
};
