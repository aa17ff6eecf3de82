package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Calculates something similar to a cluster analysis for three-dimensional bounding boxes.
 * Newly inserted bounding boxes are inserted in a list and then checked against other
 * elements in this list. If they are near enough, the boxes are joined.
 *
 */
public class ClusterBounds3D implements VariableBounds3D
{
   /** Coefficient (between 0 and 1) when boxes are joined. */
   private final double clusterCoeff;

   /** The global bounds for all inserted bounding boxes. */
   @NotNull
   private final BoundingBox3D globalBounds;

   /** The list of clusters. */
   private final LinkedList<Bounds3D> clusters = new LinkedList<Bounds3D>();

   /**
    * Creates a new instance.
    *
    * @param clusterCoeff the coefficient between 0 and 1 that specifies if two
    *        bounding boxes are joined.
    */
   public ClusterBounds3D(double clusterCoeff)
   {
      this(Bounds3D.INVALID, clusterCoeff);
   }

   /**
    * Creates a new instance.
    *
    * @param bounds the approximate bounds from which the initial values are calculated.
    * @param clusterCoeff the coefficient between 0 and 1 that specifies if two
    *        bounding boxes are joined.
    */
   public ClusterBounds3D(@NotNull Bounds3D bounds, double clusterCoeff)
   {
      // The coefficient must lie in (0, 1].
      if (clusterCoeff <= 0 || clusterCoeff > 1) {
         throw new IllegalArgumentException("clusterCoeff has to be positive and not larger than 1.0, but is "+clusterCoeff);
      }
      this.globalBounds = new BoundingBox3D(bounds);
      this.clusterCoeff = clusterCoeff;
      if (bounds.isValid()) clusters.add(bounds);
   }

   /** Gets the specified cluster coefficient between 0 and 1. */
   public double getClusterCoeff() {
      return clusterCoeff;
   }

   /** Gets the list of clusters. The returned list is unmodifiable. */
   @NotNull
   public List<Bounds3D> getClusters() {
      return Collections.unmodifiableList(clusters);
   }

   /**
    * Gets the smallest relative distance between any two clusters,
    * or 1 if there are less than two clusters.
    */
   public double getAchievedClusterCoeff() {
      if (clusters.size() < 2)
         return 1;

      // Gaps are measured relative to the global extent per axis. Axes with zero extent are
      // skipped. Example: an x gap of 2 with width 10 gives 0.2. The largest axis ratio counts,
      // and the smallest over all pairs is returned.
      final double gw = globalBounds.getWidth();
      final double gh = globalBounds.getHeight();
      final double gd = globalBounds.getDepth();
      double minCluster = 1;

      ListIterator<Bounds3D> listIterator = clusters.listIterator();
      while (listIterator.hasNext()) {
         Bounds3D b1 = listIterator.next();
         // Starting after b1 visits each unordered pair once.
         for (Bounds3D b2 : clusters.subList(listIterator.nextIndex(), clusters.size())) {
            IVector3D dp = minDelta(b1, b2);
            double max = 0;
            if (gw != 0) {
               max = Math.max(dp.getX() / gw, max);
            }
            if (gh != 0) {
               max = Math.max(dp.getY() / gh, max);
            }
            if (gd != 0) {
               max = Math.max(dp.getZ() / gd, max);
            }
            minCluster = Math.min(minCluster, max);
         }
      }

      return minCluster;
   }

   @Override
   public void add(double x, double y, double z) {
      // A point is added as a degenerate box whose corners are the same point.
      final ImmutablePoint3D pt = new ImmutablePoint3D(x, y, z);
      update(new Bounds3D() {
         @Override
         @NotNull
         public IPoint3D getMinimalCorner() {
            return pt;
         }

         @Override
         @NotNull
         public IPoint3D getMaximalCorner() {
            return pt;
         }

         @Override
         public boolean isValid() {
            return true;
         }
      });
   }

   @NotNull
   private static IVector3D minDelta(@NotNull Bounds3D b1, @NotNull Bounds3D b2) {
      return new ImmutableVector3D(
            b1.getXInterval().distanceTo(b2.getXInterval()),
            b1.getYInterval().distanceTo(b2.getYInterval()),
            b1.getZInterval().distanceTo(b2.getZInterval()));
   }

   /**
    * Updates the internal structures after a new bounds3D has been added.
    *
    * @param bounds the new Bounds3D.
    */
   private void update(@NotNull Bounds3D bounds)
   {
      // The first valid box becomes the only cluster; there is nothing to merge with.
      if( !globalBounds.isValid() )
      {
         globalBounds.add(bounds);
         clusters.add(bounds);
         return;
      }

      globalBounds.add(bounds);
      // The new box goes to the front, so it is merged first, at i = 0.
      clusters.addFirst(bounds);
      // Join thresholds scale with the current global extent. Example: width 100 with coefficient
      // 0.1 allows x gaps up to 10.
      double maxXDelta = globalBounds.getWidth()*clusterCoeff;
      double maxYDelta = globalBounds.getHeight()*clusterCoeff;
      double maxZDelta = globalBounds.getDepth()*clusterCoeff;

      // in the worst case this will consume O(n^3) of processing power,
      // most of the times it will be closer to O(n^2).
      int i = 0;
      while (i < clusters.size()-1) {
         Bounds3D b1 = clusters.get(i);
         OrderedPair<Bounds3D, Boolean> result = OrderedPair.create(b1, Boolean.TRUE);
         // A grown box may now reach boxes it missed before, so merging repeats until nothing
         // changes.
         do {
            result = doUpdate(
                  result.first,
                  clusters.subList(i+1, clusters.size()),
                  maxXDelta,
                  maxYDelta,
                  maxZDelta);
         } while( result.second );
         // null means the box lies inside another cluster. i is not advanced because the next
         // cluster slides into position i.
         if( result.first == null )
         {
            clusters.remove(i);
         }
         else
         {
            ((LinkedList)clusters).set(i, result.first);
            i++;
         }
      }
   }

   /**
    * Calculates the new bounds3D for a given one, determines if objects in the given
    * "others" list need to be removed.
    *
    * @param b the given box to be treated.
    * @param others a List of other bounding boxes.
    * @param maxXDelta the maximal x distance for boxes to be joined.
    * @param maxYDelta the maximal y distance for boxes to be joined.
    * @param maxZDelta the maximal z distance for boxes to be joined.
    * @return an OrderedPair<Bounds3D, Boolean>, where
    *    <UL>
    *    <LI><CODE>first</CODE> denotes the new Bounds3D, or <CODE>null</CODE> if the given
    *        box is already contained in another one.</LI>
    *    <LI><CODE>second</CODE> is Boolean.TRUE if
    *        the bounding box has been modified; in that case, this method has
    *        to be called again.</LI>
    *    </UL>
    */

   @NotNull
   private static OrderedPair<Bounds3D, Boolean> doUpdate(
         @NotNull Bounds3D b,
         @NotNull List<Bounds3D> others,
         double maxXDelta, double maxYDelta, double maxZDelta)
   {
      Iterator<Bounds3D> iterator = others.iterator();
      while (iterator.hasNext()) {
         Bounds3D b2 = iterator.next();

         // The first box within all three axis thresholds is merged. Later candidates wait for the
         // next call.
         IVector3D dp = minDelta(b2, b);
         if( dp.getX() <= maxXDelta && dp.getY() <= maxYDelta && dp.getZ() <= maxZDelta)
         {
            SimpleBounds3D sb3d = new SimpleBounds3D(
                  IPoint3D.min(b2.getMinimalCorner(), b.getMinimalCorner()),
                  IPoint3D.max(b2.getMaximalCorner(), b.getMaximalCorner()));
            // If the merged box equals b2, then b2 already contains b, so b is dropped and others
            // stay untouched. Otherwise b2 is absorbed and the caller must rescan.
            if (!BoundsTool.isEqualBox(b2, sb3d))
            {
               iterator.remove();
               return OrderedPair.create(sb3d, Boolean.TRUE);
            } else {
               return OrderedPair.create(null, Boolean.FALSE);
            }
         }
      }

      return OrderedPair.create(b, Boolean.FALSE);
   }

   @Override
   public void add(@NotNull Bounds3D b3d)
   {
      // Invalid boxes are ignored.
      if( b3d.isValid() )
         update(b3d);
   }

   @Override
   public void translate(double xDiff, double yDiff, double zDiff)
   {
      globalBounds.translate(xDiff, yDiff, zDiff);
      ListIterator<Bounds3D> listIterator = clusters.listIterator();
      while (listIterator.hasNext()) {
         // Clusters are replaced by translated copies and are not re-merged.
         listIterator.set(listIterator.next().translated(xDiff, yDiff, zDiff));
      }
   }

   @Override
   public void clear()
   {
      globalBounds.clear();
      clusters.clear();
   }

   @Override
   public @NotNull IPoint3D getMinimalCorner() {
      return globalBounds.getMinimalCorner();
   }

   @Override
   public @NotNull IPoint3D getMaximalCorner() {
      return globalBounds.getMaximalCorner();
   }

   @Override
   public boolean isValid() {
      return globalBounds.isValid();
   }
}
