/*
 * Reads a LEADER entity from DWG into an AcLeader. It reads the flags, the annotation and
 * dimension style handles, the vertices, the direction vectors and a set of fields that depend on
 * the version, in stream order. From the raw vertices it decides whether the leader gets a hook
 * line. Writing the vertices is left to a late runner, because the hook point's length comes from
 * the effective arrow size. That size is only valid once the dimension style has been resolved.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcLeader;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DwgLeaderReader extends DwgEntityReader<AcLeader> {

    public static final int DWG_OBJECT_TYPE = 45;

    /**
     * The hook line is used if the angle between the last segment and the
     * horizontal direction is within a 15 - 165 degrees range.
     */
    private static final double ANGLE_AMT = 0.2617993877991494; // 15 degrees


    @Override
    @NotNull
    public AcLeader create(@NotNull DwgReader reader) {
        return new AcLeader(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLeader leader) throws IOException {
        final long handle = leader.getHandle().getValue();
        reader.readBool(); // unused
        leader.setLeaderCreationFlag(AcLeader.CreationType.fromInternal(reader.readBitShort()));
        // Whether the offset from the annotation point is present in the stream, which is checked
        // below.
        final boolean r14 = reader.getAcadVersion().isSameOrNewer(AcVersion.VERSION_ACAD_R14);
        reader.readHandleAndAddResolver(handle, leader::setAnnotationHandle);
        // The second handle must resolve to a dimension style. Anything else aborts with an
        // internal exception rather than leaving the leader without a style.
        reader.readHandleAndAddResolver(handle, obj -> {
            final AcDimStyle dimstyle = obj.getObjectAs(AcDimStyle.class);
            if (dimstyle == null) {
                throw new AcInternalException("Not a DIMSTYLE: " + obj.getObject());
            }
            leader.setDimensionStyle(dimstyle);
        });

        leader.setSplinePath(reader.readBitShort() != 0);

        // A negative count is rejected before any list is built. A count of zero is allowed and
        // yields an empty vertex list.
        final int n = reader.readBitLong();
        if (n < 0) {
            throw new IOException("Invalid number of leader vertices: " + n);
        }
        final List<IPoint3D> data = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            final IPoint3D point = reader.readBitPoint3D();
            data.add(point);
        }


        reader.readBitPoint3D(); // anchor point, unused

        leader.setUpward(reader.readBitVector3D());
        leader.setHorizontalDirection(reader.readBitVector3D());
        leader.setOffsetFromBlockReference(reader.readBitVector3D());

        if (r14) {
            leader.setOffsetFromAnnotationPoint(reader.readBitVector3D());
        }

        // Wraps the leader's own style settings. Values read in drawing units are divided by the
        // overall scale factor, so with a scale of 2 a gap of 0.18 is stored as 0.09.
        final DimensionStyleAccess dimensionStyleAccess = new DimensionStyleAccess(leader.getDimStyleSettings(), reader.getDrawing(), false);
        final double scaleFactor = dimensionStyleAccess.getOverallScaleFactor();
        if (reader.isR13R14()) {
            dimensionStyleAccess.setDimensionLineGap(reader.readBitDouble() / scaleFactor);
        }
        // Annotation height and width exist only before R2010.
        if (!reader.isR2010AndNewer()) {
            leader.setAnnotationHeight(reader.readBitDouble());
            leader.setAnnotationWidth(reader.readBitDouble());
        }

        leader.setHooklineDirHorizontal(reader.readBool());
        leader.setArrowHead(reader.readBool());

        // skip unused fields
        if (reader.isR13R14()) {
            reader.readBitShort();
            dimensionStyleAccess.setArrowSize(reader.readBitDouble() / scaleFactor);
            reader.readBool();
            reader.readBool();
            reader.readBitShort();
            reader.readBitShort();
            reader.readBool();
            reader.readBool();
        } else {
            reader.readBitShort();
            reader.readBool();
            reader.readBool();
        }

        // Decided on the vertices as read, before the late runner possibly inserts the hook point.
        calculateHooklineFlag(leader, data);

        reader.addLateRunner(() -> {
            // after all styles and blocks have been read, also the hook line
            // will have a valid dimension style

            if (leader.hasHookline() && !data.isEmpty()) {
                final DimensionStyleAccess dimAccess = leader.getDimensionStyleAccess();
                // The hook length is the effective arrow size. It is negated when the hook
                // direction flag is false, which makes the hook point the other way along the
                // horizontal direction.
                double amt = dimAccess.getEffectiveArrowSize();
                final boolean horiz = leader.isHooklineDirHorizontal();
                if (!horiz) {
                    amt = -amt;
                }
                // Despite its name this is the index of the last vertex. Inserting there puts the
                // hook point just before the last vertex, so for vertices [A, B] the list becomes
                // [A, B + h·amt, B].
                final int ixBeforeLast = data.size() - 1;
                final IPoint3D beforeLast = data.get(ixBeforeLast);
                final IPoint3D hookPoint = beforeLast.plus(leader.getHorizontalDirection().mult(amt));
                data.add(ixBeforeLast, hookPoint);
            }
            leader.setVertices(data);
        });
    }

    /**
     * The hook line is used if the difference vector of the last two vertices
     * is within a 15 - 165 degrees angle to the horizontal direction.
     */
    private void calculateHooklineFlag(@NotNull final AcLeader leader, @NotNull final List<IPoint3D> data) {
        // Only text or tolerance leaders with a straight path and at least two vertices can have a
        // hook line. All other leaders get the flag cleared and return early.
        final AcLeader.CreationType leaderCreationType = leader.getLeaderCreationType();

        // use hookline only with text or tolerance annotation and without spline path
        if ((leaderCreationType != AcLeader.CreationType.WithTextAnnotation && leaderCreationType != AcLeader.CreationType.WithToleranceAnnotation) ||
            leader.isSplinePath() || data.size() <= 1) {
            leader.setHookline(false);
            return;
        }

        final int ixLast = data.size() - 1;
        final int ixBeforeLast = ixLast - 1;
        final IPoint3D a = data.get(ixBeforeLast);
        final IPoint3D b = data.get(ixLast);
        // The vector points from the last vertex back to the one before it. A vertical last
        // segment gives 90 degrees and turns the hook line on. A segment along the horizontal
        // direction gives 0 degrees and turns it off.
        final IVector3D d = a.minus(b);
        final Angle diff = TrafoUtil.getAngleBetween(d, leader.getHorizontalDirection());

        // Both bounds are exclusive, so exactly 15 or exactly 165 degrees gives no hook line.
        leader.setHookline(diff.radians() > ANGLE_AMT && diff.radians() < 2.8797932657906435); // 165 degrees
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LEADER";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLeader";
    }

    @NotNull
    @Override
    public Class<AcLeader> getDecaffClass() {
        return AcLeader.class;
    }
}
