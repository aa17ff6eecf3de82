/*
 * Turns one colour's pixel set into a vector outline. It marks the pixels that fall inside the
 * clip on a grid, records unit borders wherever a filled cell meets an empty one, then walks those
 * borders into closed polygons of an even-odd path. One instance serves every colour of a level:
 * the grid is cleared on each call, and borders are cleared as they are walked. The colour sums
 * keep accumulating across calls for averageColor. With Color2.debugDump on, each stage is written
 * to PNG files.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;

class OutlineTracer implements Converter<SortPair<java.awt.Color, Shape>,SortPair<Integer, Collection<Point>>> {
    /**
     * Marks the pixels of the colour currently being traced, indexed [x][y].
     */
    private final boolean[][] filled;
    /**
     * edges[0][x][y] is the horizontal border from corner (x,y) to (x+1,y), along the top of cell
     * (x,y). edges[1][x][y] is the vertical border from (x,y) to (x,y+1), along its left side. The
     * extra row and column hold the right and bottom borders.
     */
    private final boolean[][][] edges;
    private final int width;
    private final int height;
    private final Shape clip;

    /**
     * Never reset, so these totals cover every colour this instance has traced.
     */
    private long sumRed, sumGreen, sumBlue, sumAlpha;
    private int pixelCount;

    private BufferedImage debugImage;
    private int debugStep;

    OutlineTracer(Shape clip, int width, int height) {
        this.clip = clip;
        this.filled = new boolean[width][height];
        this.edges = new boolean[2][width + 1][height + 1];
        this.width = width;
        this.height = height;
        if (Color2.debugDump) {
            // Each cell becomes a 4x4 block, and the extra pixel leaves room for the last right
            // and bottom border lines.
            debugImage = new BufferedImage(width * 4 + 1, height * 4 + 1, BufferedImage.TYPE_INT_RGB);
        }
    }

    public SortPair<java.awt.Color, Shape> apply(SortPair<Integer, Collection<Point>> colorSortPair) {
        clearFilled();

        // The bounding box starts inverted so the first kept point sets it. If no point passes the
        // clip, maxX stays -1, the loops below are skipped and an empty path is returned.
        int minX = width, maxX = -1, minY = height, maxY = -1;
        for (Point p : colorSortPair.second) {
            Rectangle r = new Rectangle(p.x, p.y, 1, 1);
            // A pixel counts when its unit square touches the clip, so partly covered pixels are
            // kept.
            if (clip == null || clip.intersects(r)) {
                pixelCount++;
                int x = p.x;
                int y = p.y;
                if (x < minX) {
                    minX = x;
                }

                if (x > maxX) {
                    maxX = x;
                }

                if (y < minY) {
                    minY = y;
                }

                if (y > maxY) {
                    maxY = y;
                }

                filled[x][y] = true;
                int c = colorSortPair.first;
                sumAlpha += ((c >> 24) & 0xff);
                sumRed +=((c >> 16) & 0xff);
                sumGreen += ((c >> 8) & 0xff);
                sumBlue += (c & 0xff);
            }
        }
        if (Color2.debugDump) {
            dumpFilledGrid();
        }

        int toProcess = 0;

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                boolean f = filled[x][y];
                // Sets the left border of a cell at the box edge when the cell is filled, and
                // elsewhere when it differs from its left neighbour. A row filled at x = 2 to 4
                // inside a box from 1 to 5 gets borders at x = 2 and x = 5.
                if (x == minX ? f : (f ^ filled[x - 1][y])) {
                    edges[1][x][y] = true;
                    ++toProcess;
                }
                // The last column's right border must be set here, because the loop never visits x
                // = maxX + 1. The same holds for the bottom row below.
                if (f && x == maxX) {
                    edges[1][x + 1][y] = true;
                    ++toProcess;
                }
                if (y == minY ? f : (f ^ filled[x][y - 1])) {
                    edges[0][x][y] = true;
                    ++toProcess;
                }
                if (f && y == maxY) {
                    edges[0][x][y + 1] = true;
                    ++toProcess;
                }
            }
        }
        // From here on, maxX and maxY are the last corner coordinates, which are the highest
        // border indices in use.
        ++maxX;
        ++maxY;
        Path2D path = ClipUtils.newPath(WindingRule.EvenOdd);
        if (Color2.debugDump) {
            dumpEdges(path);
            debugStep++;
        }
        // toProcess counts the borders set above; traceContour calls decrementAndGet() once per border it
        // clears.
        Cursor2 mi = new MutableInt(toProcess);
        // Each pass starts a new loop at the first border left in column-then-row order. At a
        // shared corner, horizontal is tried before vertical.
        while (mi.getCurrentValue() > 0) {
            // Trace a new loop
            int x;
            int y = 0;
            int type = 0;
            traceLoop:
            for (x = minX; x <= maxX; x++) {
                for (y = minY; y <= maxY; y++) {
                    for (type = 0; type < 2; type++) {
                        if (edges[type][x][y]) {
                            break traceLoop;
                        }
                    }
                }
            }
            // Columns left of the found border hold no borders any more, so later scans start
            // here.
            minX = x;
            // Horizontal borders are walked rightwards (orientation 1) and vertical ones downwards
            // (orientation 2), both from the corner where they are stored.
            traceContour(path, x, y, type, type == 0 ? 1 : 2, mi);
            if (Color2.debugDump) {
                dumpEdges(path);
                debugStep++;
            }
        }
        // The key is read with its high byte as alpha.
        return SortPair.<java.awt.Color,Shape>of(new java.awt.Color(colorSortPair.first,true),path);
    }

    private void saveDebugImage(BufferedImage image, String prefix) {
        // Written to the working directory as prefix_WxH_step.png. debugStep keeps successive
        // dumps of one stage apart.
        String filename = String.format("%s_%dx%d_%d.png", prefix, width, height, debugStep);
        try {
            ImageIO.write(image, "PNG", new File(filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dumpFilledGrid() {
        Graphics g = debugImage.createGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, debugImage.getWidth(), debugImage.getHeight());
        for (int subx = filled.length - 1; subx >= 0; subx--) {
            for (int suby = filled[subx].length - 1; suby >= 0; suby--) {
                g.setColor(filled[subx][suby] ? Color.red : Color.white);
                g.fillRect(subx * 4, suby * 4, 4, 4);
            }
        }
        g.dispose();
        debugImage.flush();
        saveDebugImage(debugImage, "debug_points");
    }

    /**
     * Receives the path traced so far. Pending borders are drawn green over the grid, then the
     * path is scaled by 4 and drawn in blue on a separate copy.
     */
    private void dumpEdges(Shape clip) {
        Graphics2D g = debugImage.createGraphics();
        int filledWidth = filled.length;
        int filledHeight = filled[0].length;
        for (int subx = edges[0].length - 1; subx >= 0; subx--) {
            for (int suby = edges[0][subx].length - 1; suby >= 0; suby--) {
                if (edges[0][subx][suby]) {
                    g.setColor(Color.green);
                } else if (subx < filledWidth && suby < filledHeight) {
                    g.setColor(filled[subx][suby] ? Color.red : Color.white);
                } else {
                    g.setColor(Color.black);
                }
                // A horizontal border is drawn as a 4-pixel line along the top of its block.
                // Vertical borders below run down the block's left side.
                g.drawLine(subx * 4, suby * 4, subx * 4 + 4 - 1, suby * 4);
            }
        }

        for (int subx = edges[1].length - 1; subx >= 0; subx--) {
            for (int suby = edges[1][subx].length - 1; suby >= 0; suby--) {
                if (edges[1][subx][suby]) {
                    g.setColor(Color.green);
                } else if (subx < filledWidth && suby < filledHeight) {
                    g.setColor(filled[subx][suby] ? Color.red : Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.drawLine(subx * 4, suby * 4, subx * 4, suby * 4 + 4 - 1);
            }
        }
        g.dispose();
        saveDebugImage(debugImage, "debug_edges");

        BufferedImage copy = new BufferedImage(debugImage.getWidth(), debugImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        g = copy.createGraphics();
        g.drawImage(debugImage, 0, 0, Settings.imageObserver);
        g.setColor(Color.blue);
        g.draw(ClipUtils.transformedShape(clip, Transforms.uniformScale2D(4)));
        g.dispose();
        saveDebugImage(copy, "debug_shapes");
    }

    /**
     * Starting at a corner, it clears the border being walked, counts it off on cursor, steps to
     * the next corner and appends a line. At that corner it looks for a pending border to the left
     * of the current heading, then straight ahead, then to the right, never back. When no border
     * is found, the path is closed.
     */
    private void traceContour(Path2D path, int startX, int startY, int edgeType, int initialOrientation, Cursor2 cursor) {
        int x = startX, y = startY, orientation = initialOrientation;
        int arX = edges[0].length, arY = edges[0][0].length;
        path.moveTo(x, y);
        boolean searching = true;
        while (searching) {
            // clear edge
            Point o = START_OFFSETS[orientation];
            // Borders are stored by their top or left corner, so walking up or left from (x,y)
            // clears the border stored one cell up or one cell left.
            edges[edgeType][x + o.x][y + o.y] = false;
            cursor.decrementAndGet();

            // Walk the edge
            Point d = DIRECTIONS[orientation];
            x += d.x;
            y += d.y;
            path.lineTo(x, y);
            searching = false;
            for (int i = 0; !searching && i < DIRECTIONS.length - 1; i++) {
                // Because DIRECTIONS runs clockwise, orientation - 1, orientation and orientation
                // + 1 (mod 4) are left, straight and right. Adding length - 1 keeps the sum
                // non-negative.
                switch ((orientation + i + DIRECTIONS.length - 1) % DIRECTIONS.length) {
                    case 0: // up
                        if (y > 0 && edges[1][x][y - 1]) {
                            edgeType = 1;
                            orientation = 0;
                            searching = true;
                        }
                        break;
                    case 1: // right
                        if (x < arX && edges[0][x][y]) {
                            edgeType = 0;
                            orientation = 1;
                            searching = true;
                        }
                        break;
                    case 2: // down
                        if (y < arY && edges[1][x][y]) {
                            edgeType = 1;
                            orientation = 2;
                            searching = true;
                        }
                        break;
                    case 3: // left
                        if (x > 0 && edges[0][x - 1][y]) {
                            edgeType = 0;
                            orientation = 3;
                            searching = true;
                        }
                        break;
                }
            }
        }
        path.closePath();
    }

    private void clearFilled() {
        // filled has one slot for every pixel of the level. Each colour fills only its own cells,
        // so all of them must be cleared first.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = height - 1; y >= 0; y--) {
                filled[x][y] = false;
            }
        }
    }

    /**
     * Integer mean over every kept pixel of every colour traced so far. With no pixels it returns
     * transparent black.
     */
    public java.awt.Color averageColor() {
        return pixelCount == 0 ? new Color(0,0,0,0) :
            new Color(
                    (int)(sumRed / pixelCount),
                    (int)(sumGreen / pixelCount),
                    (int)(sumBlue / pixelCount),
                    (int)(sumAlpha / pixelCount)
            );
    }

    /**
     * The clockwise order (up, right, down, left) is what traceContour's turn order relies on.
     */
    private static final Point[] DIRECTIONS = new Point[] {
            new Point(0, -1) /* up */, new Point(1, 0) /* right */, new Point(0, 1) /* down */, new Point(-1, 0) /* left */
    };

    /**
     * Offset from the current corner to the index of the border being walked, for each
     * orientation.
     */
    private static final Point[] START_OFFSETS = new Point[] {
            new Point(0, -1) /* up */, new Point(0, 0) /* right */, new Point(0, 0) /* down */, new Point(-1, 0) /* left */
    };
}
