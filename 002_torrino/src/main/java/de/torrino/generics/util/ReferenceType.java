package de.torrino.generics.util;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * The strength with which a reference holds its object.
 */
public enum ReferenceType {
  /** Keep the object as long as the reference exists. */
  Hard {
    @NotNull
    @Override
    public <T> IReference<T> makeReference(@Nullable T referent) {
      return IReference.hard(referent);
    }
  },
  /** Keep the object until memory runs low. */
  Soft {
    @NotNull
    @Override
    public <T> IReference<T> makeReference(@Nullable T referent) {
      return new SoftReference<>(referent)::get;
    }
  },
  /** Keep the object only while it is referenced elsewhere. */
  Weak {
    @NotNull
    @Override
    public <T> IReference<T> makeReference(@Nullable T referent) {
      return new WeakReference<>(referent)::get;
    }
  };

  /**
   * Create a reference of this type.
   * @param referent referenced object
   * @param <T> type of the referenced object
   * @return reference to the object
   */
  @NotNull
  public abstract <T> IReference<T> makeReference(@Nullable T referent);
}
