package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.fonts.Glyph;
import de.torrino.util.debug.Debug;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Interpreter for the SHX format.
 *
 */
public class ShxShape {
  /**
   * List of shape commands, indexed by their code.
   */
  /** Largest distance, in shape units, of a polyline from the arcs it stands for. */
  private static final double CONTOUR_FLATNESS = 0.01;

  /**
   * Indexed by opcode byte 0-15. Entry 0 is null, so a 0 byte ends the shape, and bytes from 16 up
   * are direction vectors handled in interpretData.
   */
  private static final OpcodeHandler[] COMMANDS = {
      null,
      new PenDownCommand(1, "Pen Down"),
      new PenUpCommand(2, "Pen Up"),
      new DivideScaleCommand(3, "Divide Scale +scale"),
      new MultiplyScaleCommand(4, "Multiply Scale +scale"),
      new PushLocationCommand(5, "Push Current Location"),
      new PopLocationCommand(6, "Pop Current Location"),
      new DrawSubShapeCommand(7, "Draw Sub Shape +nr / +0+nrLow+nrHigh+dx+dy+scaleX+scaleY"),
      new SingleRelativeMoveCommand(8, "Single Relative Move +dx+dy"),
      new MultipleRelativeMoveCommand(9, "Multiple Relative Move [+dx+y]*+0+0"),
      new OctantArcCommand(10, "Octant Arc +radius+octantDescr"),
      new FractionalArcCommand(11, "Fractional Arc +startOffset+endOffset+radiusHigh+radiusLow+octantDescr"),
      new SingleBulgeArcCommand(12, "Single Bulge Arx +dx+dy+bulge"),
      new MultipleBulgeArcCommand(13, "Multiple Bulge Arcs [+dx+dy+bulge]*+0+0"),
      new VerticalModeCommand(14, "Process Next Command only in Vertical Mode"),
      new UndefinedCommand(15, "Undefined"),
  };
  /**
   * Sixteen directions indexed by the low nibble: even entries step counterclockwise from east in
   * 45-degree steps, odd ones lie halfway between. Byte 0x34 draws 3 units along (0,1).
   */
  private static final Point2D[] OCTANT_OFFSETS = {
      new Point(1,0), new Point2D.Double(1.0, 0.5),
      new Point(1,1), new Point2D.Double(0.5, 1.0),
      new Point(0,1), new Point2D.Double(-0.5, 1.0),
      new Point(-1,1), new Point2D.Double(-1.0, 0.5),
      new Point(-1,0), new Point2D.Double(-1.0, -0.5),
      new Point(-1,-1), new Point2D.Double(-0.5, -1.0),
      new Point(0,-1), new Point2D.Double(0.5, -1.0),
      new Point(1,-1), new Point2D.Double(1.0, -0.5),
  };

  /**
   * Shapes currently being interpreted by the current thread.
   */
  private static final ThreadLocal<Set<ShxShape>> ACTIVE_SHAPES = new ThreadLocal<Set<ShxShape>>() {
    // Each thread starts with its own empty set, so concurrent interpretations don't block each
    // other's shapes.
    @Override
    protected Set<ShxShape> initialValue() {
      return new HashSet<ShxShape>();
    }
  };

  private final FontContext font;
  private final int number;
  private final int height;
  private final String name;
  private final byte[] data;
  /**
   * Index 0 holds the unfilled variant and 1 the filled one. They are written together with
   * cachedEnds under the cachedPaths lock.
   */
  private final Path2D[] cachedPaths = new Path2D[2];
  private final Point2D[] cachedEnds = new Point2D[2];

  /**
   * Creates a new shape.
   *
   * @param font the font this shape belongs to
   * @param number the number of this shape in the font
   * @param height height of this shape
   * @param name name of this shape
   * @param data font data associated with this shape
   */
  public ShxShape(final FontContext font,
                  int number, int height, final String name, final byte[] data) {
    this.font = font;
    this.number = number;
    this.height = height;
    this.name = name;
    this.data = data;
  }

  /**
   * Builds a path for a given shape.
   *
   * @param fill optional flag telling if the shape should be filled or not.
   * @return the painter holding the resulting path and end position
   */
  private PathPainter buildPath(final boolean fill) {
    PathPainter painter = new PathPainter(font, fill);

    interpret(painter);

    return painter;
  }

  /**
   * Interprets the command data.
   *
   * @param painter the writer that produces the path(s).
   */
  void interpret(PathPainter painter) {
    final Set<ShxShape> active = ACTIVE_SHAPES.get();
    if (!active.add(this)) {
      // a shape referring to itself (directly or indirectly) is not expanded again
      return;
    }
    try {
      interpretData(painter);
    } finally {
      // Removed in finally so the shape can be drawn again later, for example as a second
      // sub-shape, even after an exception.
      active.remove(this);
    }
  }

  /**
   * Walks the bytes until the data ends or a 0 opcode is met; each command reports how many bytes
   * it used.
   */
  private void interpretData(PathPainter painter) {
    int pos = 0;
    while (pos < data.length) {
      if (Debug.isTracing()) {
        Debug.trace("pos=" + pos);
      }
      int cmd = ByteUtils.toUnsignedInt(data[pos]);
      if (cmd >= COMMANDS.length) {
        // draw one of the 16 primary directions, specified by the direction-octant and the count.
        int count = (data[pos] >> 4) & 0xf;
        Point2D target = OCTANT_OFFSETS[data[pos] & 0xf];
        if (Debug.isTracing()) {
          Debug.trace("MOVE " + (count * target.getX()) + "," + (count * target.getY()));
        }
        if (painter.consumeHidden()) {
          painter.lineTo(count * target.getX(), count * target.getY());
        }
        pos++;
      } else {
        final OpcodeHandler command = COMMANDS[cmd];
        if (Debug.isTracing()) {
          Debug.trace("cmd = " + command);
        }
        if (command == null) {
          // Opcode 0 ends the shape.
          return;
        }
        // Handlers expect their operands to be present; a truncated command throws
        // ArrayIndexOutOfBoundsException.
        pos += command.apply(painter, data, pos);
      }
    }
  }

  /**
   * Gets the path associated with this shape.
   * The path is built once per fill mode and cached.
   *
   * @return the path for the given fill mode
   */
  public Path2D getPath(final boolean fill) {
    return getPathWithEnd(fill, null);
  }

  /**
   * Gets the path associated with this shape.
   * The path is built once per fill mode and cached.
   *
   * @param end  return value for the end point
   * @return the path for the given fill mode
   */
  public Path2D getPathWithEnd(final boolean fill, Point2D end) {
    int index = fill ? 1 : 0;

    // The build runs under the lock, so each variant is built only once even with concurrent
    // callers.
    synchronized (cachedPaths) {
      if (cachedPaths[index] == null) {
        PathPainter painter = buildPath(fill);
        // A trailing move is dropped before caching, so the path ends at its last drawn segment.
        painter.sink.removeTrailingMove();
        cachedPaths[index] = painter.sink;
        // The painter's final position becomes the shape's end point.
        cachedEnds[index] = painter.position;
      }
    }
    if (end != null) {
      // The end point is copied into the caller's point; the returned path itself is the shared
      // cached instance.
      end.setLocation(cachedEnds[index]);
    }
    return cachedPaths[index];
  }

  public String getName() {
    return name;
  }

  public int getNumber() {
    return number;
  }

  public int getHeight() {
    return height;
  }

  /**
   * The scale is above if nonzero, else height if nonzero, else 1.
   */
  public Glyph getGlyph() {
    float scale = font.getAbove();
    if (scale == 0.0f) {
      scale = font.getHeight();
      if (scale == 0.0f) {
        scale = 1.0f;
      }
    }
    Point2D.Double endLocation = new Point2D.Double();
    final Path2D path = getPathWithEnd(false, endLocation);
    return new ShapeGlyph(this, scale, path, endLocation);
  }

  /**
   * Adds this shape as a block of polylines to the layer's document.
   *
   * @param prefix prefix for the block name
   * @param layer  the layer used for the created polylines
   * @param fill the filled version of the shape should be used instead of the outline one
   * @param oldEnd     storage for the end point of the shape
   * @return the new Block structure
   */
  public Block addGlyphTo(final String prefix, final LayerRecord layer, final boolean fill, Point2D oldEnd) {
    Path2D path = getPathWithEnd(fill, oldEnd);
    // create a new block entry
    final Block block = layer.getDocument().createBlock(prefix + getNumber());
    // each contour becomes a polyline
    for (Shape c : ClipUtils.splitShape(path)) {
      LwPolyline poly = new LwPolyline(layer.getDocument());
      poly.setLayer(layer);
      poly.setColor(Colour.byLayer);
      final double[] coords = new double[6];
      // Curves are flattened into lines no farther than CONTOUR_FLATNESS from the original.
      for (PathIterator it = c.getPathIterator(null, CONTOUR_FLATNESS); !it.isDone(); it.next()) {
        // A flattened iterator yields only move, line and close; close carries no point, and the
        // others keep theirs in coords[0..1].
        if (it.currentSegment(coords) != PathIterator.SEG_CLOSE) {
          poly.addPoint(coords[0], coords[1]);
        }
      }
      block.add(poly);
    }
    return block;
  }
}
