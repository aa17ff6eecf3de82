/*
 * Wraps a shared XRef and forwards almost every call to it, including reference counting, listener
 * handling, load state, paths, external drawing and resolution. Only getParentDrawing answers from
 * the proxy's own field, and toString appends a marker to the wrapped XRef's text. The constructor
 * registers the proxy with the wrapped XRef.
 */
package de.torrino.ac;

import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * A proxy implementation for {@link XRef}.
 */
class ProxyXRef extends XRef
{
  /**
   * The XRef all queries and state changes are delegated to.
   */
  @NotNull
  private final XRef basicXRef;
  /**
   * Returned by getParentDrawing in place of the wrapped XRef's parent drawing.
   */
  @NotNull
  private final Drawing parentDrawing;

  ProxyXRef(@NotNull XRef basicXRef, @NotNull Drawing parentDrawing)
  {
    this.basicXRef = basicXRef;
    this.parentDrawing = parentDrawing;

    // Done after both fields are assigned, so the wrapped XRef receives a proxy whose delegate and
    // parent are already set.
    basicXRef.registerProxy(this);
  }

  @Override
  void registerProxy(@NotNull ProxyXRef proxy)
  {
    // Passes the registration down, so a proxy wrapping another proxy ends up registering with the
    // innermost XRef of the chain.
    basicXRef.registerProxy(proxy);
  }

  @Override
  void unregisterProxy(@NotNull ProxyXRef proxy)
  {
    basicXRef.unregisterProxy(proxy);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  void increaseReferences(boolean referenceOnly)
  {
    // References taken through this proxy are counted on the wrapped XRef.
    basicXRef.increaseReferences(referenceOnly);
  }

  @Override
  void decreaseReferences(boolean referenceOnly)
  {
    basicXRef.decreaseReferences(referenceOnly);
  }

  @Override
  @NotNull
  public String getName()
  {
    return basicXRef.getName();
  }

  @Override
  public boolean isReferenced()
  {
    return basicXRef.isReferenced();
  }

  @Override
  public boolean isUsedAsOverlay()
  {
    return basicXRef.isUsedAsOverlay();
  }

  @Override
  public boolean isUsedDirectly()
  {
    return basicXRef.isUsedDirectly();
  }

  @Override
  public boolean addLoadStateChangeListener(@NotNull LoadStateChangeListener changeListener)
  {
    return basicXRef.addLoadStateChangeListener(changeListener);
  }

  @Override
  public void removeLoadStateChangeListener(@NotNull LoadStateChangeListener changeListener)
  {
    basicXRef.removeLoadStateChangeListener(changeListener);
  }

  /**
   * Gets the {@link LoadState}.
   *
   * @return the {@link LoadState}
   */
  @Override
  @NotNull
  public LoadState getLoadState()
  {
    return basicXRef.getLoadState();
  }


  @Override
  @NotNull
  public Drawing getParentDrawing()
  {
    // The one value not taken from the wrapped XRef.
    return parentDrawing;
  }

  @NotNull
  @Override
  public String getReferencedPath()
  {
    return basicXRef.getReferencedPath();
  }

  @NotNull
  @Override
  public String getRealPath()
  {
    return basicXRef.getRealPath();
  }

  @NotNull
  @Override
  public Future<Drawing> getFutureExternalDrawing()
  {
    return basicXRef.getFutureExternalDrawing();
  }

  @NotNull
  @Override
  public Drawing getExternalDrawing()
  {
    return basicXRef.getExternalDrawing();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public Throwable getLoadError()
  {
    return basicXRef.getLoadError();
  }

  @Override
  void resolve(@NotNull AcDrawingLoader loader, @NotNull AcSettings settings, @Nullable ReadErrorHandler errorHandler)
  {
    // Resolution and loading run on the wrapped XRef, not on the proxy.
    basicXRef.resolve(loader, settings, errorHandler);
  }

  @Override
  public String toString()
  {
    // The suffix tells a proxy apart from the XRef it wraps in text output.
    return basicXRef + " (Proxy)";
  }
}
