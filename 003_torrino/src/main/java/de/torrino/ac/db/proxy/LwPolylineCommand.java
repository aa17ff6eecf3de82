/*
 * Reads a length-prefixed block of lightweight polyline data from the graphics stream and parses
 * it into an AcLwPolyline bound to the drawing. An invalid length or an empty block leaves the
 * polyline null; draw then does nothing, and dumpData prints nothing. A parse failure is only
 * logged, and the partly filled polyline is kept.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.io.dwg.base.ProxyStream;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.TrafoUtil;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class LwPolylineCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 33;

  @Nullable
  private final AcLwPolyline polyline;

  LwPolylineCommand(@NotNull final ProxyGraphics graphics)
  {
    final int dataLength = graphics.readInt();
    // Negative lengths and lengths within 8 of Integer.MAX_VALUE are rejected before any data
    // bytes are read, so the rounding below cannot overflow.
    if (dataLength < 0 || dataLength > Integer.MAX_VALUE - 8)
    {
      Debug.warn("Invalid data length %0 in LW POLYLINE proxy object!", dataLength);
      polyline = null;
      return;
    }
    // The buffer is rounded up to a multiple of four so that padding after the data is consumed as
    // well. For example, a length of 10 gives 13 & ~3 = 12 bytes.
    final byte[] polylineData = new byte[(dataLength + 3) & ~3];
    graphics.readBytes(polylineData);
    // A zero length still reads its empty buffer but produces no polyline.
    if (dataLength > 0)
    {
      final AcLwPolyline p = new AcLwPolyline(graphics.getDrawing());
      try
      {
        // The parser works on a separate ProxyStream over the copied bytes, so a failure inside it
        // cannot disturb the position of the outer graphics stream.
        ProxyStream.readLwPolylineData(new ProxyStream(graphics.getDrawing(), polylineData), p);
      }
      catch (IOException e)
      {
        Debug.warn("Error during handling of LW POLYLINE proxy object!");
      }
      polyline = p;
    }
    else
    {
      polyline = null;
    }
  }

  @Nullable
  public AcLwPolyline getPolyline()
  {
    return polyline;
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
    return "LwPolyline";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    if (polyline != null)
    {
      display.drawLwPolyline(polyline);
    }
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
    if (polyline == null)
    {
      return;
    }

    final AcLwPolyline.LwVertex[] vertices = polyline.getVertices();
    stream.printf("%s%20s: %s\n", indent, "# vertices", vertices.length);
    for (int i = 0; i < vertices.length; i++)
    {
      final AcLwPolyline.LwVertex vertex = vertices[i];
      stream.printf("%s%20s: %s\n", indent, "vertex #", i);
      final String subIndent = indent + "  ";
      stream.printf("%s%20s: %s\n", subIndent, "position", TrafoUtil.toString(vertex));
      stream.printf("%s%20s: %s\n", subIndent, "id", vertex.getId());
      stream.printf("%s%20s: %s\n", subIndent, "bulge", vertex.getBulge());
      stream.printf("%s%20s: %s\n", subIndent, "start width", vertex.getStartWidth());
      stream.printf("%s%20s: %s\n", subIndent, "end width", vertex.getEndWidth());
    }
  }
}
