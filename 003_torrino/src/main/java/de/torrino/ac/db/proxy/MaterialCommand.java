/*
 * Reads a handle value from the graphics stream, resolves it through the drawing to a material
 * and, when drawn, sets that material on the display. Resolution failures are logged and leave the
 * material null, which makes draw a no-op.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcMaterial;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class MaterialCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 34;

  @Nullable
  private final AcMaterial material;

  MaterialCommand(@NotNull final ProxyGraphics graphics)
  {
    final long materialHandleValue = graphics.readLong();
    final AcHandle materialHandle = graphics.getDrawing().getHandle(materialHandleValue);
    if (materialHandle != null)
    {
      // The null check below treats a null result as a handle whose object is not a material. The
      // warning then names the actual object.
      material = materialHandle.getObjectAs(AcMaterial.class);
      if (material == null)
      {
        Debug.warn("Not a material: %0!", materialHandle.getObject());
      }
    }
    else
    {
      // The raw value is formatted with AcHandle.toString because no handle object exists to
      // print.
      Debug.warn("No handle with value %0!", AcHandle.toString(materialHandleValue));
      material = null;
    }
  }

  @Nullable
  public AcMaterial getMaterial()
  {
    return material;
  }

  @Override
  public int getID()
  {
    return ID;
  }

  @Override
  @NotNull
  public String getName()
  {
    return "Material";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    if (material != null)
    {
      display.setMaterial(material);
    }
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "material", material);
  }
}
