/*
 * Keeps handles to a viewport's background, shade plot and visual style objects, read from DXF
 * groups 332, 333 and 348 and written back under the same codes. While reading, a handle string
 * only registers a setter with the ReadContext, and the setter fills the field once the target is
 * resolved. When copying, the CopyContext gets a link object that stores the copied handle. The
 * fields are package-private so these setter and link classes can assign them.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DrawingVersion;

import java.util.Collection;

import unnamed.ReadContext;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.DxfHandler;

/**
 * Class ViewportStyleReferences
 *
 */
public class ViewportStyleReferences implements NodeCollector, DxfHandler
{

  //================================================
  // Static variables
  //================================================
  public static final DrawingVersion DEFAULT_SETTING = DrawingVersion.MATERIAL_ENTITY;

  //================================================
  // Variables
  //================================================
  Handle background;
  Handle shadePlot;
  Handle visualStyle;

  //================================================
  // Constructors
  //================================================

  public ViewportStyleReferences()
  {
  }

  public ViewportStyleReferences(ViewportStyleReferences other, CopyContext ctx)
  {
    // Each non-null reference is copied with CreateMode.SharedCreate, and the field is set only
    // when the link's copyTo runs, so right after construction the fields can still be null.
    if (other.background != null) ctx.copyObject(other.background, CreateMode.SharedCreate, new ViewportBackgroundLink(this));
    if (other.shadePlot != null) ctx.copyObject(other.shadePlot, CreateMode.SharedCreate, new ViewportShadePlotLink(this));
    if (other.visualStyle != null) ctx.copyObject(other.visualStyle, CreateMode.SharedCreate, new ViewportVisualStyleLink(this));
  }

  //================================================
  // Implementation of DxfHandler
  //================================================
  @Override
  public boolean onDouble(final short aCode, final double theValue, ReadContext ctx)
  {
    // Doubles, shorts, ints, longs and byte data are not taken here and return false;
    // ViewportShading overrides some of these.
    return false;
  }

  @Override
  public boolean onShort(final short aCode, final short theValue, ReadContext ctx)
  {
    return false;
  }

  @Override
  public boolean onInt(final short aCode, final int anInt, ReadContext ctx)
  {
    return false;
  }

  @Override
  public boolean onLong(final short aCode, final long aLong, ReadContext ctx)
  {
    return false;
  }

  @Override
  public boolean onString(final short aCode, final String theValue, ReadContext ctx)
  {
    switch (aCode)
    {
      case 332:
        // A parsed id of 0 registers nothing and leaves the field null, yet the code still counts
        // as handled.
        Long aid = Handle.parse(theValue);
        if (aid != 0) ctx.awaitObject(aid, new ViewportBackgroundSetter(this));
        return true;
      case 333:
        aid = Handle.parse(theValue);
        if (aid != 0) ctx.awaitObject(aid, new ViewportShadePlotSetter(this));
        return true;
      case 348:
        aid = Handle.parse(theValue);
        if (aid != 0) ctx.awaitObject(aid, new ViewportVisualStyleSetter(this));
        return true;
    }
    return false;
  }

  @Override
  public boolean onBytes(final short aCode, final byte[] data, ReadContext ctx)
  {
    return false;
  }

  @Override
  public boolean onEnd(ReadContext context)
  {
    // Always reports the end as handled; nothing is checked here.
    return true;
  }

  @Override
  public void visitEntity(ChangeListener aListener)
  {
  }

  @Override
  public void visitTable(CountingWriter writer)
  {
    // Each reference is compared against null, the value a field keeps when no reference was ever
    // resolved.
    writer.writeReferenceIfChanged(332, background, null);
    writer.writeReferenceIfChanged(333, shadePlot, null);
    writer.writeReferenceIfChanged(348, visualStyle, null);
  }


  @Override
  public void collect(Collection<Node> aSet)
  {
  }
  
}// ViewportStyleReferences
