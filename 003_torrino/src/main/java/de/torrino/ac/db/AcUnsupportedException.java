package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.annotation.NotNull;

/**
 * An {@link AcException} with internationalisation support.
 */
public class AcUnsupportedException extends AcException
{
   /**
    * Fixed so the serialized form stays compatible while the class is unchanged in shape.
    */
   private static final long serialVersionUID = -4476780390290488440L;

   /**
    * Constructs an exception with a textual description.
    *
    * @param msg the textual description for the error condition
    */
   public AcUnsupportedException(@NotNull String msg)
   {
      super(msg);
   }

   /**
    * Constructs an exception with a textual description and placeholders for information about the error.
    *
    * @param pattern     A message with internationalisation placeholders
    * @param information information about the exception
    */
   public AcUnsupportedException(@NotNull String pattern, Object... information)
   {
      // The placeholders in pattern are filled from information by AcException.
      super(pattern, information);
   }
}
