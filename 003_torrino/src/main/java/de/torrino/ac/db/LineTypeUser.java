package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * A line type holder.
 */
public interface LineTypeUser {
   /**
    * Gets the line type for this object
    *
    * @return line type for this object
    */
   @NotNull
   AcLineType getLineType();

   /**
    * Sets the line type.
    *
    * @param lineType new line type
    */
   void setLineType(@NotNull final AcLineType lineType);
}
