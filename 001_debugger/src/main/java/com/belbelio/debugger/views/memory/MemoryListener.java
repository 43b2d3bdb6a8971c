package com.belbelio.debugger.views.memory;

/**
 * Controls display of loaded info that is cached in {@code MemoryData}.
 */
public interface MemoryListener<T> {

    /**
     * Called when the content of the memory data object is about to be updated.
     *
     * @param ur user reference object.
     */
    void loadingContent(T ur);

    /**
     * Called when the content of the memory data object has been updated.
     *
     * @param ur user reference object.
     */
    void contentUpdated(T ur);

    /**
     * Called when loading the content of the memory data object has failed.
     *
     * @param ur user reference object.
     */
    void contentUpdateFailed(T ur);

}
