/*
 * Holds one user coordinate system table record: origin, X and Y axis, elevation, links to a base
 * and a named UCS, and optional per-view orthographic offsets. DXF reading arrives as typed
 * setGroup calls. Group 71 stores the current orthographic type in the read state's temporary
 * data, and a following 13/23/33 group uses that type to choose which offset it updates, so a 71
 * must precede its offset coordinates. Group 346 is turned into the base UCS by a handle resolver
 * that runs later. write emits origin and axes for every version, and the remaining groups only
 * for AutoCAD 2000 and newer. Each stored offset is written as a 71/13 pair.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.util.EnumBitMask;
import de.torrino.generics.Enums;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

/**
 * A UCS.
 */
public class AcUCS extends AcFlaggedTable<AcUCS> 
{
   public static final String DXF_RECORD_NAME = "UCS";
   public static final String AUTOCAD_CLASS_NAME = "AcDbUCSTableRecord";
   
   /**
    * Key into the read state's temporary data holding the orthographic type of the most recent
    * group 71; it ties that group to the 13/23/33 groups that follow it.
    */
   private static final String CURRENT_ORTHO_TYPE = "UCS.orthoType";

   public static final String PROPERTY_UCS = "AC.UCS";

   @NotNull
   private IPoint3D origin = IPoint3D.ZERO;
   @NotNull
   private IVector3D xAxis = IVector3D.X_AXIS;
   @NotNull
   private IVector3D yAxis = IVector3D.Y_AXIS;
   private double elevation = 0.0;
   private AcUCS baseUCS = null;
   private AcUCS namedUCS = null;
   
   /**
    * Null when no offset is stored; only non-zero offsets are ever kept, and the map is dropped
    * when its last entry is removed.
    */
   private Map<OrthographicType, IVector3D> orthographicOffsets;
   
   /**
    * Constructs an unnamed UCS for the given drawing
    * @param drawing the drawing
    */
   protected AcUCS(@NotNull Drawing drawing)
   {
      this("", drawing);
   }

   /**
    * Constructs a UCS for the given drawing with {@code name}
    * @param name the name of the UCS
    * @param drawing the drawing
    */
   public AcUCS(@NotNull String name, @NotNull Drawing drawing)
   {
      super(name, drawing);
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context)
   {
      super.deepCopyFrom(src, context);
      AcUCS source = (AcUCS) src;
      // Origin and axes are assigned from the source as they are. The two UCS links go through the
      // clone context instead, and each lambda assigns the field as well, so a clone that the
      // context hands over through the callback still ends up in the field.
      origin = source.origin;
      xAxis = source.xAxis;
      yAxis = source.yAxis;
      elevation = source.elevation;
      baseUCS = this.<AcUCS>getDeepCloneOf(source.baseUCS, context, CloneContext.CloneCreation.SharedCreate, clone -> baseUCS = clone);
      namedUCS = this.<AcUCS>getDeepCloneOf(source.namedUCS, context, CloneContext.CloneCreation.SharedCreate, clone -> namedUCS = clone);
      if (source.orthographicOffsets != null)
      {
         // A new EnumMap is built so that later offset changes on either UCS do not reach the
         // other. A source without offsets leaves this field null.
         this.orthographicOffsets = new EnumMap<>(source.orthographicOffsets);
      }
   }

   @Nullable
   @Override
   public AcUCS getSameObject(@NotNull Drawing other)
   {
      // Matches by name in the other drawing's UCS table.
      return other.getUserCoordinateSystem(getName());
   }

   @Override
   @NotNull
   protected AcUCS create(@NotNull Drawing drawing)
   {
      return new AcUCS(drawing);
   }
   
   /**
    * Returns the UCS's origin.
    * @return the origin. Never {@code null}
    */
   @NotNull
   public IPoint3D getOrigin()
   {
      return this.origin;
   }

   /**
    * Sets the UCS's origin.
    * @param origin the new origin. Must not be {@code null}.
    */
   public void setOrigin(@NotNull IPoint3D origin)
   {
      this.origin = origin.getCopy();
   }

   /**
    * Returns the X axis of the UCS
    * @return the X axis. Never {@code null}.
    */
   @NotNull
   public IVector3D getXAxis()
   {
      return this.xAxis;
   }

   /**
    * Sets the X axis of the UCS
    * @param xAxis the X axis. Must not be {@code null}.
    */
   public void setXAxis(@NotNull IVector3D xAxis)
   {
      // The axis is normalized before the check, so (3,0,0) is stored as (1,0,0), while an input
      // that normalizes to zero, such as (0,0,0), is rejected. Axes read from DXF groups 11/21/31
      // go through CoordHelper and bypass this step.
      xAxis = xAxis.getNormalized();
      if (TrafoUtil.equals(xAxis, IVector3D.ZERO))
      {
         throw new IllegalArgumentException("xAxis cannot be normalized!");
      }
      this.xAxis = xAxis;
   }

   /**
    * Returns the Y axis of the UCS
    * @return the Y axis. Never {@code null}.
    */
   @NotNull
   public IVector3D getYAxis()
   {
      return this.yAxis;
   }

   /**
    * Sets the Y axis of the UCS
    * @param yAxis the Y axis. Must not be {@code null}.
    */
   public void setYAxis(@NotNull IVector3D yAxis)
   {
      // Same rule as setXAxis: the axis is normalized first, and an input that normalizes to zero
      // throws IllegalArgumentException.
      yAxis = yAxis.getNormalized();
      if (TrafoUtil.equals(yAxis, IVector3D.ZERO))
      {
         throw new IllegalArgumentException("yAxis cannot be normalized!");
      }
      this.yAxis = yAxis;
   }

   /**
    * Returns the elevation of this UCS object.
    * @return the elevation
    */
   public double getElevation()
   {
      return this.elevation;
   }

   /**
    * Sets the elevation of this UCS object.
    * @param elevation the new elevation
    */
   public void setElevation(double elevation)
   {
      this.elevation = elevation;
   }

   @Nullable
   public AcUCS getBaseUCS()
   {
      return this.baseUCS;
   }
   
   public void setBaseUCS(@Nullable AcUCS baseUCS)
   {
      this.baseUCS = baseUCS;
   }
   
   @Nullable
   public AcUCS getNamedUCS()
   {
      return this.namedUCS;
   }
   
   public void setNamedUCS(@Nullable AcUCS namedUCS)
   {
      this.namedUCS = namedUCS;
   }
   
   @NotNull
   public IVector3D getOrthographicOffset(@NotNull OrthographicType type)
   {
      // Returns ZERO for any type without a stored entry, including when no map exists at all.
      if (this.orthographicOffsets != null)
      {
         IVector3D offset = this.orthographicOffsets.get(type);
         if (offset != null)
         {
            return offset;
         }
      }
      return IVector3D.ZERO;
   }
   
   public void setOrthographicOffset(@NotNull OrthographicType type, @NotNull IVector3D offset)
   {
      // Setting a zero offset removes the entry, and the map is discarded once it becomes empty.
      // This keeps the rule that a missing entry means a zero offset. For example, setting Top to
      // zero when Top is the only entry leaves orthographicOffsets null.
      if (TrafoUtil.equals(offset, IVector3D.ZERO))
      {
         if (this.orthographicOffsets != null)
         {
            this.orthographicOffsets.remove(type);
            if (this.orthographicOffsets.isEmpty())
            {
               this.orthographicOffsets = null;
            }
         }
      }
      else
      {
         if (this.orthographicOffsets == null)
         {
            this.orthographicOffsets = new EnumMap<>(OrthographicType.class);
         }
         this.orthographicOffsets.put(type, offset.getCopy());
      }
   }

   @Override
   public boolean setGroup(short code, short value, @NotNull DxfReadState context)
   {
      switch (code)
      {
         case 71:
            // The type is kept in the read state for the offset groups that follow. Without a
            // type, any previously stored one is cleared, so an older type cannot be applied to
            // later offsets.
            OrthographicType type = OrthographicType.fromInternal(value);
            if (type != null)
            {
               context.setTemporaryData(CURRENT_ORTHO_TYPE, type);
            }
            else
            {
               context.removeTemporaryData(CURRENT_ORTHO_TYPE);
            }
            break;
         case 79:
            // write always emits 0 for group 79; a different value read from a file is only logged
            // and is otherwise dropped.
            if (value != 0)
            {
               Debug.warn("Group 79 of UCS is not 0 but %0!", value);
            }
            break;
         default:
            return super.setGroup(code, value, context);
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, double value, @NotNull DxfReadState context)
   {
      switch(code)
      {
         case 10:
         case 20:
         case 30:
            // CoordHelper.set replaces the component selected by the group code (10/20/30 for
            // X/Y/Z) and returns the updated point.
            origin = CoordHelper.set(origin, code, value);
            break;
         case 11:
         case 21:
         case 31:
            xAxis = CoordHelper.set(xAxis, code, value);
            break;
         case 12:
         case 22:
         case 32:
            yAxis = CoordHelper.set(yAxis, code, value);
            break;
         case 13:
         case 23:
         case 33:
            OrthographicType type = (OrthographicType) context.getTemporaryData(CURRENT_ORTHO_TYPE);
            // Offset coordinates with no current type, or with type None, are not consumed, and
            // returning false reports the group as unhandled.
            if (type == null || type == OrthographicType.None)
            {
               return false;
            }
            // The current offset (ZERO if none is stored) has one component replaced and is stored
            // back, so the vector is built one coordinate at a time. For example, 13=5 gives
            // (5,0,0), and a following 23=2 gives (5,2,0).
            IVector3D offset = CoordHelper.set(this.getOrthographicOffset(type), code, value);
            this.setOrthographicOffset(type, offset);
            break;
         case 146:
            elevation = value;
            break;
         default:
            return super.setGroup(code, value, context);
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState context)
   {
      switch (code)
      {
         case 346:
            // The handle is resolved later, and baseUCS is assigned only when the resolver runs.
            context.addHandleResolver(AcHandle.parseHandle(value), h -> baseUCS = h.getObjectAs(AcUCS.class));
            break;
         default:
            return super.setGroup(code, value, context);
      }
      return true;
   }

   @Override
   public void write(@NotNull ExtendedDxfWriter writer) throws AcException
   {
      writePreamble(writer);
      writer.write(10, origin);
      writer.write(11, xAxis);
      writer.write(12, yAxis);
      // Files older than AutoCAD 2000 get only origin and axes; elevation, base UCS and offsets
      // are not written.
      if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
      {
         writer.writeInt16(79, 0);
         writer.writeFloat(146, elevation);
         writer.writeHandle(346, baseUCS, false);
         if (orthographicOffsets != null)
         {
            // Iterating the enum instead of the map gives a fixed output order. Each offset is
            // written as its 71 type followed by the 13 vector, which is the order setGroup needs
            // when the file is read back.
            for (OrthographicType type : OrthographicType.values())
            {
               IVector3D offset = orthographicOffsets.get(type);
               if (offset != null)
               {
                  writer.writeInt16(71, type.ordinal());
                  writer.write(13, offset);
               }
            }
         }
      }
   }

   @NotNull
   @Override
   public String getDxfRecordName()
   {
      return DXF_RECORD_NAME;
   }

   @NotNull
   @Override
   public String getMainAutocadClassName()
   {
      return AUTOCAD_CLASS_NAME;
   }

   @Override
   public void addToCollector(@NotNull AcTableEntryCollector collector)
   {
      collector.addTableEntry(this);
   }

   @Override
   public boolean removeFromCollector(@NotNull AcTableEntryCollector collector)
   {
      return collector.removeTableEntry(this);
   }

   @NotNull
   @Override
   public NamedObject.ClashStatus checkClash()
   {
      // A name already present in the drawing's UCS table is a forbidden clash; no other clash
      // outcome is produced.
      return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
   }

   @Override
   public boolean isClashing(@NotNull String name)
   {
      return getDrawing().getTables().getTableUCS().containsKey(name);
   }

   @NotNull
   @Override
   public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver)
   {
      return resolver.resolve(this);
   }

   @Override
   @NotNull
   public MissingSeverity getMissingSeverity()
   {
      return MissingSeverity.Venial;
   }

   @NotNull
   @Override
   public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
   {
      return getBasicPrivacyLeakFlags();
   }

   @NotNull
   @Override
   public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
   {
      return getBasicPrivacyLeakFlags();
   }

   /**
    * Constant order matters: write emits ordinal() as the group 71 value, and fromInternal maps
    * ordinals back, so reordering the constants changes what files mean.
    */
   public enum OrthographicType
   {
      None,
      Top,
      Bottom,
      Front,
      Back,
      Left,
      Right;
      
      /**
       * Cached because values() returns a new array on every call.
       */
      private static final OrthographicType[] VALUES = values();

      @NotNull
      public static OrthographicType fromInternal(int integer)
      {
         return Enums.getEnumFromOrdinal(VALUES, integer, None);
      }
   }
}
