package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcLeader;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The leader context data.
 *
 * <h3>DXF-related information</h3>
 * <p>This is the write order of leader data data:
 * <ol>
 *     <li>No autocad-class information is written</li>
 *     <li><code>70</code>: Leader vertex count</li>
 *     <li><code>10, 20, 30</code>: for every leader vertex the vertex data</li>
 *     <li><code>11, 21, 31</code>: the horizontal direction</li>
 *     <li><code>290</code>: the hookline horizontal/opposite flag</li>
 *     <li><code>12, 22, 32</code>: the offset of the leader contents from the block reference</li>
 *     <li><code>13, 23, 33</code>: the offset of the leader contents from the annotation point</li>
 * </ol>
 */
public class LeaderContextData implements AnnotationScaleContextData.EntityRelatedData<LeaderContextData> {

    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbLeaderObjectContextData";

    @NotNull
    private List<IPoint3D> vertices;

    @NotNull
    private IVector3D horizontalDirection;

    private boolean hooklineDirHorizontal;

    @NotNull
    private IVector3D offsetFromBlockReference;

    @NotNull
    private IVector3D offsetFromAnnotationPoint;

    /**
     * Create new leader context data.
     */
    public LeaderContextData() {
        // The vertex list starts empty, and group 70 replaces it while reading.
        vertices = new LinkedList<>();
        horizontalDirection = IVector3D.X_AXIS;
        hooklineDirHorizontal = true;
        // Both offsets start as the same zero vector. Setters replace the reference rather than
        // change the vector.
        offsetFromBlockReference = offsetFromAnnotationPoint = IVector3D.ZERO;
    }

    /**
     * Create new leader context data.
     *
     * @param source the source leader
     */
    public LeaderContextData(@NotNull AcLeader source) {
        // The vertex list is copied, while the vectors are taken by reference from the leader.
        this.vertices = Types.copy(source.getVertices());
        this.horizontalDirection = source.getHorizontalDirection();
        this.hooklineDirHorizontal = source.isHooklineDirHorizontal();
        this.offsetFromBlockReference = source.getOffsetFromBlockReference();
        this.offsetFromAnnotationPoint = source.getOffsetFromAnnotationPoint();
    }

    LeaderContextData(@NotNull LeaderContextData source) {
        this.vertices = Types.copy(source.vertices);
        this.horizontalDirection = source.horizontalDirection;
        this.hooklineDirHorizontal = source.hooklineDirHorizontal;
        this.offsetFromBlockReference = source.offsetFromBlockReference;
        this.offsetFromAnnotationPoint = source.offsetFromAnnotationPoint;
    }

    /**
     * Leader data holds no handles, so nothing is collected.
     */
    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
    }

    @Override
    public boolean setGroup(short c, double d, @NotNull DxfReadState state) {
        switch (c) {
            case 10:
                // Group 10 starts a new vertex with only X set. The following groups 20 and 30
                // complete it.
                vertices.add(new ImmutablePoint3D(d, 0, 0));
                return true;
            case 20:
            case 30: {
                // Groups 20 and 30 change the last vertex, so a group 10 must come first. With no
                // vertex, idx is -1 and the list access throws.
                final int idx = vertices.size() - 1;
                vertices.set(idx, CoordHelper.set(vertices.get(idx), c, d));
                return true;
            }
            case 11:
            case 21:
            case 31:
                horizontalDirection = CoordHelper.set(horizontalDirection, c, d);
                return true;
            case 12:
            case 22:
            case 32:
                offsetFromBlockReference = CoordHelper.set(offsetFromBlockReference, c, d);
                return true;
            case 13:
            case 23:
            case 33:
                offsetFromAnnotationPoint = CoordHelper.set(offsetFromAnnotationPoint, c, d);
                return true;
        }
        return false;
    }

    @Override
    public boolean setGroup(short c, short s, @NotNull DxfReadState state) {
        switch (c) {
            case 70:
                // Reading group 70 discards any vertices read so far and uses the unsigned count
                // only as capacity. Group 70 must therefore precede all group 10 values.
                vertices = new ArrayList<>(Primitives.unsigned(s));
                return true;
            case 290:
                // Any nonzero value means horizontal.
                hooklineDirHorizontal = s != 0;
                return true;
        }
        return false;
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
        // The count is written before the vertices, because reading the count clears the list.
        extendedDxfWriter.writeInt16(70, vertices.size());
        for (IPoint3D vertex : vertices) {
            extendedDxfWriter.write(10, vertex);
        }

        extendedDxfWriter.write(11, horizontalDirection);
        extendedDxfWriter.write(290, hooklineDirHorizontal);
        extendedDxfWriter.write(12, offsetFromBlockReference);
        extendedDxfWriter.write(13, offsetFromAnnotationPoint);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERnrVertices", vertices.size(), new int[]{70}));
        for (IPoint3D vertex : vertices) {
            propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERvertex", vertex, 10));
        }

        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERhorizontalDir", horizontalDirection, 11));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERhookLineDir",
                I18n.getString(hooklineDirHorizontal ?
                        "valLEADERhooklineParallelHorizontal" :
                        "valLEADERhooklineOppositeHorizontal"),
                new int[]{290}));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERblockRefOffset", offsetFromBlockReference, 12));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get("infLEADERannotationOffset", offsetFromAnnotationPoint,
                13));
    }

    @NotNull
    @Override
    public LeaderContextData getDeepCopy(@NotNull CloneContext cloneContext) {
        // The clone context is not needed, since no references have to be remapped.
        return new LeaderContextData(this);
    }

    /**
     * Access the leader vertices.
     * @return a {@link List} of vertex points.
     */
    @NotNull
    public List<IPoint3D> getVertices() {
        // This returns the live list, so changes through it change this data.
        return vertices;
    }

    /**
     * Return whether this data has leader vertices.
     * @return <code>true</code> if there are leader vertices
     */
    public boolean hasVertices() {
        return !vertices.isEmpty();
    }

    /**
     * Append a leader vertex.
     * @param leaderVertex a vertex point (non-<code>null</code>)
     */
    public void addVertex(@NotNull IPoint3D leaderVertex) {
        // The vertex is copied, so later changes to the argument do not affect this list.
        vertices.add(leaderVertex.getCopy());
    }

    /**
     * Return the horizontal direction.
     * @return a vector
     */
    @NotNull
    public IVector3D getHorizontalDirection() {
        return horizontalDirection;
    }

    /**
     * Define the horizontal direction. The parameter value is copied.
     * @param horizontalDirection a vector
     */
    public void setHorizontalDirection(@NotNull IVector3D horizontalDirection) {
        this.horizontalDirection = horizontalDirection.getCopy();
    }

    /**
     * Return the hookline dir horizontal flag.
     * @return a flag
     */
    public boolean isHooklineDirHorizontal() {
        return hooklineDirHorizontal;
    }

    /**
     * Define the hookline dir horizontal flag.
     * @param hooklineDirHorizontal a flag
     */
    public void setHooklineDirHorizontal(boolean hooklineDirHorizontal) {
        this.hooklineDirHorizontal = hooklineDirHorizontal;
    }

    /**
     * Return the offset from the block reference.
     * @return a vector
     */
    @NotNull
    public IVector3D getOffsetFromBlockReference() {
        return offsetFromBlockReference;
    }

    /**
     * Define the offset from the block reference. The parameter value is copied.
     * @param offsetFromBlockReference a vector
     */
    public void setOffsetFromBlockReference(@NotNull IVector3D offsetFromBlockReference) {
        this.offsetFromBlockReference = offsetFromBlockReference.getCopy();
    }

    /**
     * Return the offset from the annotation point.
     * @return a vector
     */
    @NotNull
    public IVector3D getOffsetFromAnnotationPoint() {
        return offsetFromAnnotationPoint;
    }

    /**
     * Define the offset from the annotation point. The parameter value is copied.
     * @param offsetFromAnnotationPoint a vector
     */
    public void setOffsetFromAnnotationPoint(@NotNull IVector3D offsetFromAnnotationPoint) {
        this.offsetFromAnnotationPoint = offsetFromAnnotationPoint.getCopy();
    }


}
