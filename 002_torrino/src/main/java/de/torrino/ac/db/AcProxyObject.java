package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.IReference;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * A proxy object stands in for an object of a non-supported type.
 * Its data is kept so that it can be written back to the DXF format.
 */
public class AcProxyObject extends AcObject<AcProxyObject> {
   public static final String DXF_RECORD_NAME = "ACAD_PROXY_OBJECT";
   public static final String AUTOCAD_CLASS_NAME = "AcDbProxyObject";
   public static final short CLASS_ID = 499;
   
   /**
    * Method to extract the proxy object (if available)
    */
   @Nullable
   static final Method PROXY_EXTRACT_METHDD;

   static {
      // The DWG reader is looked up by name so this class also works when that package is absent;
      // a missing method is logged, a missing class is not.
      Method tempAccessMethod = null;
      try {
         Class<?> dwgReadClass = Class.forName("de.torrino.ac.io.dwg.DwgReader");
         tempAccessMethod = dwgReadClass.getMethod("convertProxyObject", AcProxyObject.class);
         // A reader method that does not return an object type is rejected, so the cast in
         // getOriginalObject cannot fail on the declared type.
         if (!AcObject.class.isAssignableFrom(tempAccessMethod.getReturnType())) {
            tempAccessMethod = null;
         }
      } catch (ClassNotFoundException ignored) {
      } catch (NoSuchMethodException e) {
         Debug.error(e);
      }
      PROXY_EXTRACT_METHDD = tempAccessMethod;
   }

   @NotNull
   private final ProxyDwgData dwgData =
         new ProxyDwgData(CLASS_ID);

   @Nullable
   private IReference<AcObject<?>> originalObjectRef;

   public AcProxyObject(@NotNull Drawing db) {
      super(db);
      // Without a reader the reference is fixed to empty, so getOriginalObject always returns null
      // without reflection.
      if (PROXY_EXTRACT_METHDD == null) originalObjectRef = IReference.nullRef();
   }

   /**
    * Assigns the given handle after construction.
    */
   AcProxyObject(@NotNull Drawing db, long localHandle) {
      this(db);
      getHandle().setValue(localHandle);
   }

   public @NotNull ProxyDwgData getDwgData() {
      return dwgData;
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
      super.deepCopyFrom(original, cloneContext);
      AcProxyObject originalProxy = (AcProxyObject) original;
      dwgData.deepCopyFrom(originalProxy.dwgData, cloneContext);
   }

   @Override
   public void collectProperties(@NotNull Consumer<PropertyInfo> dataSink) {
      super.collectProperties(dataSink);
      dwgData.collectProperties(dataSink);
      AcObject originalObject = getOriginalObject();
      if (originalObject != null) {
         dataSink.accept(ObjectPropertyInfo.get("AcHandledEntity:DwgProxy:data", originalObject, originalObject));
      }
   }

   @Override
   protected void collectReferences(@NotNull HandleCollector handleCollector) {
      super.collectReferences(handleCollector);
      dwgData.collectReferences(handleCollector);
   }

   @Override
   public @Nullable AcProxyObject getSameObject(@NotNull Drawing db) {
      // A proxy is never matched to an object in another drawing.
      return null;
   }

   @Override
   protected @NotNull AcProxyObject create(@NotNull Drawing db) {
      return new AcProxyObject(db);
   }

   @Override
   protected boolean needsClassRegister(@NotNull AcVersion version) {
      return false;
   }

   @Override
   public @NotNull String getDxfRecordName() {
      return DXF_RECORD_NAME;
   }

   @Override
   public @NotNull String getMainAutocadClassName() {
      return AUTOCAD_CLASS_NAME;
   }

   @Override
   public @NotNull MissingSeverity getMissingSeverity() {
      // The real object is missing, but actually the data is still present - just not accessible, and we
      // have no clue what the type of the object might have been
      return MissingSeverity.Unknown;
   }

   /**
    * Content is opaque, so every privacy flag is reported.
    */
   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
      // We don't really know what is in here - this must be treated very carefully
      return PrivacyLeakFlags.ALL;
   }

   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
      // We don't really know what is in here - this must be treated very carefully
      return PrivacyLeakFlags.ALL;
   }

   @Override
   public void accept(@NotNull AcObjectVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public boolean setGroup(short nr, short value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())){
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, int value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, long value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, @NotNull String value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, @NotNull byte[] value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
         if (nr == 310) {
            // Group 310 in the proxy section goes to the superclass handling rather than the proxy
            // data.
            return super.setGroup(nr, value, state); // handled differently
         } else {
            return dwgData.setGroup(nr, value, state);
         }
      }
      return super.setGroup(nr, value, state);
   }

   @Override
   public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
      writePreamble(dxfWriter);
      // Order matters for DXF: preamble, proxy data, then extended data.
      dwgData.write(dxfWriter);
      writeEED(dxfWriter);
   }

   @Override
   public boolean finishRead(@NotNull DxfReadState state) {
      if (super.finishRead(state)) {
         // Only files older than ACAD 2000 keep the data version and original-DXF flag in the ACAD
         // extended data, after the shared round trip marker.
         if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            RootExtendedDataEntry acadDxfEed = getExtendedData("ACAD");
            if (acadDxfEed != null) {
               int dwgVersionPos = 0;
               DxfGroup[] eedData = acadDxfEed.getGroups(false);
               while (dwgVersionPos < eedData.length
                     && !eedData[dwgVersionPos].equals(AcProxyEntity.GROUP_ROUND_TRIP)) {
                  dwgVersionPos++;
               }

               // At least three groups must follow the marker; +2 is the combined data version and
               // +3 the original-DXF flag.
               if (dwgVersionPos < eedData.length - 3) {
                  // combined data version and original DXF flag follow the marker
                  try {
                     dwgData.setCombinedDataVersion(eedData[dwgVersionPos + 2].int32Value());
                     dwgData.setOriginalDxf(eedData[dwgVersionPos + 3].booleanValue());
                  } catch (Throwable t) {
                     // A group of unexpected type throws on conversion and fails the read.
                     Debug.error(t);
                     return false;
                  }
               }
            }
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Get the original object recreated from the proxy data.
    * It is only created when requested.
    * @return original object, or {@code null} if it is not available
    */
   @Nullable
   public AcObject<?> getOriginalObject() {
      // Maybe already available, or we know that it is not available anyway
      if (originalObjectRef != null) return originalObjectRef.get();
      assert PROXY_EXTRACT_METHDD != null; // otherwise the reference would have been set in the constructor

      // try to recreate data
      try {
         AcObject<?> newObject = (AcObject<?>) PROXY_EXTRACT_METHDD.invoke(null, this);
         if (newObject != null) newObject.finishProxyRecreation(this);
         // A null result is cached as well, so conversion is attempted at most once.
         originalObjectRef = IReference.hard(newObject);
         return newObject;
      } catch (ClassCastException | IllegalAccessException | InvocationTargetException e) {
         Debug.error(e);
      }
      // Reflection failures are logged and remembered, so later calls return null directly.
      originalObjectRef = IReference.nullRef();
      return null;
   }

   @Override
   public @Nullable <S extends AcHandledObject<?>> S as(@NotNull Class<S> finalTargetClass, @NotNull EnumBitMask<LookupFlags> lookupFlags) {
      // check if we even want to try the proxy
      if (!lookupFlags.isSet(LookupFlags.ResolveProxy)) return super.as(finalTargetClass, lookupFlags);

      // now do some special magic to try this:
      AcHandledObject<?> obj = super.as(finalTargetClass, lookupFlags.set(LookupFlags.AllowFailure));
      if (obj != null) {
         @SuppressWarnings("unchecked") S entity = (S) obj;
         return entity;
      }

      // no simple success; trying to use this proxy!
      obj = getOriginalObject();
      // The recreated object is only returned when it has the requested type.
      if (obj != null && finalTargetClass.isAssignableFrom(obj.getClass())) {
         @SuppressWarnings("unchecked") S entity = finalTargetClass.cast(obj);
         return entity;
      }

      // A warning is issued only when the caller did not allow failure.
      if (!lookupFlags.isSet(LookupFlags.AllowFailure)) AcDbBridge.BRIDGE.warnFailedLookup(getHandle(), finalTargetClass);
      return null;
   }
}
