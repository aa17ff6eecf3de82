/*
 * Represents a drawing entity whose type the library does not model, keeping its raw proxy data in
 * a ProxyDwgData so it can be copied, inspected and written back to DXF. While DXF is read, the
 * setGroup overloads route groups from the AcDbProxyEntity subclass section into that data, and a
 * graphics length in group 92 or 160 schedules a resolver that reads the proxy graphics once
 * reading ends. finishRead then takes two values from the ACAD extended data for versions older
 * than AutoCAD 2000. A converter method is looked up once by reflection on a DWG reader class when
 * that class is present, and it can rebuild the real entity on demand. getOriginalEntity caches
 * that result, and as() falls back to it when a lookup asks to resolve proxies.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.db.proxy.BoundsProxyGraphicsDisplay;
import de.torrino.ac.db.proxy.ProxyGraphics;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.util.IReference;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * A proxy entity stands in for an entity of a non-supported type.
 * It may carry a graphic representation (proxy graphics) of the original entity,
 * and its data is kept so that it can be written back to the DXF format.
 */
public class AcProxyEntity extends AcEntity<AcProxyEntity> {
   public static final String ENTITY_TYPE = "ACAD_PROXY_ENTITY";
   public static final String AUTOCAD_CLASS_NAME = "AcDbProxyEntity";
   public static final short CLASS_ID = 498;

   /**
    * Method to extract the proxy object (if available)
    */
   @Nullable
   static final Method PROXY_EXTRACT_METHDD;

   static {
      Method tempAccessMethod = null;
      try {
         // If the reader class is absent, the ClassNotFoundException leaves the method null
         // without logging, which turns off recreation for every proxy entity.
         Class<?> dwgReadClass = Class.forName("de.torrino.ac.io.dwg.DwgReader");
         tempAccessMethod = dwgReadClass.getMethod("convertProxyEntity", AcProxyEntity.class);
         // A method whose return type is not an AcEntity subtype is rejected, so the cast of its
         // result in getOriginalEntity matches what the method declares.
         if (!AcEntity.class.isAssignableFrom(tempAccessMethod.getReturnType())) {
            tempAccessMethod = null;
         }
      } catch (ClassNotFoundException ignored) {
      } catch (NoSuchMethodException e) {
         Debug.error(e);
      }
      PROXY_EXTRACT_METHDD = tempAccessMethod;
   }

   /**
    * Final and owned by this entity, so deepCopyFrom copies into it instead of replacing it.
    */
   @NotNull
   private final ProxyDwgData dwgData =
         new ProxyDwgData(CLASS_ID);

   /**
    * Null means recreation has not been tried yet; a null reference means it was tried or cannot
    * work; a hard reference holds the rebuilt entity.
    */
   @Nullable
   private IReference<AcEntity<?>> originalEntityRef;

   public AcProxyEntity(@NotNull Drawing db) {
      super(db);
      // Marking the entity unavailable up front makes getOriginalEntity return null before it
      // reaches its assert.
      if (PROXY_EXTRACT_METHDD == null) originalEntityRef = IReference.nullRef();
   }

   @Override
   protected @NotNull AcProxyEntity create(@NotNull Drawing db) {
      return new AcProxyEntity(db);
   }

   public @NotNull ProxyDwgData getDwgData() {
      return dwgData;
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext cloneContext) {
      super.deepCopyFrom(original, cloneContext);
      AcProxyEntity originalProxy = (AcProxyEntity) original;
      dwgData.deepCopyFrom(originalProxy.dwgData, cloneContext);
   }

   @Override
   public void collectProperties(@NotNull Consumer<PropertyInfo> dataSink) {
      super.collectProperties(dataSink);
      dwgData.collectProperties(dataSink);
      // This may run the reflective recreation as a side effect of listing properties.
      AcEntity<?> originalEntity = getOriginalEntity();
      if (originalEntity != null) {
         dataSink.accept(ObjectPropertyInfo.get("AcHandledEntity:DwgProxy:data", originalEntity, originalEntity));
      }
   }

   @Override
   protected void collectReferences(@NotNull HandleCollector handleCollector) {
      super.collectReferences(handleCollector);
      dwgData.collectReferences(handleCollector);
   }

   @Override
   public void accept(@NotNull AcEntityVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public @NotNull String getEntityType() {
      return ENTITY_TYPE;
   }

   @Override
   public void addBounds(@NotNull VariableBounds3D bounds,
                         @NotNull Transformation3D entityTransformation,
                         @NotNull RayBoundsHandling rayHandling,
                         boolean includeGeometry) {
      // Only geometry mode contributes, and an entity without proxy graphics leaves the bounds
      // unchanged.
      if (includeGeometry) {
         ProxyGraphics proxyGraphics = getProxyGraphics();
         if (proxyGraphics != null) {
            // The graphics are drawn into a display that is given the target bounds,
            // transformation and ray handling, so the bounds come only from the drawn primitives.
            proxyGraphics.draw(new BoundsProxyGraphicsDisplay(this, bounds, entityTransformation, rayHandling));
         }
      }
   }

   @Override
   public void translate(double x, double y, double z) throws AcException {
      // Any translation throws, so callers moving selections must handle AcException for proxies.
      throw new AcException("err!NoTranslation", ENTITY_TYPE);
   }

   @Override
   protected boolean needsClassRegister(@NotNull AcVersion version) {
      return false;
   }

   @Override
   public @NotNull MissingSeverity getMissingSeverity() {
      return MissingSeverity.Substantial;
   }

   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
      return PrivacyLeakFlags.EED;
   }

   @Override
   public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
      return PrivacyLeakFlags.EED;
   }

   @Override
   public @Nullable String getMainAutocadClassName() {
      return AUTOCAD_CLASS_NAME;
   }

   @Override
   public boolean setGroup(short nr, short value, @NotNull DxfReadState state) {
      // Groups inside the AcDbProxyEntity subclass section go to the raw data; all others go to
      // the base entity.
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())){
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, int value, @NotNull DxfReadState state) {
      if ("AcDbEntity".equals(state.getCurrentAutocadClass())){
         // In the AcDbEntity section a 92 is consumed without storing it, because the graphics
         // bytes there arrive as 310 groups and the byte[] overload drops them.
         if (nr == 92) return true; // 310 handled directly
      } else if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())){
         // In the proxy section, 92 carries the proxy graphics byte length.
         if (nr == 92) {
            // proxy graphics length
            if (value < 0) {
               Debug.error("Proxy graphics too large: %0", value);
            } else {
               // The resolver keyed "BINARY_310" reads that many graphics bytes after the whole
               // record is read.
               state.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, value));
            }
            // The group counts as handled even when a negative length was only logged.
            return true;
         } else {
            return dwgData.setGroup(nr, value, state);
         }
      }
      // Reached for AcDbEntity groups other than 92 and for every other section.
      return super.setGroup(nr, value, state);
   }

   @Override
   public boolean setGroup(short nr, long value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())) {
         // 160 is the 64-bit form of the graphics length.
         if (nr == 160) {
            // proxy graphics length
            if (value < 0 || value > Integer.MAX_VALUE) {
               // The range check keeps the int cast exact; for example, 3000000000 exceeds
               // Integer.MAX_VALUE and is logged and dropped.
               Debug.error("Proxy graphics too large: %0", value);
            } else {
               state.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, (int) value));
            }
            return true;
         } else {
            return dwgData.setGroup(nr, value, state);
         }
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, @NotNull String value, @NotNull DxfReadState state) {
      if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())){
         return dwgData.setGroup(nr, value, state);
      } else {
         return super.setGroup(nr, value, state);
      }
   }

   @Override
   public boolean setGroup(short nr, @NotNull byte[] value, @NotNull DxfReadState state) {
      if ("AcDbEntity".equals(state.getCurrentAutocadClass())){
         // The 310 graphics bytes of the AcDbEntity section are accepted and discarded here.
         if (nr == 310) return true; // handled separately
      } else if (AUTOCAD_CLASS_NAME.equals(state.getCurrentAutocadClass())){
         if (nr == 310) {
            // In the proxy section the 310 bytes go to the base entity instead of the raw data.
            return super.setGroup(nr, value, state); // handled differently (by super)
         } else {
            return dwgData.setGroup(nr, value, state);
         }
      }
      return super.setGroup(nr, value, state);
   }

   @Override
   public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
      // The preamble ends with the AcDbProxyEntity subclass marker, followed by the graphics and
      // the raw data, and the extended data is written last.
      writePreamble(dxfWriter, AUTOCAD_CLASS_NAME, false, null, true);
      writeProxyGraphics(dxfWriter);
      dwgData.write(dxfWriter);
      writeEED(dxfWriter);
   }

   @Override
   public <S> void convert(@NotNull AcConverter<S> converter, S user) {
      converter.convert(this, user);
   }

   /**
    * Marker group in the ACAD extended data which precedes the proxy round trip data.
    */
   static final DxfGroup GROUP_ROUND_TRIP = new DxfStringGroup((short) 1000, "AcadProxyRoundTripData");

   @Override
   public boolean finishRead(@NotNull DxfReadState state) {
      if (super.finishRead(state)) {
         // Only files older than AutoCAD 2000 carry these values in the ACAD extended data.
         if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            RootExtendedDataEntry acadDxfEed = getExtendedData("ACAD");
            if (acadDxfEed != null) {
               int dwgVersionPos = 0;
               DxfGroup[] eedData = acadDxfEed.getGroups(false);
               // A linear scan finds the first marker group; with no marker, dwgVersionPos ends
               // equal to the length and the guard below fails.
               while (dwgVersionPos < eedData.length
                     && !eedData[dwgVersionPos].equals(GROUP_ROUND_TRIP)) {
                  dwgVersionPos++;
               }

               // For example, with 10 groups and the marker at 6, 6 < 7 holds, and groups 8 and 9
               // are read, while group 7 is skipped.
               if (dwgVersionPos < eedData.length - 3) {
                  // combined data version and original DXF flag follow the marker
                  try {
                     dwgData.setCombinedDataVersion(eedData[dwgVersionPos + 2].int32Value());
                     dwgData.setOriginalDxf(eedData[dwgVersionPos + 3].booleanValue());
                  } catch (Throwable t) {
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
    * Get the original entity recreated from the proxy data.
    * It is only created when requested.
    * @return original entity, or {@code null} if it is not available
    */
   @Nullable
   public AcEntity<?> getOriginalEntity() {
      // Maybe already available, or we know that it is not available anyway
      if (originalEntityRef != null) return originalEntityRef.get();
      // This relies on the constructor having set the reference whenever the method is missing.
      assert PROXY_EXTRACT_METHDD != null; // otherwise the reference would have been set in the constructor

      // try to recreate data
      try {
         // The converter is invoked statically with this proxy as its only argument.
         AcEntity<?> newEntity = (AcEntity<?>) PROXY_EXTRACT_METHDD.invoke(null, this);
         // The rebuilt entity is told about this proxy before it is cached.
         if (newEntity != null) newEntity.finishProxyRecreation(this);
         // The result is cached, so the reader is not called again for this proxy.
         originalEntityRef = IReference.hard(newEntity);
         return newEntity;
      } catch (ClassCastException | IllegalAccessException | InvocationTargetException e) {
         // A failed invocation is logged, and the proxy is then marked unavailable so the failure
         // is not retried.
         Debug.error(e);
      }
      originalEntityRef = IReference.nullRef();
      return null;
   }

   /**
    * Without ResolveProxy this is a plain type lookup.
    */
   @Override
   public @Nullable <S extends AcHandledObject<?>> S as(@NotNull Class<S> finalTargetClass, @NotNull EnumBitMask<LookupFlags> lookupFlags) {
      // check if we even want to try the proxy
      if (!lookupFlags.isSet(LookupFlags.ResolveProxy)) return super.as(finalTargetClass, lookupFlags);

      // now do some special magic to try this:
      AcHandledObject<?> obj = super.as(finalTargetClass, lookupFlags.set(LookupFlags.AllowFailure));
      // AllowFailure on the first attempt suppresses its warning so that the proxy can still be
      // tried.
      if (obj != null) {
         @SuppressWarnings("unchecked") S entity = (S) obj;
         return entity;
      }

      // no simple success; trying to use this proxy!
      obj = getOriginalEntity();
      // The runtime class check guarantees that the cast succeeds.
      if (obj != null && finalTargetClass.isAssignableFrom(obj.getClass())) {
         @SuppressWarnings("unchecked") S entity = (S) finalTargetClass.cast(obj);
         return entity;
      }

      // A warning is issued only when the caller did not allow failure, and only after both
      // attempts have missed.
      if (!lookupFlags.isSet(LookupFlags.AllowFailure)) AcDbBridge.BRIDGE.warnFailedLookup(getHandle(), finalTargetClass);
      return null;
   }
}
