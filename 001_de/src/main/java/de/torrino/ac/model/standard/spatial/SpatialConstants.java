package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Binding;

import java.awt.Color;
import java.awt.image.BufferedImage;

import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.LayerSource;
import unnamed.Point2;
import unnamed.Settings;
import unnamed.Transform3D;
import unnamed.Vec3;
import unnamed.ViewKind;

/**
 * Wrapper for spatial nodes which flattens
 * the path of nearly flat nodes into the xy plane
 */
public class SpatialConstants implements SpatialNode
{
  /**
   * Read from the "view.2d.threshold" setting, with 1.0e-6 as default.
   */
  static public final double DEFAULT_THRESHOLD = Settings.getDouble("view.2d.threshold", 1.0e-6);

  /**
   * The zoom factor a view starts with: no zoom.
   */
  static public final double DEFAULT_ZOOM = 1.0;

  /**
   * The scale from model units to view units: one to one.
   */
  static public final double SCALE = 1.0;

  private final SpatialNode inner;
  private final boolean collapsed;
  private Clip effectivePath;

  /**
   * Constructor
   *
   * @param inner the spatial node to wrap
   * @param threshold the collapse threshold
   */
  public SpatialConstants(SpatialNode inner, double threshold)
  {
    this.inner = inner;
    Clip rawPath = inner.getShape();
    Clip path = rawPath;

    // Leaves and invalid paths are not examined. They count as collapsed and keep the path as is.
    if (!inner.isLeaf() && rawPath.isValid())
    {
      /*
       * if the z extent is negligible compared to x and y,
       * re-create the bounding box in the xy plane
       */
      Point2 v1 = rawPath.getMax();
      Point2 v0 = rawPath.getMin();

      Vec3 dv = v1.vectorTo(v0);
      // The larger of the x and y components, used as the scale for the z test.
      double mainX = Math.max(dv.getX(), dv.getY());

      // Example: for dv = (10, 5, 0.000005) and threshold 1e-6, mainX is 10 and the limit is 1e-5,
      // so the node is flattened.
      if (dv.getZ() <= mainX * threshold)
      {
        collapsed = true;
        // Rebuilt from the x and y of the first and last points, with z set to 0.
        BoundingBoxImpl fixedPath = new BoundingBoxImpl();
        fixedPath.add(v0.getX(), v0.getY(), 0);
        fixedPath.add(v1.getX(), v1.getY(), 0);
        path = fixedPath;
      }
      else
        collapsed = false;
    }
    else
    {
      collapsed = true;
    }
    effectivePath = path;
  }

  /** Constructor */
  public SpatialConstants(SpatialNode inner)
  {
    this(inner, DEFAULT_THRESHOLD);
  }

  /** {@inheritDoc} */
  @Override
  public String getLabel()
  {
    return inner.getLabel();
  }

  /** {@inheritDoc} */
  @Override
  public LayerSource getStyle()
  {
    return inner.getStyle();
  }

  /** {@inheritDoc} */
  @Override
  public Clip getShape()
  {
    return effectivePath;
  }

  /** {@inheritDoc} */
  @Override
  public Clip transform(Transform3D global)
  {
    // Goes to the wrapped node, not to the flattened path.
    return inner.transform(global);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isVisible()
  {
    return inner.isVisible();
  }

  /** {@inheritDoc} */
  @Override
  public Binding getBinding()
  {
    return inner.getBinding();
  }

  /** {@inheritDoc} */
  @Override
  public Clip getBounds()
  {
    return inner.getBounds();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isLeaf()
  {
    // True for leaves, for invalid paths and for flattened nodes.
    return collapsed;
  }

  /** {@inheritDoc} */
  @Override
  public Node getTransformer()
  {
    return inner.getTransformer();
  }

  /** {@inheritDoc} */
  @Override
  public int getIndex()
  {
    return inner.getIndex();
  }

  /** {@inheritDoc} */
  @Override
  public BufferedImage renderIcon(int dimension, Color color)
  {
    return inner.renderIcon(dimension, color);
  }

  /** {@inheritDoc} */
  @Override
  public ViewKind getKind()
  {
    return inner.getKind();
  }

  /** {@inheritDoc} */
  @Override
  public Node getSpatial()
  {
    return inner.getSpatial();
  }

}
