package de.torrino.ac.db;

import de.torrino.ac.AcRuntimeException;
import de.torrino.annotation.NotNull;

/**
 * A strategy for resolving name clashes
 */
public interface NameClashResolver {
   /**
    * Codes for name clash resolve result
    */
   enum ResolveResult {
      /**
       * There is no name clash.
       */
      NoClash,
      /**
       * The name clash is allowed.
       */
      AllowedClash,
      /**
       * The name clash has been resolved by renaming.
       */
      Renamed,
      /**
       * The name clash has been resolved by substituting the old object.
       */
      SubstituteOld,
      /**
       * The name clash has been resolved by substituting the standard object.
       */
      SubstituteStandard
   }

   /**
    * Resolves a name clash on a block.
    *
    * @param block the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcBlock block);

   /**
    * Resolves a name clash on a block record.
    *
    * @param blockRecord the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcBlockRecord blockRecord);

   /**
    * Resolves a name clash on a line type.
    *
    * @param lineType the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcLineType lineType);

   /**
    * Resolves a name clash on a layer.
    *
    * @param layer the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcLayer layer);

   /**
    * Resolves a name clash on a text style.
    *
    * @param textStyle the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcTextStyle textStyle);

   /**
    * Resolves a name clash on a dimension style.
    *
    * @param dimStyle the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcDimStyle dimStyle);

   /**
    * Resolves a name clash on an UCS.
    *
    * @param ucs the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcUCS ucs);

   /**
    * Resolves a name clash on a view.
    *
    * @param view the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcView view);

   /**
    * Resolves a name clash on a viewport.
    *
    * @param vPort the clashing object
    * @param isModelSpace model space flag
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcVPort vPort, boolean isModelSpace);

   /**
    * Resolves a name clash on a layout.
    *
    * @param layout the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcLayout layout);

   /**
    * Resolves a name clash on an application ID.
    *
    * @param appId the clashing object
    * @return resolve result
    */
   @NotNull ResolveResult resolve(@NotNull AcAppId appId);

   /**
    * A null implementation. Always reports no clash.
    */
   NameClashResolver NULL_RESOLVER = new UnitingNameClashResolver() {
      // Never checks anything, so every object is accepted, even duplicate names.
      @Override
      protected @NotNull ResolveResult jointResolve(@NotNull final NamedObject obj) {
         return ResolveResult.NoClash;
      }
   };

   /**
    * An error implementation. Any forbidden clash throws a runtime exception.
    */
   NameClashResolver ERROR_RESOLVER = new UnitingNameClashResolver() {
      @Override
      protected @NotNull ResolveResult jointResolve(@NotNull final NamedObject obj) {
         // Decides only from the object's own clash check. It never renames or substitutes.
         switch (obj.checkClash()) {
            case NoClash:
               return ResolveResult.NoClash;
            case AllowedClash:
               return ResolveResult.AllowedClash;
            case ForbiddenClash:
               // Assumes every named object passed in is also an AcHandledObject, because the cast
               // fails otherwise.
               throw new AcRuntimeException("err!NameClash", ((AcHandledObject)obj).getObjectType(), obj.getName());
            // Any other clash result is treated as no clash.
            default:
               return ResolveResult.NoClash;
         }
      }
   };



}
