package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

/**
 * A context that interprets clones to be the objects themselves.
 */
public class FlatCloneContext implements CloneContext {

    /**
     * The drawing into which clones would be placed; since nothing is copied, it is only handed
     * back to callers.
     */
    @NotNull
    private final Drawing targetDrawing;

    public FlatCloneContext(@NotNull Drawing targetDrawing) {
        this.targetDrawing = targetDrawing;
    }

    @Override @NotNull
    public Drawing getTargetDrawing() {
        return targetDrawing;
    }

    /**
     * Get the clone handle for a registered handle.
     *
     * @param handle the object to get the clone handle for.
     *               Should not be {@code null}!
     * @return the same handle
     */
    @Override
    public AcHandle getRegisteredCloneHandle(@NotNull AcHandle handle) {
        // Handles map to themselves because this context treats every object as its own clone.
        return handle;
    }

    /**
     * Get the clone for a registered object.
     *
     * @param entity the object to get the clone for.
     *               Should not be {@code null}!
     * @return the same object
     */
    @Override
    public <T extends AcHandledObject<?>> T getRegisteredClone(@NotNull T entity) {
        // Returns the very instance passed in, so callers that modify the "clone" modify the
        // original.
        return entity;
    }

    /**
     * Register a clone. This is necessary to keep references to
     * registered entities intact when cloning a set of entities.
     *
     * @param cloneHandle  clone to add. Should not be {@code null}!
     *                     This must be the same handle as {@code originalHandle}!
     * @param originalHandle original handle of the clone. Should not be {@code null}!
     */
    @Override
    public void registerClone(@NotNull AcHandle cloneHandle, @NotNull AcHandle originalHandle) {
        // Only identity registrations are consistent with this context; any other pairing would
        // break the rule that clone and original are the same.
        Debug.insist(cloneHandle == originalHandle);
    }

    /**
     * Clones a block.
     *
     * @param block block to clone. Should not be {@code null}!
     * @return the block itself
     */
    @Override
    @NotNull
    public AcBlock cloneBlock(@NotNull AcBlock block) {
        // No copy is made, so the block stays shared with its current owner.
        return block;
    }

    /**
     * Register a clone creation listener for cases in which the real clone must be created separately.
     * The listener is called instantly.
     *
     * @param originalHandle         handle of the original to clone
     * @param cloneCreation     how the clone is created
     * @param cloneCallListener the call listener for the clone
     */
    @Override
    public void addCloneListener(@NotNull AcHandle originalHandle, @NotNull CloneCreation cloneCreation, @NotNull CloneListener cloneCallListener) {
        // Only SeparateCreate builds a real deep clone, registered with this context; every other
        // mode reports the original as its own clone.
        if (cloneCreation == CloneCreation.SeparateCreate) {
            // The listener gets the new clone's handle, which differs from the original handle
            // passed as first argument.
            cloneCallListener.createdClone(originalHandle, originalHandle.getObject().createAndRegisterDeepClone(this).getHandle());
        } else {
            cloneCallListener.createdClone(originalHandle, originalHandle);
        }
    }

    /**
     * Register a clone creation listener to be called when the handled object is completely cloned.
     *
     * @param handledObjectHandle            the handle of the object to listen to
     * @param finishedCloningListener a listener to be notified
     */
    @Override
    public void addFinishedCloningListener(@NotNull AcHandle handledObjectHandle, @NotNull FinishedCloningListener finishedCloningListener) {
        // Fires at once with the original as both source and clone, because there is no deferred
        // cloning work to wait for.
        finishedCloningListener.finishedCloning(handledObjectHandle, handledObjectHandle, this);
    }

    /**
     * Should be called when cloning of a set of entities has completed.
     */
    @Override
    public void createMissingClones() {
        // nothing to do
    }

    @Override
    public void close() {
        // Closing runs the same final step as a finished cloning pass, which here does nothing.
        createMissingClones();
    }

    /**
     * @return {@code true} if this context tries to keep the handle distribution for
     * cloned entities.
     */
    @Override
    public boolean isTryingToKeepHandleValues() {
        // The handle values stay as they are because nothing is copied, not because this context
        // tries to keep them.
        return false;
    }
}
