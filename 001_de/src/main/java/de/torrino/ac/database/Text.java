/*
 * Concrete single-line text entity: it supplies the AcDbText marker, the TEXT type name and
 * EntityTypes.TEXT, and routes both visitor styles to their Text overloads.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * An entity of type <code>AcDbText</code>.
 */
public class Text extends TextEntity<Text> {

   public Text(final Document document) {
      super(document);
   }

   @Override
   protected Text newCopy(final Document document) {
      // Returns a blank Text bound to the target document.
      return new Text(document);
   }

   @Override
   protected boolean isSupported(final de.torrino.autocad.DrawingVersion version) {
      return false;
   }

   @Override
   public <S> void accept(final EntityTypes<S> types, final S state) {
      types.visit(this, state);
   }

   @Override
   public void render(final EntityVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public String getSubclassMarker() {
      return "AcDbText";
   }

   @Override
   public EntityType getEntityType() {
      return EntityTypes.TEXT;
   }

   @Override
   public String getTypeName() {
      return "TEXT";
   }

}
