/*
 * Base class for vertices of old-style polylines and polyface meshes. It holds a generic position
 * and a set of VertexType flags, reads group 70 into those flags, and writes a VERTEX record with
 * a subclass marker, the flags and a location that subclasses supply. The position and type
 * setters fire a property-change event only when the new value differs from the stored one.
 * appendVertex attaches the vertex to an owning polyline and then takes the polyline's layer,
 * color and line weight. Subclasses supply the vertex marker, the location and the flag set that
 * editors may offer.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;
import de.torrino.util.debug.Debug;

import java.util.Collection;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.Point3;
import unnamed.ReadContext;

/**
 * Abstract implementation of a vertex of (old-style) polylines and polyface meshes.
 */
public abstract class AbstractVertex<T extends AbstractVertex<T, PT>, PT extends de.torrino.generics.Copyable<PT>>
   extends AcadEntity<T>
{
   /** The type of vertex. Subclasses may restrict the types to be set. */
   protected EnumFlags<VertexType> vertexType;
   /** The position. */
   protected PT position;

   /**
    * Constructs a vertex and copies position and vertex type from the 2nd argument.
    *
    * @param document the document to create this vertex in
    * @param positionSource the position to copy
    * @param type the type of vertex
    */
   @SuppressWarnings("unchecked")
   protected AbstractVertex(Document document, PT positionSource, EnumFlags<VertexType> type)
   {
      super(document);
      // The position field holds positionSource.getCopy(), not the argument itself. The flag set
      // passed in is stored as given.
      this.position = positionSource.getCopy();
      this.vertexType = type;
   }

   @Override
   @SuppressWarnings("unchecked")
   protected void copyFrom(DbObject<?> src, CopyContext context)
   {
      super.copyFrom(src, context);
      final AbstractVertex other = (AbstractVertex) src;
      // The raw cast means a source of any AbstractVertex subclass is accepted. Its position is
      // taken through getCopy, while its flag set is assigned as is.
      this.position = (PT) other.position.getCopy();
      this.vertexType = other.vertexType;
   }

   /**
    * Throws when the vertex already has an owner and either that owner is a different polyline or
    * the vertex is activated. So re-appending an inactive vertex to its current polyline passes,
    * and so does any call with a null polyline. With a null polyline the owner is set to null and
    * no properties are copied.
    */
   protected void appendVertex(AcadEntity<?> polyline)
   {
      DbObject<?> owner = getOwnerObject();
      if (owner != null
         && polyline != null
         && (owner != polyline
         || isActivated()))
      {
         Debug.error("Adding already owned vertex! Old: %0, New: %1",
            owner,
            polyline);
         throw new AcRuntimeException(String.format("Cannot add vertex %s to different polyline!",
                                                           this));
      }
      setOwner(polyline);
      if (polyline != null)
      {
         copyPropertiesFrom(polyline);
      }
   }

   /**
    * Gets the vertex type.
    *
    * @return the vertex type
    */
   public EnumFlags<VertexType> getVertexType()
   {
      return vertexType;
   }

   /**
    * The type must not be null, because type.equals is called on it. "AC.VERTEX.type" fires with
    * the old and new sets only when they differ, so setting an equal set is silent.
    */
   protected void setVertexType(EnumFlags<VertexType> type)
   {
      if (!type.equals(vertexType))
      {
         EnumFlags<VertexType> oldType = vertexType;
         vertexType = type;
         firePropertyChange("AC.VERTEX.type",
            oldType,
            type);
      }
   }

   /**
    * Builds a new set with vertexType.with and routes it through setVertexType, so listeners see
    * the change. removeVertexType below works the same way with without.
    */
   protected void addVertexType(VertexType type)
   {
      setVertexType(vertexType.with(type));
   }

   protected void removeVertexType(VertexType type)
   {
      setVertexType(vertexType.without(type));
   }

   /**
    * Gets the position.
    *
    * @return the position
    */
   public PT getPosition()
   {
      return position;
   }

   /**
    * A null positionSource throws on equals. When it differs from the stored position, a copy is
    * stored and the event carries the old object and the new copy.
    */
   @SuppressWarnings("unchecked")
   public void setPosition(PT positionSource)
   {
      if (!positionSource.equals(position))
      {
         final PT oldPosition = position;
         this.position = positionSource.getCopy();
         firePropertyChange("AC.VERTEX.position",
            oldPosition,
            position);
      }
   }

   @Override
   public boolean onShort(short code, short value, ReadContext reader)
   {
      switch (code)
      {
         case 70:
            // The raw group 70 short becomes a flag set through VertexType.forBits. It is assigned
            // directly, so reading a file fires no change event.
            vertexType = VertexType.forBits(value);
            return true;
         default:
            return super.onShort(code, value, reader);
      }
   }

   @Override
   public String getTypeName()
   {
      return "VERTEX";
   }

   @Override
   protected boolean isSupported(final de.torrino.autocad.DrawingVersion t)
   {
      return false;
   }

   @Override
   public String getSubclassMarker()
   {
      return "AcDbVertex";
   }

   public abstract String getVertexSubclassMarker();

   public abstract Point3 getLocation();

   /**
    * Copies only layer, color and line weight from the given entity. appendVertex calls this after
    * setting the owner.
    */
   public void copyPropertiesFrom(AcadEntity<?> polyline)
   {
      setLayer(polyline.getLayer());
      setColor(polyline.getColor());
      setLineWeight(polyline.getLineWeight());
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writeNamedEntity(writer, false);
      writeSubclassMarker(writer, getVertexSubclassMarker());
      // The flag word goes through writeIntIfChanged with 0 as the default argument. The point
      // written under code 10 comes from the subclass's getLocation, not from the position field.
      writer.writeIntIfChanged(70, vertexType.getBits().toInt(), 0);
      writer.writePoint3d(10, getLocation());
   }


   public abstract EnumFlags<VertexType> getTypeSet();

   @Override
   public void collect(Collection<Node> collection)
   {
      super.collect(collection);
      // The bit-mask editor gets every VertexType value, the current flags and the subclass's
      // getTypeSet, so the allowed flags vary per subclass.
      collection.add(ValueEntry.create("infVERTEXtype",
         vertexType,
         new EnumBitMaskPropertyInfoProvider<>(VertexType.values(), vertexType, getTypeSet()),
         70));
   }

   @Override
   public Severity getPersistence()
   {
      return Severity.Substantial;
   }

   @Override
   public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
   {
      return getDefaultKeys();
   }
}
