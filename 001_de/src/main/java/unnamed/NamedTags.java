package unnamed;

/**
 * Entity with tagged SAT record
 */
public interface NamedTags
   extends SatConstants
{
   /**
    * Returns the SAT token or symbol of the record
    * @return the SAT token or symbol of the record
    */
   String nameOf( int version );
}
