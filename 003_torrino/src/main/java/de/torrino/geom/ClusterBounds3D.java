package de.torrino.geom;

import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcEntity;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Transformation3D;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A bounding box which clusters a number of bounding boxes instead of estimating a global bounds.
 * clusterCoeff has to be choosen between 0...1.
 * * 1.0: everything is in one single cluster.
 * * 0.5: it has to be 4 slices in X and Y direction.
 * * 0.333333333: it has to be 9 slices at least (i.e. 3x3).
 * * 0.25: 16 slices.
 */
public class ClusterBounds3D implements VariableBounds3D {

    /**
     * Indicates if an added bounding box should be clustered into neighbor bounds or if it should be created
     * as an additional bounding box.
     */
    private final double clusterCoeff;

    /**
     * A box around everything added. The clusters are smaller boxes inside it.
     */
    @NotNull
    private final BoundingBox3D globalBounds;

    /**
     * The newest bounds come first, so they are merged before older clusters are revisited.
     */
    private final LinkedList<Bounds3D> clusters = new LinkedList<Bounds3D>();

    /**
     * Creates a new clustered bounding box initialized to invalid bounds.
     * @param clusterCoeff the cluster coefficient; has to be positive and not larger than 1
     */
    public ClusterBounds3D(double clusterCoeff) {
        this(Bounds3D.INVALID, clusterCoeff);
    }

    /**
     * Creates a new clustered bounding box from the given bounds.
     * @param bounds the start bounds
     * @param clusterCoeff the cluster coefficient; has to be positive and not larger than 1
     */
    public ClusterBounds3D(@NotNull Bounds3D bounds, double clusterCoeff) {
        // The coefficient must lie in (0, 1]. It scales the global extent into the per-axis merge
        // distances.
        if (clusterCoeff <= 0.0 || clusterCoeff > 1.0) {
            throw new IllegalArgumentException("clusterCoeff has to be positive and not larger than 1.0, but is " + clusterCoeff);
        }
        this.globalBounds = new BoundingBox3D(bounds);
        this.clusterCoeff = clusterCoeff;
        if (bounds.isValid()) clusters.add(bounds);
    }

    public double getClusterCoeff() {
        return clusterCoeff;
    }

    @NotNull
    public List<Bounds3D> getClusters() {
        return Collections.unmodifiableList(clusters);
    }

    /**
     * The smallest gap between any two clusters relative to the global size, taking the largest
     * axis ratio for each pair. Example: width 100 and height 50 with gaps of 40 in x and 10 in y
     * give max(0.4, 0.2) = 0.4. Axes of zero extent are skipped to avoid division by zero, and
     * fewer than two clusters yield 1.0.
     */
    public double getAchievedClusterCoeff() {
        if (clusters.size() < 2) {
            return 1.0;
        }
        final double dx = globalBounds.getWidth();
        final double dy = globalBounds.getHeight();
        final double dz = globalBounds.getDepth();

        double coeff = 1.0;
        for (ListIterator<Bounds3D> it = clusters.listIterator(); it.hasNext();) {
            Bounds3D current = it.next();
            // Starting the sublist at nextIndex visits each pair once.
            for (Bounds3D current2 : clusters.subList(it.nextIndex(), clusters.size())) {
                IVector3D delta = minDelta(current, current2);
                double c = 0.0;
                if (dx != 0.0) c = Math.max(delta.getX() / dx, c);
                if (dy != 0.0) c = Math.max(delta.getY() / dy, c);
                if (dz != 0.0) c = Math.max(delta.getZ() / dz, c);
                coeff = Math.min(coeff, c);
            }
        }
        return coeff;
    }

    @Override
    public void add(final double x, final double y, final double z) {
        // A point is added as bounds whose two corners coincide.
        final ImmutablePoint3D p = new ImmutablePoint3D(x, y, z);
        update(new Bounds3D() {
            @Override
            @NotNull
            public IPoint3D getMinimalCorner() {
                return p;
            }

            @Override
            @NotNull
            public IPoint3D getMaximalCorner() {
                return p;
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
    }

    @NotNull
    private static IVector3D minDelta(@NotNull Bounds3D a, @NotNull Bounds3D b) {
        return new ImmutableVector3D(a.getXInterval().distanceTo(b.getXInterval()),
                a.getYInterval().distanceTo(b.getYInterval()),
                a.getZInterval().distanceTo(b.getZInterval()));
    }

    private void update(@NotNull Bounds3D bounds) {
        // The first valid bounds become the only cluster, so there is nothing to merge.
        if (!globalBounds.isValid()) {
            globalBounds.add(bounds);
            clusters.add(bounds);
            return;
        }

        globalBounds.add(bounds);
        clusters.addFirst(bounds);

        // The thresholds scale with the grown global bounds, so clusters that were apart before
        // may now merge. That is why all clusters are rechecked, not only the new one.
        final double maxDx = globalBounds.getWidth() * clusterCoeff;
        final double maxDy = globalBounds.getHeight() * clusterCoeff;
        final double maxDz = globalBounds.getDepth() * clusterCoeff;

        int i = 0;
        while (i < clusters.size() - 1) {
            OrderedPair<Bounds3D, Boolean> result = OrderedPair.create(clusters.get(i), true);
            // A merged box is larger and may now reach further clusters, so merging repeats until
            // nothing changes. Each merge removes one cluster, so this loop ends.
            while (result.second) {
                result = doUpdate(result.first, clusters.subList(i + 1, clusters.size()), maxDx, maxDy, maxDz);
            }
            // Null means the box is covered by another cluster. i stays put because the next
            // cluster moves into its place.
            if (result.first == null) {
                clusters.remove(i);
            } else {
                clusters.set(i, result.first);
                i++;
            }
        }
    }

    /**
     * Merges bounds with the first of others within the per-axis distances. Removing through the
     * sublist iterator also removes from clusters. Returns the merged box and true; null and false
     * if one of others already encloses bounds; or bounds and false if none is close enough.
     */
    @NotNull
    private static OrderedPair<Bounds3D,Boolean> doUpdate(@NotNull Bounds3D bounds,
                                                          @NotNull List<Bounds3D> others,
                                                          double dx, double dy, double dz) {
        for (Iterator<Bounds3D> it = others.iterator(); it.hasNext(); ) {
            Bounds3D current = it.next();
            IVector3D minDelta = minDelta(current, bounds);
            if (minDelta.getX() <= dx && minDelta.getY() <= dy && minDelta.getZ() <= dz) {
                final SimpleBounds3D newCluster = new SimpleBounds3D(
                        IPoint3D.min(current.getMinimalCorner(), bounds.getMinimalCorner()),
                        IPoint3D.max(current.getMaximalCorner(), bounds.getMaximalCorner()));

                if (BoundsTool.isEqualBox(current, newCluster)) {
                    // Bounds are already contained in this bounds --> remove it and return nothing!
                    return OrderedPair.create(null, false);
                }
                it.remove();
                return OrderedPair.create(newCluster, true);
            }
        }
        return OrderedPair.create(bounds, false);
    }

    /**
     * Adds the given bounds to this variable bounds.
     * Invalid bounds are ignored.
     * @param bounds the bounds to add
     */
    @Override
    public void add(@NotNull Bounds3D bounds) {
        if (bounds.isValid()) {
            update(bounds);
        }
    }

    /**
     * Translate the bounds and all clusters by the vector [dx, dy, dz].
     * @param dx translation in X direction
     * @param dy translation in Y direction
     * @param dz translation in Z direction
     */
    @Override
    public void translate(double dx, double dy, double dz) {
        globalBounds.translate(dx, dy, dz);

        for (ListIterator<Bounds3D> it = clusters.listIterator(); it.hasNext(); ) {
            Bounds3D cluster = it.next();
            // translated yields new bounds, which replace the old entry in place.
            it.set(cluster.translated(dx, dy, dz));
        }
    }

    /**
     * Make the bounds represent an empty (or invalid) box.
     */
    @Override
    public void clear() {
        globalBounds.clear();
        clusters.clear();
    }

    /**
     * Returns a point which represents the minimal x, y, and z value of the component bounds.
     *
     * @return a point which represents the minimal corner of the bounds
     */
    @Override
    @NotNull
    public IPoint3D getMinimalCorner() {
        return globalBounds.getMinimalCorner();
    }

    /**
     * Returns a point which represents the maximal x, y, and z value of the component bounds.
     *
     * @return a point which represents the maximal corner of the bounds
     */
    @Override
    @NotNull
    public IPoint3D getMaximalCorner() {
        return globalBounds.getMaximalCorner();
    }

    /**
     * Test if this bounds are valid; they are NOT if this <b>min</b> value is larger than the
     * corresponding <b>max</b> value in at least one dimension.
     *
     * @return {@code true} if for all three dimension holds that the <b>min</b> value is not larger than the
     * corresponding <b>max</b> value.
     */
    @Override
    public boolean isValid() {
        return globalBounds.isValid();
    }

    /**
     * Loads a drawing, collects the bounds of model space entities with coefficient 1/3, and
     * prints the timing, the clusters and the achieved coefficient.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Need one DWG or DXF file argument!");
            System.exit(1);
        }
        System.out.println("Loading " + args[0] + " ...");
        Drawing drawing = BasicAcDrawingLoader.PACKED_DXF_DWG.load(args[0]);
        System.out.println("Okay.");

        final long millis = System.currentTimeMillis();
        ClusterBounds3D bounds3D = new ClusterBounds3D(1.0/3.0);
        for (AcEntity entity : drawing.getEntities().getEntitySet()) {
            if (entity.isInModelSpace()) {
                entity.addBounds(bounds3D, Transformation3D.IDENTITY);
            }
        }

        System.out.println("Duration: " + (System.currentTimeMillis() - millis));
        System.out.println("Global Bounds: " + bounds3D.globalBounds);
        for (Bounds3D cluster : bounds3D.clusters) {
            System.out.println("Cluster: " + cluster);
        }
        System.out.println("Achieved: " + bounds3D.getAchievedClusterCoeff());

        System.exit(0);

    }
}
