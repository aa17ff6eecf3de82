package de.torrino.util.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.ScaleAndTranslate2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.concurrent.Priority;
import de.torrino.util.concurrent.PriorityExecutor;
import de.torrino.util.concurrent.TaskLifeCycleListener;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

/**
 * A raster image with a boundary shape, prepared for drawing in the background.
 * <p>
 * Coordinates are image pixels, with y running downward. The boundary shape is the image rectangle,
 * or the part of it inside a clip shape. Pixels outside the boundary are transparent in the prepared image.
 */
public class FlexibleImage {
  /** The source image. */
  @NotNull
  private final BufferedImage source;
  /** The visible part of the image. */
  @NotNull
  private final Shape boundaryShape;
  /** The prepared image, {@code null} while it is prepared. */
  @Nullable
  private volatile BufferedImage image;

  /**
   * Create a flexible image showing the whole of an image.
   * @param executor  executor for preparing the image
   * @param priority  priority of preparing
   * @param lifeCycle listener informed about the preparing task
   * @param image     the image
   * @param prepare   {@code true}: prepare a copy in a format which draws fast in the background,
   *                  {@code false}: use the image as it is
   */
  public FlexibleImage(@NotNull PriorityExecutor executor, @NotNull Priority priority,
                       @NotNull TaskLifeCycleListener lifeCycle, @NotNull BufferedImage image,
                       boolean prepare) {
    // The source is kept, not the prepared copy, so clipped images made later copy from the
    // original pixels.
    this.source = image;
    this.boundaryShape = new Rectangle(0, 0, image.getWidth(), image.getHeight());
    if (prepare) {
      // The volatile write lets drawing threads see the finished copy without locking. Until then
      // getImage gives null. With a direct executor the copy is ready when the constructor
      // returns.
      executor.executeWithLifeCycle(priority, lifeCycle, () -> this.image = createPrepared(null));
    } else {
      // Used as is: shared with the caller, not copied, and available at once.
      this.image = image;
    }
  }

  /**
   * Create a flexible image showing the part of another one inside a clip shape.
   * @param executor  executor for preparing the image
   * @param priority  priority of preparing
   * @param lifeCycle listener informed about the preparing task
   * @param base      the image to clip
   * @param clipShape the clip shape in image pixels
   */
  public FlexibleImage(@NotNull PriorityExecutor executor, @NotNull Priority priority,
                       @NotNull TaskLifeCycleListener lifeCycle, @NotNull FlexibleImage base,
                       @NotNull Shape clipShape) {
    this.source = base.source;
    // Intersecting with the base boundary means clipping an already clipped image keeps narrowing
    // it, never widening it.
    final Area area = new Area(base.boundaryShape);
    area.intersect(new Area(clipShape));
    this.boundaryShape = area;
    // Always prepared, even when the base was not, because the clip needs its own image. The same
    // area serves as boundary and as clip.
    executor.executeWithLifeCycle(priority, lifeCycle, () -> this.image = createPrepared(area));
  }

  /**
   * Copy the source into a premultiplied ARGB image.
   * @param clip clip shape, or {@code null} for the whole image
   * @return the copy
   */
  @NotNull
  private BufferedImage createPrepared(@Nullable Shape clip) {
    // The copy has the source's size so pixel coordinates stay the same. A new image starts all
    // zero, so pixels outside the clip stay transparent.
    final BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
    final Graphics2D g = result.createGraphics();
    try {
      if (clip != null) {
        g.clip(clip);
      }
      g.drawImage(source, 0, 0, null);
    } finally {
      g.dispose();
    }
    return result;
  }

  /**
   * @return the visible part of the image, in image pixels
   */
  @NotNull
  public Shape getBoundaryShape() {
    return boundaryShape;
  }

  /**
   * @return the prepared image, or {@code null} while it is being prepared
   */
  @Nullable
  public BufferedImage getImage() {
    return image;
  }

  /**
   * Get the transformation from image pixels (y downward) to coordinates with y running upward
   * from the lower image border.
   * @param imageHeight height of the image in pixels
   * @return transformation {@code (x, y) -> (x, imageHeight - y)}
   */
  @NotNull
  public static Transformation2D getYUpwardTransformation(double imageHeight) {
    // With height 100, the top row y = 0 maps to y = 100 and the bottom border y = 100 to y = 0.
    return new ScaleAndTranslate2D(1.0, -1.0, 0.0, imageHeight);
  }
}
