/*
 * Reads leader entities from a DWG stream. readInternalData consumes the creation type, the
 * annotation and dimension style handles, the path flag, the vertices, the direction vectors and
 * the version-dependent dimension overrides. It collects the vertices in a local list instead of
 * setting them at once. calculateHooklineFlag then decides from the last segment whether the
 * leader ends in a hookline. A late runner uses the resolved dimension style to insert the extra
 * hookline vertex before handing the list to the leader.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcLeader;
import de.torrino.ac.db.DimensionStyleAccess;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.TrafoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserialization for {@link AcLeader AcLeaders}.
 */
class DwgLeaderReader extends DwgEntityReader<AcLeader> {
    public static final int DWG_OBJECT_TYPE = 45;
    /** 15 degrees in radians. */
    private static final double ANGLE_AMT = 0.2617993877991494;

    @Override
    protected @NotNull AcLeader create(@NotNull DwgReader reader) {
        return new AcLeader(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcLeader leader) throws IOException {
        long baseHandle = leader.getHandle().getValue();

        // 290
        reader.readBool();

        // 71
        leader.setLeaderCreationFlag(AcLeader.CreationType.fromInternal(reader.readBitShort()));

        // Only R14 and newer store the offset from the annotation point (213).
        boolean wantArrowSize = reader.getAcadVersion().isSameOrNewer(AcVersion.VERSION_ACAD_R14);

        // 340
        reader.readHandleAndAddResolver(baseHandle, leader::setAnnotationHandle);

        // 3
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcDimStyle dimStyle = handle.getObjectAs(AcDimStyle.class);
            if (dimStyle == null) {
                throw new AcInternalException("Not a DIMSTYLE: " + handle.getObject());
            }
            leader.setDimensionStyle(dimStyle);
        });

        // 72
        leader.setSplinePath(reader.readBitShort() != 0);

        // 73
        int numVertices = reader.readBitLong();

        List<IPoint3D> vertices = new ArrayList<>();

        // 10
        for (int i = 0; i < numVertices; ++i) {
            vertices.add(reader.readBitPoint3D());
        }

        // 220
        reader.readBitPoint3D();

        // 210
        leader.setUpward(reader.readBitVector3D());

        // 211
        leader.setHorizontalDirection(reader.readBitVector3D());

        // 212
        leader.setOffsetFromBlockReference(reader.readBitVector3D());

        // 213
        if (wantArrowSize) {
            leader.setOffsetFromAnnotationPoint(reader.readBitVector3D());
        }

        // Overrides are written through this accessor into the leader's own dimension style
        // settings. Stored values are divided by the overall scale factor: for example, a stored
        // gap of 0.18 with scale 2.0 is kept as 0.09.
        DimensionStyleAccess dim = new DimensionStyleAccess(leader.getDimStyleSettings(), reader.getDrawing(), false);
        double overallScale = dim.getOverallScaleFactor();
        if (reader.isR13R14()) {
            // 41
            dim.setDimensionLineGap(reader.readBitDouble() / overallScale);
        }
        // From R2010 on, annotation height and width are not stored.
        if (!reader.isR2010AndNewer()) {
            // 40
            leader.setAnnotationHeight(reader.readBitDouble());
            // 41
            leader.setAnnotationWidth(reader.readBitDouble());
        }

        // 75
        leader.setHooklineDirHorizontal(reader.readBool());

        // 76
        leader.setArrowHead(reader.readBool());

        if (reader.isR13R14()) {
            // 77
            reader.readBitShort();

            // 41
            dim.setArrowSize(reader.readBitDouble() / overallScale);

            // 352
            reader.readBool();

            // 353
            reader.readBool();

            // 98
            reader.readBitShort();

            // further unused values
            reader.readBitShort();
            reader.readBool();
            reader.readBool();

        } else {
            // 77
            reader.readBitShort();

            // 352
            reader.readBool();

            // unused flag
            reader.readBool();
        }
        // Decided now from the vertices as read, before the late runner may add the hookline
        // point.
        calculateHooklineFlag(leader, vertices);
        // Deferred because the offset uses the effective arrow size of the dimension style, which
        // only the resolver above sets. Example: vertices (0,0,0) and (10,5,0), horizontal
        // direction (1,0,0), arrow size 0.18 and a horizontal hookline give (10.18,5,0), which is
        // inserted before the last vertex; a non-horizontal hookline gives (9.82,5,0).
        reader.addLateRunner(() -> {
            if (leader.hasHookline() && !vertices.isEmpty()) {
                double hooklineDimHalf = leader.getDimensionStyleAccess().getEffectiveArrowSize();
                if (!leader.isHooklineDirHorizontal()) {
                    hooklineDimHalf *= -1;
                }
                int lastVertexIndex = vertices.size() - 1;
                IPoint3D lastPoint = vertices.get(lastVertexIndex);
                IPoint3D dimHalfPoint = lastPoint.plus(leader.getHorizontalDirection().mult(hooklineDimHalf));
                vertices.add(lastVertexIndex, dimHalfPoint);
            }
            leader.setVertices(vertices);
        });
    }

    /**
     * Only text or tolerance leaders with a straight path and at least two vertices can get a
     * hookline. The last segment, pointing from the last vertex back to the one before it, must
     * make an angle with the horizontal direction strictly between 15 and 165 degrees. For the
     * vertices above, (-10,-5,0) against (1,0,0) is about 153.4 degrees, so the hookline is set.
     */
    private void calculateHooklineFlag(@NotNull AcLeader leader, @NotNull List<IPoint3D> vertices) {
        AcLeader.CreationType type = leader.getLeaderCreationType();
        if ((type == AcLeader.CreationType.WithTextAnnotation || type == AcLeader.CreationType.WithToleranceAnnotation) &&
                !leader.isSplinePath() && vertices.size() > 1) {
            int lastVertexIndex = vertices.size() - 1;
            IPoint3D v1 = vertices.get(lastVertexIndex - 1);
            IPoint3D v2 = vertices.get(lastVertexIndex);
            double radians = TrafoUtil.getAngleBetween(v1.minus(v2), leader.getHorizontalDirection()).radians();
            // upper bound is 165 degrees in radians
            leader.setHookline(radians > ANGLE_AMT && radians < 2.8797932657906435);
        } else {
            leader.setHookline(false);
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "LEADER";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbLeader";
    }
}
