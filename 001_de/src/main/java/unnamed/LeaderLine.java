/*
 * Holds one leader line of a multileader: its points, its groups of vertex pairs, an int scale and
 * optional per-line property overrides. It can be built empty and filled from DXF group codes
 * through the onDouble, onShort, onInt and onString callbacks, read from a binary object stream,
 * or copied. visitTable writes the same data back as group codes. The getters take a MultiLeader
 * and use its defaults unless the matching override flag is set.
 */
package unnamed;

import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Coords;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LeaderLineStyle;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.io.dwg.ObjectDataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handler for overrides in dimension record.
 */
public class LeaderLine
        implements NestedReader
{
    private List<Point2> points;
    private List<Group> groups;
    private int scale;
    private EntityProperties overrides;

    public LeaderLine()
    {
        // An empty leader starts with no groups (null) and no overrides; the DXF callbacks create
        // both lazily.
        points = new LinkedList<Point2>();
    }

    /**
     * Copies the given leader line for another document: points, groups, scale and overrides;
     * the overrides' line type and arrow block are taken through the copy context.
     */
    public LeaderLine(LeaderLine source, CopyContext context)
    {
        points = new ArrayList<Point2>(source.points);
        if (source.groups != null)
        {
            groups = Collections2.transform(source.groups, Group.SERIALIZER);
        }
        scale = source.scale;
        if (source.overrides != null)
        {
            overrides = new EntityProperties(this, source.overrides, context);
        }
    }

    /**
     * Reads, in this order: a point count and points, a group count and groups, the scale, then
     * (R2010 and later streams only) the overrides.
     */
    public LeaderLine(ObjectDataReader reader)
            throws IOException
    {
        int pointCount = reader.readBitLong();
        points = new ArrayList<Point2>();
        for (int i = 0; i < pointCount; i++)
        {
            points.add(reader.readPoint3D());
        }

        int groupCount = reader.readBitLong();
        groups = new ArrayList<Group>();
        for (int i = 0; i < groupCount; i++)
        {
            Group g = new Group(reader);
            groups.add(g);
        }

        scale = reader.readBitLong();

        // Older streams carry no overrides, so overrides stays null and every getter returns the
        // MultiLeader's defaults.
        if (reader.isR2010OrLater())
        {
            overrides = new EntityProperties(this, reader);
        }
    }

    public LeaderLineStyle getType(MultiLeader sink)
    {
        // Each getter below returns the override only when overrides exist and their flag set
        // contains the matching OverrideFlag; otherwise it returns the MultiLeader's default.
        return overrides == null || !overrides.widths.contains(OverrideFlag.Type) ? sink.getDefaultLeaderType() : overrides.lineEnd;
    }

    public Colour getColor(MultiLeader sink)
    {
        return overrides == null || !overrides.widths.contains(OverrideFlag.Color) ? sink.getDefaultColor() : overrides.colorIndex;
    }

    public LinetypeTableRecord getLineType(MultiLeader sink)
    {
        // With the LineType flag set but no line type record assigned, the document's continuous
        // line type is used.
        return overrides == null || !overrides.widths.contains(OverrideFlag.LineType) ? sink.getDefaultLineType() :
                                                                                        overrides.lineTypeRef == null ? sink.getDocument().getContinuousLinetype() : overrides.lineTypeRef;
    }

    public short getLineWeight(MultiLeader sink)
    {
        return overrides == null || !overrides.widths.contains(OverrideFlag.LineWeight) ? sink.getDefaultLineWeight() : overrides.lineWeight;
    }

    public double getArrowHeadSize(MultiLeader sink)
    {
        // The arrow head size override lives in the overrides' scale field, which DXF code 40
        // fills; it is separate from this leader's int scale.
        return overrides == null || !overrides.widths.contains(OverrideFlag.ArrowHeadSize) ? sink.getDefaultArrowSize() : overrides.scale;
    }

    public Handle getArrowHeadBlock(MultiLeader sink)
    {
        return overrides == null || !overrides.widths.contains(OverrideFlag.ArrowHeadBlock) ? sink.getDefaultArrowBlock() : overrides.handle;
    }

    public Block getArrowHeadBlockObject(MultiLeader sink)
    {
        // Looks up the Block for the effective arrow head handle, whether that handle is
        // overridden or the default.
        return Block.findBlock(getArrowHeadBlock(sink));
    }

    /**
     * Creates empty overrides on first use so the callbacks and visitTable can always write into
     * them; after any call, overrides is no longer null.
     */
    public EntityProperties getOverrides()
    {
        if (overrides == null)
        {
            overrides = new EntityProperties(this);
        }
        return overrides;
    }

    @Override
    public void onChildPopped(ReadContext ctx, NestedReader child)
    {
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext ctx)
    {
        switch (code)
        {
            case 10:
                // Code 10 starts a new point holding only x, and the following 20 and 30 codes
                // fill y and z of that last point, so a 20 or 30 before any 10 is rejected.
                points.add(new Point3(value, 0, 0));
                return true;
            case 11:
            case 12:
            case 21:
            case 22:
            case 31:
            case 32:
                // Vertex codes need a group opened by code 90 first.
                int groupCount = groups != null ? groups.size() : 0;
                if (groupCount == 0)
                {
                    throw new AcRuntimeException("Bad order of groups!");
                }
                Group g = groups.get(groupCount - 1);
                // code 11 starts a new vertex
                if (code == 11)
                {
                    g.entries.add(new LeaderVertex());
                }
                LeaderVertex lv = g.entries.get(g.entries.size() - 1);
                // Codes 11, 21 and 31 set x, y and z of the vertex's first point; 12, 22 and 32
                // set its second point.
                if (code % 10 == 1)
                {
                    lv.first = Coords.withPoint3DCoordinate(lv.first, code, value);
                }
                else
                {
                    lv.second = Coords.withPoint3DCoordinate(lv.second, code, value);
                }
                return true;
            case 20:
            case 30:
                int size = points.size();
                if (size == 0)
                {
                    throw new AcRuntimeException("Bad order of groups!");
                }
                points.set(size - 1, Coords.withPoint3DCoordinate(points.get(size - 1), code, value));
                return true;
            case 40:
                // scale
                getOverrides().scale = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onShort(short code, short value, ReadContext ctx)
    {
        switch (code)
        {
            case 170:
                // Code 170 gives the line end style, with unknown codes mapped to Straight.
                getOverrides().lineEnd = LeaderLineStyle.fromCode(value, LeaderLineStyle.Straight);
                return true;
            case 171:
                getOverrides().lineWeight = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext ctx)
    {
        switch (code)
        {
            // Code 90 opens a new group whose version is the value; the later 11 and 12 codes fill
            // that last group.
            case 90:
                if (groups == null)
                {
                    groups = new LinkedList<Group>();
                }
                groups.add(new Group(value));
                return true;
            case 91:
                scale = value;
                return true;
            case 92:
                // Code 92 is an encoded colour, read through Colour.fromOrDefault with by-layer as
                // the fallback.
                getOverrides().colorIndex = Colour.fromOrDefault(value, Colour.byLayer);
                return true;
            case 93:
                // Code 93 carries the override flag set, which decides which overridden values the
                // getters and visitTable use.
                getOverrides().widths = OverrideFlag.fromCode(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onLong(short code, long value, ReadContext ctx)
    {
        // Returning false reports the code as not consumed.
        return false;
    }

    @Override
    public boolean onString(short code, String value, ReadContext ctx)
    {
        switch (code)
        {
            case 305:
                // A 305 whose value is a closing brace ends this nested section by popping the
                // reader stack; any other 305 value is consumed and ignored.
                if ("}".equals(value.trim()))
                {
                    ReaderStacks.popStack(ctx);
                }
                return true;
            case 340:
                // The line type handle is looked up now and is taken only if the context already
                // knows the object.
                Handle h = ctx.findObject(Handle.parse(value));
                if (h != null)
                {
                    getOverrides().lineTypeRef = h.getObject(LinetypeTableRecord.class);
                }
                return true;
            case 341:
                // Unlike code 340, the arrow block handle is not looked up here; it goes to
                // ctx.awaitObject with a ShapeDocumentSetter for this leader.
                ctx.awaitObject(Handle.parse(value), new ShapeDocumentSetter(this));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onBytes(short code, byte[] bytes, ReadContext ctx)
    {
        return false;
    }

    @Override
    public boolean onEnd(ReadContext ctx)
    {
        return false;
    }

    @Override
    public void visitEntity(final ChangeListener sink)
    {
    }

    @Override
    public void visitTable(final CountingWriter writer)
    {
        // Writes the start marker, then each point as code 10, then each group as a 90 version
        // followed by its 11 and 12 vertex pairs, then the scale as 91.
        writer.writeTo(MLeaderContextData.leaderLineStart);
        for (Point2 point : points)
        {
            writer.writePoint(10, point);
        }
        if (groups != null)
        {
            for (Group g : groups)
            {
                writer.addInt(90, g.version);
                for (LeaderVertex vertex : g.entries)
                {
                    writer.writePoint3d(11, vertex.first);
                    writer.writePoint3d(12, vertex.second);
                }
            }
        }
        writer.addInt(91, scale);
        if (writer.getTarget().isAtLeast(DrawingVersion.OVERRIDE_SUPPORT))
        {
            // Overrides are written only for targets that support them, and getOverrides here
            // gives a leader that had none empty overrides as a side effect of writing.
            final EntityProperties p = getOverrides();
            // override stuff
            if (!p.widths.isEmpty())
            {
                // Each overridden value is written only if its flag is set, and the flag set
                // itself follows last as code 93. With no flags, nothing of the overrides is
                // written.
                if (p.widths.contains(OverrideFlag.Type))
                {
                    writer.addShort(170, p.lineEnd.ordinal());
                }
                if (p.widths.contains(OverrideFlag.Color))
                {
                    writer.addInt(92, p.colorIndex.getEncodedValue());
                }
                if (p.widths.contains(OverrideFlag.LineType))
                {
                    writer.writeEntityRef(340, p.lineTypeRef);
                }
                if (p.widths.contains(OverrideFlag.LineWeight))
                {
                    writer.addShort(171, p.lineWeight);
                }
                if (p.widths.contains(OverrideFlag.ArrowHeadSize))
                {
                    writer.addDouble(40, p.scale);
                }
                if (p.widths.contains(OverrideFlag.ArrowHeadBlock))
                {
                    writer.writeReference(341, p.handle);
                }
                writer.writeEnumBitmask(93, p.widths);
            }
        }
        writer.writeTo(MLeaderContextData.leaderLineEnd);
    }

    public List<Point2> getPoints()
    {
        return points;
    }

    public int pointCount()
    {
        return points.size();
    }

    public boolean hasPoints()
    {
        return !points.isEmpty();
    }
}
