/*
 * Presents a debug-service dynamic object as a module for the UI, reading its name, host path,
 * symbol load state, address and kind from that object on each call. UXSection holds a named
 * address range and gets its description from its owning module.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;

import java.util.ArrayList;
import java.util.List;

public class UXModule {
    public static class UXSection {

        private UXModule mModule;
        private String mName;
        private IAddress mAddress;
        private long mSize;

        public UXSection(String name, IAddress address, long size) {
            mName = name;
            mAddress = address;
            mSize = size;
        }

        public String getName() {
            return mName;
        }

        public IAddress getAddress() {
            return mAddress;
        }

        public long getSize() {
            return mSize;
        }

        /**
         * Must be called before getDescription, which reads the owning module and throws a
         * NullPointerException while none is set.
         */
        public void setModule(UXModule module) {
            mModule = module;
        }

        public UXModule getModule() {
            return mModule;
        }

        public String getDescription() {
            return mModule.getDescription();
        }

    };

    private IDynamicObject mDynamicObject;
    private List<UXSection> mSections = new ArrayList<UXSection>();

    public UXModule(IDynamicObject dynamicObject) {
        mDynamicObject = dynamicObject;
        mSections = new ArrayList<UXSection>();
        init();
    }

    /**
     * Links each held section back to this module so that its description can be read.
     */
    private void init() {
        for (UXSection section : mSections) {
            section.setModule(this);
        }
    }

    public String getName() {
        return mDynamicObject.getName();
    }

    public String getHostFile() {
        return mDynamicObject.getHostPath();
    }

    public boolean isLoaded() {
        return mDynamicObject.hasLoadedSymbols();
    }

    public IAddress getAddress() {
        return mDynamicObject.getAddress();
    }

    public IDynamicObject.ObjectKind getKind() {
        return mDynamicObject.getKind();
    }

    /**
     * Returns a copy, so callers changing the list do not alter this module's sections.
     */
    public List<UXSection> getSections() {
        return new ArrayList<UXSection>(mSections);
    }

    /**
     * Uses the host path as the description, or an empty string when the dynamic object has no
     * host path.
     */
    public String getDescription() {
        String hostFile = getHostFile();
        return (hostFile != null) ? hostFile : "";
    }

    public long getSize() {
        return 0;
    }

    public IDynamicObject getDynamicObject() {
        return mDynamicObject;
    }
}
