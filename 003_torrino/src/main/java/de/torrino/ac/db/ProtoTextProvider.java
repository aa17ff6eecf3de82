/*
 * Lets a caller obtain text as an array of ProtoText chunks and then pass that same array back to
 * get the insertion transformation and any background shapes. BackgroundInfo holds one background
 * shape together with its color and a flag that says whether it is filled.
 */
package de.torrino.ac.db;

import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.util.Collection;

public interface ProtoTextProvider
{
  @Nullable
  ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener fontLoadListener);

  @NotNull
  Transformation3D getInsertionTransformation(@NotNull ProtoText[] chunks);

  @Nullable
  Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] chunks);

  /**
   * All three values are fixed in the constructor and cannot change afterwards.
   */
  class BackgroundInfo
  {
    public BackgroundInfo(@NotNull Shape shape, @NotNull AcColor color, boolean filled)
    {
      this.shape = shape;
      this.color = color;
      this.filled = filled;
    }

    @NotNull
    public Shape getShape()
    {
      return shape;
    }

    @NotNull
    public AcColor getColor()
    {
      return color;
    }

    public boolean isFilled()
    {
      return filled;
    }

    @NotNull
    private final Shape shape;

    @NotNull
    private final AcColor color;

    private final boolean filled;
  }

}
