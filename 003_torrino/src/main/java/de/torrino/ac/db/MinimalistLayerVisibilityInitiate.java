package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Singleton class for a least cumbersome initialization of the layer visibility
 */
public class MinimalistLayerVisibilityInitiate implements LayerVisibilityInitiate {
   /**
    * Use INSTANCE; no other instances can be made.
    */
   private MinimalistLayerVisibilityInitiate() {
   }

   /**
    * The singleton instance
    */
   public static final MinimalistLayerVisibilityInitiate INSTANCE = new MinimalistLayerVisibilityInitiate();

   @Override
   public @NotNull Layer.Visibility getLayerVisibility(@NotNull final Layer layer) {
      // Uses the visibility stored in the layer unchanged.
      return layer.getVisibility();
   }
}
