/*
 * Paints an 80-pixel disc with an axis cross into one corner of a view. Each paint takes the
 * current transform from the scene and projects the three unit axes onto the screen, using their
 * depth to choose label order and font size. The constructors register the painter through
 * setPrintOptions and copy the view's current reduced state into the colors. onBackgroundChanged
 * later swaps black and white, and the setters re-pack the viewer when the layout changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Paints a small axis cross into a corner of the view which shows the current orientation.
 */
public class OrientationAxes implements OverlayPainter, DataSink, ColorListener
{//---Constants
   /**
    * Label fonts ordered by size; drawLabel picks one by the axis depth, so labels nearer the
    * viewer get the larger fonts.
    */
   private static final Font[] FONTS = new Font[] {
      new Font( "SansSerif", Font.PLAIN, 9 ),
      new Font( "SansSerif", Font.PLAIN, 10 ),
      new Font( "SansSerif", Font.PLAIN, 11 ),
   };


   //---Attributes
   private final DocumentWindow viewer;
   /**
    * Supplies the Transform3D read on each paint, so the cross follows the current view rotation.
    */
   private final ResourceHolder scene;
   /**
    * When false, paint draws nothing, and changing it re-packs the viewer.
    */
   private boolean visible = true;
   // bit 8 set: right side, bit 1 set: bottom side
   private int position = 5;
   /**
    * Red by default; only white and black are swapped by onBackgroundChanged, so red stays as it
    * is.
    */
   private Color lineColor = Color.red;
   /**
    * Also decides the disc color, which is this color's complement.
    */
   private Color labelColor = Color.white;

   //---Constructors
   public OrientationAxes( DocumentWindow viewer, ResourceHolder scene )
   {
      this.viewer = viewer;
      this.scene = scene;

      // When the navigator is not a DocumentView, nothing is registered and the default colors
      // stay.
      final NodeKey content = viewer.getNavigator();
      if( content instanceof DocumentView )
      {
         final DocumentView documentView = (DocumentView)content;
         documentView.setPrintOptions( this );
         // Called once here so the colors match the view's current reduced mode before the first
         // paint.
         onBackgroundChanged( documentView, documentView.getResource(), documentView.getReduceMode() );
      }
   }

   /**
    * Also registers with the given view, which may differ from the navigator used by the chained
    * constructor.
    */
   public OrientationAxes( DocumentWindow viewer, ResourceHolder scene, DocumentView documentViewer )
   {
      this( viewer, scene );
      documentViewer.setPrintOptions( this );
   }

   //--- Settings -------------------------------------------------------------
   /**
    * Sets the position.
    *
    * @param pos the new position value, one of 5, 6, 9 or 10.
    */
   public void setPosition( final int pos )
   {
      // Only 5, 6, 9 and 10 are accepted. paint tests only bit 8 (right) and bit 1 (bottom): 5 is
      // bottom-left, 6 top-left, 9 bottom-right and 10 top-right.
      switch( pos )
      {
         case 5:
         case 6:
         case 9:
         case 10:
            if( pos != position )
            {
               position = pos;
               // The viewer is re-packed only when the cross is visible and the position really
               // changed.
               if( visible )
               {
                  viewer.pack();
               }
            }
            return;
      }
      throw new IllegalArgumentException( "Wrong argument: pos=" + pos );
   }


   /**
    * Sets the visible.
    *
    * @param visible the new visible value.
    */
   public void setVisible( final boolean visible )
   {
      if( this.visible != visible )
      {
         this.visible = visible;
         viewer.pack();
      }
   }

   //--- Implement OverlayPainter ---------------------------------------------
   @Override
   public void paint( Graphics g, Dimension size, boolean resetState )
   {
      // The disc is 80 pixels wide, so the view must be larger than that in both directions or
      // nothing is drawn.
      if( visible && size.height > 80 && size.width > 80 )
      {
         // locate position
         final int dx = (position & 8) != 0 ? (size.width - 80 / 2) - 5 - 1 : 40 + 5;
         // With bit 1 set the center lies at height - 46, so the disc ends 6 pixels above the
         // bottom edge; otherwise the center is at 45 and the disc starts 5 pixels from the top.
         // dx works the same way, so a 300-pixel-wide view with bit 8 gives dx = 254.
         final int dy = (position & 1) != 0 ? (size.height - 80 / 2) - 5 - 1 : 40 + 5;

         // A copy is drawn on so the translation and clip do not reach the caller's Graphics; it
         // is released at the end.
         final Graphics g2 = g.create();
         g2.translate( dx, dy );
         // Clips to the disc's bounding square around the new origin.
         g2.setClip( -80 / 2, -80 / 2, 80, 80 );

         // draw background
         g2.setColor( new Color(
               1f - (labelColor.getRed() / 255f),
               1f - (labelColor.getGreen() / 255f),
               1f - (labelColor.getBlue() / 255f),
               0.5f ) );
         // The disc uses the complement of the label color at half opacity, so white labels sit on
         // a translucent black disc.
         g2.fillOval( -80 / 2, -80 / 2, 80, 80 );

         // draw axes
         // labels of axes pointing away are drawn behind the lines
         final Transform3D t = scene.getResource();
         // The three unit axes are transformed by the view; afterwards x and y give their screen
         // direction and z their depth.
         final Point32 ax = new Point32( 1.0, 0.0, 0.0 );
         final Point32 ay = new Point32( 0.0, 1.0, 0.0 );
         final Point32 az = new Point32( 0.0, 0.0, 1.0 );
         t.transform( ax );
         t.transform( ay );
         t.transform( az );

         g2.setColor( labelColor );
         // Labels of axes pointing into the screen (negative z) are drawn before the lines, so the
         // lines cover them.
         if( ax.z < -0.0010000000000000009 ) drawLabel( g2, 'x', ax );
         if( ay.z < -0.0010000000000000009 ) drawLabel( g2, 'y', ay );
         if( az.z < -0.0010000000000000009 ) drawLabel( g2, 'z', az );
         g2.setColor( lineColor );
         drawAxis( g2, ax );
         drawAxis( g2, ay );
         drawAxis( g2, az );
         // labels of the other axes are drawn in front of the lines
         g2.setColor( labelColor );
         if( ax.z >= -0.001 ) drawLabel( g2, 'x', ax );
         if( ay.z >= -0.001 ) drawLabel( g2, 'y', ay );
         if( az.z >= -0.001 ) drawLabel( g2, 'z', az );

         g2.dispose();
      }
   }

   private static void drawLabel( Graphics g2, char label, Point32 v )
   {
      // The depth from -0.999 to 0.999 is mapped onto the three fonts. z = 0 gives 1.5, floored to
      // 1, so the middle font is used. A depth outside that range gives an index outside 0..2, and
      // then no label is drawn.
      final int fi = (int)Math.floor( ((v.z + 0.999) / (0.999 + 0.999)) * FONTS.length );
      if( fi >= 0 && fi < FONTS.length )
      {
         g2.setFont( FONTS[ fi ] );
         // A unit x component lands 34 pixels from the center, beyond the 28-pixel axis end and
         // inside the 40-pixel radius. y is negated because screen y grows downward.
         final int x = (int)(v.x * 170.0 / 2.0 * 80.0 / 2.0) / 100;
         final int y = -(int)(v.y * 170.0 / 2.0 * 80.0 / 2.0) / 100;
         final FontMetrics metrics = g2.getFontMetrics();
         final int w = metrics.charWidth( label );
         // Centers the character horizontally on the point and roughly vertically using the font
         // height and descent.
         g2.drawChars( new char[] { label }, 0, 1, x - w / 2, y + metrics.getHeight() / 2 - metrics.getMaxDescent() );
      }
   }

   private static void drawAxis( Graphics g2, Point32 v )
   {
      // A unit component gives 28 pixels, and the line runs through the center from -x,-y to x,y.
      final int x = (int)(v.x * 70.0 * 80.0 / 2.0) / 100;
      final int y = -(int)(v.y * 70.0 * 80.0 / 2.0) / 100;
      // An axis pointing almost straight at or away from the viewer rounds to zero length and is
      // skipped; for example, v.x = 0.03 gives (int)84 / 100 = 0.
      if( x != 0 || y != 0 )
      {
         g2.drawLine( -x, -y, x, y );
      }
   }

   /**
    * Change axes color.
    *
    * @param source     the source of change.
    * @param background the new background color.
    * @param reduced    true if reduced output is enabled.
    */
   @Override
   public void onBackgroundChanged( DocumentView source, Color background, boolean reduced )
   {
      // Only the reduced flag is used, not the background color: in reduced mode white turns
      // black, otherwise black turns white, for both the lines and the labels.
      if( reduced )
      {
         if( lineColor.equals( Color.white ) ) lineColor = Color.black;
         if( labelColor.equals( Color.white ) ) labelColor = Color.black;
      }
      else
      {
         if( lineColor.equals( Color.black ) ) lineColor = Color.white;
         if( labelColor.equals( Color.black ) ) labelColor = Color.white;
      }
   }
}
// End of OrientationAxes.java
