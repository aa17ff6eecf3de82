package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
* A context for cloning of objects.
*/
public interface CloneContext extends AutoCloseable
{
  /**
   * How clones are to be created.
   */
  public static enum CloneCreation
  {
    /**
     * Do not create clones if a listener is informed of a reference.
     */
    DontCreate,
    /**
     * Create clones of the object referenced the same for each reference.
     */
    SharedCreate,
    /**
     * Create a clone every time a listener is informed of a reference.
     */
    SeparateCreate;
  }

  /**
   * Closes this context. After this, it is an error to use it again.
   * Note that the context does not throw exceptions.
   */
  @Override
  void close();

  /**
   * Returns the Drawing for which clones are to be created.
   * @return the target {@link Drawing}
   */
  @NotNull
  Drawing getTargetDrawing();

  /**
   * Returns the handle that registerClone stored for this original, or null if none has been
   * registered yet.
   */
  @Nullable
  AcHandle getRegisteredCloneHandle(@NotNull AcHandle originalHandle);

  /**
   * Returns the cloned object for a given original, if the cloned object is
   * already registered.
   * @param original the original
   * @param <T> the type of the {@link AcHandledObject}
   * @return the registered clone or {@code null}, if none is registered.
   * @throws ClassCastException if the registered clone does not match the class of the original
   */
  @Nullable
  <T extends AcHandledObject<?>> T getRegisteredClone(@NotNull T original);

  /**
   * Registers a clone for a certain object.
   * It is an error to register a clone twice or to new clones with the same handle.
   * @param original the original object
   * @param clone the clone object
   */
  void registerClone(@NotNull AcHandle original, @NotNull AcHandle clone);

  /**
   * Returns the cloned block for the given original.
   */
  public @NotNull AcBlock cloneBlock(@NotNull AcBlock original);

  boolean isTryingToKeepHandleValues();

  /**
   * The creation mode decides whether a reference creates no clone, one clone shared by all
   * references, or a fresh clone for each reference. Listeners still waiting when
   * createMissingClones runs are told of null.
   */
  void addCloneListener(@NotNull AcHandle originalHandle, @NotNull CloneCreation creation, @NotNull CloneListener listener);

  /**
   * Registers a listener for the given original handle.
   */
  void addFinishedCloningListener(@NotNull AcHandle originalHandle, @NotNull FinishedCloningListener listener);

  /**
   * After cloning is more or less finished, the remaining unsatisfied listeners are to be informed
   * of {@code null}.
   *
   * <em>You must always make sure to call this one time before finishing cloning!</em>
   */
  void createMissingClones();
}
