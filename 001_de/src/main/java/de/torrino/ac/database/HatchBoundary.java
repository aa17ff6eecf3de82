/*
 * Shared base for hatch boundary paths. It keeps the path-type flags and an optional list of
 * source entity handles, reads the handles from codes 97 and 330, writes type and handles back,
 * and lists them as display nodes. sourceEntities stays null until a positive count, a 330
 * reference or addSourceEntity creates it, and writing and node collection both treat null as zero
 * entries.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

public abstract class HatchBoundary
       implements BoundedEntity
{

   /**
    * Null means none recorded; package-visible so BoundaryEntityAdder and BoundaryEntityReplacer
    * can append to it.
    */
   Collection<Handle> sourceEntities;

   private final EnumFlags<BoundaryPathFlag> boundaryType;

   protected HatchBoundary(EnumFlags<BoundaryPathFlag> boundaryType)
   {
      this.boundaryType = boundaryType;
   }

   protected HatchBoundary(HatchBoundary other, CopyContext ctx)
   {
      this.boundaryType = other.boundaryType;
      // The new list starts empty and is filled only through BoundaryEntityReplacer as the copier
      // reports target handles for the originals.
      if (other.sourceEntities != null) {
         this.sourceEntities = new ArrayList<Handle>(other.sourceEntities.size());
         for (Handle h: other.sourceEntities) {
            ctx.copyObject(h, CreateMode.DontCreate, new BoundaryEntityReplacer(this));
         }
      }
   }

   @Override
   public void visitEntity(ChangeListener l)
   {
   }

   @Override
   public EnumFlags<BoundaryPathFlag> getBoundaryType()
   {
      return boundaryType;
   }

   @Override
   public boolean onInt(final short code,
                          final int value,
                          ReadContext ctx)
   {
      boolean consumed = false;
      switch (code) {
         case 97:
            // A count of zero or less is left unconsumed and creates no list; a positive count
            // only preallocates capacity, and the 330 entries fill it.
            if (value > 0) {
               this.sourceEntities = new ArrayList<Handle>(value);
               consumed = true;
            }
            break;
      }
      return consumed;
   }

   @Override
   public boolean onString(final short code,
                             final String value,
                             ReadContext ctx)
   {
      boolean consumed = false;
      switch (code) {
         case 330:
            // Created lazily for a 330 that arrives without a preceding positive 97.
            if (this.sourceEntities == null) {
               this.sourceEntities = new LinkedList<Handle>();
            }
            final Long handle = Handle.parse(value);
            // Handle 0 adds nothing but is still consumed.
            if (handle != 0) {
               Handle e = ctx.findObject(handle);
               // A handle not read yet is added when it resolves, after any entries added
               // meanwhile.
               if (e == null) {
                  ctx.awaitObject(handle, new BoundaryEntityAdder(this));
               } else {
                  this.sourceEntities.add(e);
               }
            }
            consumed = true;
            break;
      }
      return consumed;
   }

   protected void writeBoundaryType(CountingWriter v)
   {
      v.writeEnumBitmask(92, boundaryType);
   }

   protected void writeSourceEntities(CountingWriter v)
   {
      // A null list is written as count 0 with no references, which reads back as null because
      // onInt ignores a count of 0.
      if (sourceEntities != null) {
         v.addInt(97, sourceEntities.size());
         for (Handle handle: sourceEntities) {
            v.writeReference(330, handle);
         }
      } else {
         v.addInt(97, 0);
      }
   }

   @Override
   public void collect(Collection<Node> nodes)
   {
      nodes.add(ValueEntry.create("infHATCHboundsTypeFlag", boundaryType.getBits().toInt(), 92));
      if (sourceEntities != null) {
         nodes.add(ValueEntry.create("infHATCHboundsNrSourceEntities", sourceEntities.size(), 97));
         for (Handle h: sourceEntities) {
            nodes.add(ValueEntry.create("infHATCHboundsSourceEntity", h, 330));
         }
      } else {
         nodes.add(ValueEntry.create("infHATCHboundsNrSourceEntities", 0, 97));
      }
   }

   public void addSourceEntity(Handle h)
   {
      if (sourceEntities == null) {
         sourceEntities = new LinkedList<Handle>();
      }
      sourceEntities.add(h);
   }

}
