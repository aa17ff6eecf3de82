package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;

/**
 * An interface for an MText entity
 */
public interface MText extends ComplexTextEntity, MultiLine {
   /**
    * Gets the reference rectangle width.
    *
    * @return the reference rectangle width
    */
   double getReferenceRectangleWidth();


   /**
    * Gets the effective reference rectangle width, taking into account that it is
    * zero in case of a width being too small (at most a tenth of {@link #getNominalHeight()})
    *
    * @return the effective reference rectangle width
    */
   default double getEffectiveReferenceRectangleWidth() {
      // A width of at most a tenth of the height counts as 0. With height 2.5, a width of 0.25
      // becomes 0, while 0.3 stays.
      final double width = getReferenceRectangleWidth();
      return width * 10.0 <= getNominalHeight() ? 0.0 : width;
   }

   /**
    * Gets the extended text.
    *
    * @return extended text
    */
   @NotNull
   String getExtendedText();

   /**
    * Get vector for direction of the x-axis.
    *
    * @return direction of the x-axis
    */
   @NotNull
   IVector3D getXAxisDirection();

   /**
    * Gets the rotation angle of this MText.
    */
   @NotNull
   Angle getRotationAngle();

   /**
    * @return the attachment position
    */
   @NotNull
   AcMText.Attachment getAttachmentPosition();

   /**
    * Gets the flow direction for this MText entity
    *
    * @return Flow direction
    */
   @NotNull
   AcMText.FlowDirection getFlowDirection();

   /**
    * Gets the color used for drawing the contents of the MText.
    *
    * @return the draw color
    */
   @NotNull
   AcColor getDrawColor();

}
