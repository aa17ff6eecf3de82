package unnamed;

/**
 * SAT writer which leads entity references by '$'.
 */
class DollarIndexWriter
   extends BaseSatWriter
{
   //---Constructors
   /**
    * Creates a new instance of {@code DollarIndexWriter}
    * @param version ACIS encoding version.
    * @param substream true when it encodes internal data, which are not top level records.
    */
   public DollarIndexWriter( int version, boolean substream )
   {
      super( version, substream );
   }

   @Override
   public void writeEntity( SatEntity entity )
   {
      // Every reference gets '$', including the -1 written for null, e.g. "$-1 ".
      buffer.append( '$' );
      super.writeEntity( entity );
   }
}
// End of DollarIndexWriter.java
