/*
 * Adds the point where the arc and line meet and a leader length to the base dimension data of a
 * diametric dimension. The point is read one coordinate at a time from groups 15/25/35, and the
 * leader length from group 40. write emits the superclass data, then the subclass marker named by
 * getDimensionSubClassName, then these two fields. A second constructor builds an empty instance
 * and then hands it to a ProtoDimension's replayTo.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Diametric dimension entity
 */
abstract class AcBasicDiametricDimension<T extends AcBasicDiametricDimension<T>> extends AcDimension<T>
{
  /**
   * Starts as IPoint3D.ZERO; the setter stores a copy, and the getter returns the stored point.
   */
  @NotNull
  private IPoint3D arcLineIntersection = IPoint3D.ZERO;
  /**
   * Group 40; stays 0 until it is read or set.
   */
  private double leaderLength;

  public AcBasicDiametricDimension(@NotNull Drawing target)
  {
    super(target);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
  {
    super.deepCopyFrom(source, context);
    AcBasicDiametricDimension a = (AcBasicDiametricDimension)source;

    // Copies the point so the copy and the source do not share it.
    arcLineIntersection = a.arcLineIntersection.getCopy();
    leaderLength = a.leaderLength;
  }


  protected AcBasicDiametricDimension(@NotNull ProtoDimension p, @NotNull DxfReadState state) throws AcException
  {
    this(p.getDrawing());
    // The replay runs after this() has set up the fields, so the values it delivers are not
    // overwritten by field defaults.
    p.replayTo(this, state);
  }

  @NotNull
  public IPoint3D getArcLineIntersection()
  {
    return arcLineIntersection;
  }

  public void setArcLineIntersection(@NotNull IPoint3D p)
  {
    arcLineIntersection = p.getCopy();
  }

  public double getLeaderLength()
  {
    return leaderLength;
  }

  public void setLeaderLength(double length)
  {
    leaderLength = length;
  }

  @Override
  public boolean setGroup(short code, double value, @NotNull DxfReadState state)
  {
    switch (code)
    {
      case 15:
      case 25:
      case 35:
        // CoordHelper.set returns the point with one coordinate changed, chosen by the code (15,
        // 25 or 35).
        this.arcLineIntersection = CoordHelper.set(this.arcLineIntersection, code, value);
        return true;
      case 40:
        this.leaderLength = value;
        return true;
      default:
        return super.setGroup(code, value, state);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter w) throws AcException
  {
    super.write(w);
    // The marker name comes from the subclass, so each concrete dimension writes its own name.
    writeSubclassMarker(w, getDimensionSubClassName());
    w.write(15, arcLineIntersection);
    w.writeFloat(40, leaderLength);
  }
}
