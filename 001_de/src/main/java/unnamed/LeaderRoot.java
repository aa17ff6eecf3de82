/*
 * Holds one leader's data: two flags, the last leader point, the dogleg vector and length, break
 * vertices, a segment count, nested leader lines and an alignment. It is filled either from binary
 * DWG object data in a fixed field order, or piece by piece by DXF group-code callbacks. In the
 * DXF case, a 304 LEADER_LINE{ string pushes a nested LeaderLine reader and a 303 } pops it.
 * visitTable writes the same fields back as DXF group codes between start and end markers, with
 * each leader line writing itself.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.Coords;
import de.torrino.ac.database.Orientation;
import de.torrino.ac.io.dwg.ObjectDataReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * LEADER entity data, read from DWG or DXF and written as DXF.
 */
public class LeaderRoot implements NestedReader {
    private boolean lastLeaderPointSet;
    private boolean doglegVectorSet;
    private Point2 lastLeaderPoint = Point2.ORIGIN;
    private Vec3 doglegVector = Vec3.ZERO;
    /**
     * Vertices collected from DXF group codes 12 and 13.
     */
    private List<LeaderVertex> vertices;
    /**
     * DXF 90.
     */
    private int segmentCount;
    private double doglegLength;
    private List<LeaderLine> leaderLines;
    private Orientation alignment;

    /**
     * Both lists start empty and are filled by the DXF callbacks; alignment stays Horizontal
     * unless group 271 arrives.
     */
    public LeaderRoot() {
        this.vertices = new LinkedList<LeaderVertex>();
        this.leaderLines = new LinkedList<LeaderLine>();
        // the defaults
        this.alignment = Orientation.Horizontal;
    }

    /**
     * Copies a leader; its leader lines are copied through the copy context.
     */
    public LeaderRoot(LeaderRoot source, CopyContext context) {
        // Each vertex and each leader line becomes a new object, the lines built with the copy
        // context; the point and vector fields are assigned as they are.
        this.lastLeaderPointSet = source.lastLeaderPointSet;
        this.doglegVectorSet = source.doglegVectorSet;
        this.lastLeaderPoint = source.lastLeaderPoint;
        this.doglegVector = source.doglegVector;
        this.vertices = new LinkedList<LeaderVertex>();
        for (LeaderVertex vertex : source.vertices) {
            this.vertices.add(new LeaderVertex(vertex));
        }
        this.segmentCount = source.segmentCount;
        this.doglegLength = source.doglegLength;
        this.leaderLines = new LinkedList<LeaderLine>();
        for (LeaderLine leaderLine : source.leaderLines) {
            this.leaderLines.add(new LeaderLine(leaderLine, context));
        }
        this.alignment = source.alignment;
    }

    public LeaderRoot(ObjectDataReader reader) throws IOException {
        // The stream fixes this order: two flags, point, vector, vertex count and vertices,
        // segment count, dogleg length, leader line count and lines, then alignment on R2010 or
        // later. Reading out of order would misplace every later field.
        this.lastLeaderPointSet = reader.readBit();
        this.doglegVectorSet = reader.readBit();

        this.lastLeaderPoint = reader.readPoint3D();
        this.doglegVector = reader.readVector3D();

        int vertexCount = reader.readBitLong();
        // A negative count throws IOException; zero is valid and yields an empty list.
        if (vertexCount < 0) {
            throw new IOException("Invalid LEADER vertex count: " + vertexCount);
        }
        this.vertices = new ArrayList<LeaderVertex>();
        for (int i = 0; i < vertexCount; i++) {
            this.vertices.add(new LeaderVertex(reader));
        }
        this.segmentCount = reader.readBitLong();
        this.doglegLength = reader.readBitDouble();

        int leaderLineCount = reader.readBitLong();
        if (leaderLineCount < 0) {
            throw new IOException("Invalid LEADER_LINE count: " + leaderLineCount);
        }
        this.leaderLines = new ArrayList<LeaderLine>();
        for (int i = 0; i < leaderLineCount; i++) {
            this.leaderLines.add(new LeaderLine(reader));
        }
        // Older drawings carry no alignment field, so nothing is read and Horizontal is used.
        if (reader.isR2010OrLater()) {
            this.alignment = Orientation.fromIndex(reader.readBitShort(), Orientation.Horizontal);
        } else { // defaults
            this.alignment = Orientation.Horizontal;
        }
    }

    @Override
    public void onChildPopped(ReadContext context, NestedReader child) {
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                this.lastLeaderPoint = Coords.withPoint3DCoordinate(this.lastLeaderPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                this.doglegVector = Coords.withVector3DCoordinate(this.doglegVector, code, value);
                return true;
            // Group 12 opens a new vertex and falls through so its value lands in that vertex.
            // Codes 13, 22, 23, 32 and 33 update the last vertex, so before any 12 the list is
            // empty and get(-1) throws IndexOutOfBoundsException.
            case 12:
                this.vertices.add(new LeaderVertex());
                // fall through: the coordinate belongs to the new vertex
            case 13:
            case 22:
            case 23:
            case 32:
            case 33:
                LeaderVertex nextVertex = this.vertices.get(this.vertices.size() - 1);
                // Even codes (12, 22, 32) are the start, odd codes (13, 23, 33) the end of a break.
                if (code % 2 == 0) {
                    nextVertex.first = Coords.withPoint3DCoordinate(nextVertex.first, code, value);
                } else {
                    nextVertex.second = Coords.withPoint3DCoordinate(nextVertex.second, code, value);
                }
                return true;
            case 40:
                this.doglegLength = value;
                return true;
        }
        return false;
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 290:
                this.lastLeaderPointSet = (value != 0);
                return true;
            case 291:
                this.doglegVectorSet = (value != 0);
                return true;
            case 271:
                this.alignment = Orientation.fromIndex(value, Orientation.Horizontal);
                return true;
        }
        return false;
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 90:
                this.segmentCount = value;
                return true;
        }
        return false;
    }

    @Override
    public boolean onLong(short code, long value, ReadContext context) {
        return false;
    }

    /**
     * A {@code LEADER_LINE{} start pushes a new leader line reader, a {@code }} pops it again.
     */
    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 304:
                // The line is added to the list before any of its own codes arrive, so the pushed
                // reader fills an object this leader already holds; the value is trimmed and
                // compared ignoring case.
                if ("LEADER_LINE{".equalsIgnoreCase(value.trim())) {
                    LeaderLine leaderLine = new LeaderLine();
                    this.leaderLines.add(leaderLine);
                    ReaderStacks.pushStack(context, leaderLine);
                    return true;
                }
                break;
            case 303:
                // A 303 closes only when it is exactly } after trimming; any other 304 or 303
                // string ends in false.
                if ("}".equals(value.trim())) {
                    ReaderStacks.popStack(context);
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onBytes(short code, byte[] value, ReadContext context) {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext context) {
        return false;
    }

    @Override
    public void visitEntity(ChangeListener entity) {
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // Output mirrors the read order. Each vertex is written as a 12 point followed by its 13
        // point, matching how onDouble opens a vertex on 12.
        writer.writeTo(MLeaderContextData.leaderStart);
        writer.addBoolean(290, this.lastLeaderPointSet);
        writer.addBoolean(291, this.doglegVectorSet);
        writer.writePoint3d(10, this.lastLeaderPoint);
        writer.writePoint3d(11, this.doglegVector);
        for (LeaderVertex vertex : this.vertices) {
            writer.writePoint3d(12, vertex.first);
            writer.writePoint3d(13, vertex.second);
        }
        writer.addInt(90, this.segmentCount);
        writer.addDouble(40, this.doglegLength);
        for (LeaderLine leaderLine : this.leaderLines) {
            leaderLine.visitTable(writer);
        }
        // Alignment is written as its ordinal and only for targets at or above LEADER_ALIGNMENT;
        // when 271 is absent, reading that output back keeps the default Horizontal.
        if (writer.getTarget().isAtLeast(DrawingVersion.LEADER_ALIGNMENT)) {
            writer.addShort(271, this.alignment.ordinal());
        }
        writer.writeTo(MLeaderContextData.leaderEnd);
    }

    /**
     * Return the LEADER_LINE entries.
     *
     * @return the list of LEADER_LINE entries.
     */
    public List<LeaderLine> getLeaderLines() {
        // Returns the internal list itself, so changes to it change this leader and what
        // visitTable writes.
        return this.leaderLines;
    }

    /**
     * DXF 290.
     *
     * @return {@code true} if the leader is annotative
     */
    public boolean hasLastLeaderPoint() {
        return lastLeaderPointSet;
    }

    /**
     * DXF 291.
     *
     * @return the text frame flag
     */
    public boolean hasDoglegVector() {
        return doglegVectorSet;
    }

    /**
     * DXFs 10, 20, 30.
     *
     * @return the point
     */
    public Point2 getLastLeaderPoint() {
        return lastLeaderPoint;
    }

    /**
     * DXFs 11, 21, 31.
     *
     * @return the vector
     */
    public Vec3 getDoglegVector() {
        return doglegVector;
    }

    /**
     * DXF 40. Scale
     *
     * @return the scale.
     */
    public double getDoglegLength() {
        return this.doglegLength;
    }
}
