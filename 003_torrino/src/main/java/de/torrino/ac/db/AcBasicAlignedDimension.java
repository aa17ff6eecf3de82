/*
 * Holds the two extension line start points and the oblique angle of an aligned dimension, on top
 * of the base dimension data. Points are read one coordinate at a time from groups 13/23/33 and
 * 14/24/34, and the angle from group 52 in degrees. write emits the superclass data, then the
 * AcDbAlignedDimension subclass marker, then these fields. Setters and deepCopyFrom store copies
 * of points, but the getters return the stored point itself.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;

public abstract class AcBasicAlignedDimension<T extends AcBasicAlignedDimension<T>>
        extends AcDimension<T>
{
  public static final String AUTOCAD_CLASS_NAME = "AcDbAlignedDimension";

  @NotNull
  private IPoint3D extensionLine1Start = IPoint3D.ZERO;
  @NotNull
  private IPoint3D extensionLine2Start = IPoint3D.ZERO;

  /**
   * The default is a quarter circle, and it is written with 90.0 as the extra argument in write.
   */
  @NotNull
  private Angle obliqueAngle = Angle.QUARTER_CIRCLE_DEGREES;

  public AcBasicAlignedDimension(@NotNull Drawing target)
  {
    super(target);
  }


  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
  {
    super.deepCopyFrom(source, context);
    AcBasicAlignedDimension a = (AcBasicAlignedDimension)source;

    // Points are copied so the copy and the source hold separate point objects.
    extensionLine1Start = a.extensionLine1Start.getCopy();
    extensionLine2Start = a.extensionLine2Start.getCopy();
    obliqueAngle = a.obliqueAngle;
  }

  @NotNull
  public IPoint3D getExtensionLine1Start()
  {
    // Returns the stored point without copying it; only the setter copies.
    return extensionLine1Start;
  }

  public void setExtensionLine1Start(@NotNull IPoint3D p)
  {
    extensionLine1Start = p.getCopy();
  }

  @NotNull
  public IPoint3D getExtensionLine2Start()
  {
    return extensionLine2Start;
  }

  public void setExtensionLine2Start(@NotNull IPoint3D p)
  {
    extensionLine2Start = p.getCopy();
  }

  @NotNull
  public Angle getObliqueAngle()
  {
    return obliqueAngle;
  }

  public void setObliqueAngle(@NotNull Angle oblique)
  {
    obliqueAngle = oblique;
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState state)
  {
    switch (code)
    {
      case 13:
      case 23:
      case 33:
        // CoordHelper.set returns the updated point, which must be stored back; for example, code
        // 23 changes the Y coordinate of the first start point.
        extensionLine1Start = CoordHelper.set(extensionLine1Start, code, value);
        return true;
      case 14:
      case 24:
      case 34:
        extensionLine2Start = CoordHelper.set(extensionLine2Start, code, value);
        return true;
      case 52:
        // The oblique angle in DXF is in degrees.
        obliqueAngle = Angle.degrees(value);
        return true;
      default:
        return super.setGroup(code, value, state);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter w) throws AcException
  {
    super.write(w);
    // The subclass marker must come before the aligned dimension groups.
    writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
    w.write(13, extensionLine1Start);
    w.write(14, extensionLine2Start);
    w.write(52, obliqueAngle, 90.0);
  }
}
