/*
 * Applies a fill mode to a node by setting the "Draw.FillMode" property: false for Wireframe and
 * true for Filled, while Default only looks the property up. Content that is not already a
 * PropertyStyle is first wrapped in a FillModeDelegate.
 */
package unnamed;

public enum FillMode
{
   Default,
   Wireframe,
   Filled;

   public NodeKey apply( NodeKey content )
   {
      final PropertyStyle props =
         content instanceof PropertyStyle ? (PropertyStyle)content : new FillModeDelegate( this, content);
      switch( this )
      {
         case Default:
            props.lookupProperty( "Draw.FillMode" );
            break;
         case Wireframe:
            props.setProperty( "Draw.FillMode", false );
            break;
         case Filled:
            props.setProperty( "Draw.FillMode", true );
            break;
      }
      return props;
   }
}
