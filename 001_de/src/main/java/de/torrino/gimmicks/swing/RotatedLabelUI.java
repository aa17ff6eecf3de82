/*
 * Paints a JLabel's icon and text turned a quarter turn, so the label reads vertically. The size
 * methods swap the width and height reported by BasicLabelUI. paint lays out the icon and text in
 * the unrotated frame, then rotates the graphics about the component centre and draws there.
 * iconBounds and textBounds are shared between layoutRotatedLabel and paint, so one instance
 * carries layout state from one call to the next.
 */
package de.torrino.gimmicks.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.View;

/**
 * A {@link javax.swing.plaf.LabelUI} letting the text run vertically.
 */
public class RotatedLabelUI extends BasicLabelUI
{
  /**
   * When set, the graphics are rotated by minus a quarter turn, otherwise by plus a quarter turn.
   */
  private final boolean clockwise;
  /**
   * Filled by layoutCL on each paint and read back when drawing the icon and text.
   */
  private final Rectangle iconBounds = new Rectangle();
  private final Rectangle textBounds = new Rectangle();

  /**
   * Creates a new <code>RotatedLabelUI</code>.
   * @param clockwise if set, the text is rotated clockwise.
   */
  public RotatedLabelUI(final boolean clockwise)
  {
    this.clockwise = clockwise;
  }

  /**
   * Inherited from {@link BasicLabelUI}.
   *
   * @param label label
   * @param width width
   * @param height height
   * @return baseline
   */
  @Override
  public int getBaseline(final JComponent label, final int width, final int height)
  {
    // Delegates unchanged, so the reported baseline is the unrotated one.
    return super.getBaseline(label, width, height);
  }

  @Override
  public Dimension getPreferredSize(final JComponent c)
  {
    final Dimension d = super.getPreferredSize(c);
    // Width takes the unrotated height, and height takes the unrotated width plus 6; for example,
    // 80 by 20 becomes 20 by 86.
    return new Dimension(d.height + 0, d.width + 6);
  }

  @Override
  public Dimension getMinimumSize(final JComponent c)
  {
    final Dimension d = super.getMinimumSize(c);
    return new Dimension(d.height + 0, d.width + 6);
  }

  @Override
  public Dimension getMaximumSize(final JComponent c)
  {
    final Dimension d = super.getMaximumSize(c);
    return new Dimension(d.height + 0, d.width + 6);
  }

  @Override
  public void paint(final Graphics g, final JComponent c)
  {
    final JLabel label = (JLabel) c;
    final String text = label.getText();
    // Picks the disabled icon for a disabled label, the same choice layoutRotatedLabel makes.
    final Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

    if ((icon == null) && (text == null))
    {
      return;
    }

    final FontMetrics fm = label.getFontMetrics(label.getFont());

    // Height and width are passed swapped, so layout happens in the rotated frame, where the long
    // side runs along the text.
    final String clippedText = layoutRotatedLabel(label, fm, c.getHeight(), c.getWidth());

    // Drawing happens on a copy, so the translate and rotate do not alter the caller's Graphics.
    final Graphics2D g2d = (Graphics2D) g.create();

    final int centerX = c.getWidth() / 2;
    final int centerY = c.getHeight() / 2;
    g2d.translate(centerX, centerY);
    if (clockwise) g2d.rotate(-Math.PI / 2);
    else g2d.rotate(Math.PI / 2);
    // Example: for a 20 by 86 component the origin moves to (10, 43), rotates, then moves by (-40,
    // -10), so drawing at (0, 0) starts 3 pixels inside one end, half of the 6 added in the size
    // methods.
    g2d.translate(-centerY + 3, -centerX);

    if (icon != null)
    {
      icon.paintIcon(c, g2d, iconBounds.x, iconBounds.y);
    }

    if (text != null)
    {
      // BasicHTML keeps a View under this client property for HTML text; that view paints into
      // textBounds instead of the plain-text path.
      final View html = (View) c.getClientProperty(BasicHTML.propertyKey);

      if (html != null)
      {
        html.paint(g2d, textBounds);
      }
      else
      {
        final int textX = textBounds.x;
        // Plain text is drawn from its baseline, so the ascent is added to the top of textBounds.
        final int textY = textBounds.y + fm.getAscent();

        if (label.isEnabled())
        {
          paintEnabledText(label, g2d, clippedText, textX, textY);
        }
        else
        {
          paintDisabledText(label, g2d, clippedText, textX, textY);
        }
      }
    }
  }

  private String layoutRotatedLabel(
      final JLabel label,
      final FontMetrics fm,
      final int width, final int height
  )
  {
    final Insets insets = label.getInsets(null);
    final String text = label.getText();
    final Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();
    final Rectangle viewR = new Rectangle();
    viewR.x = insets.left;
    viewR.y = insets.top;
    viewR.width = width - (insets.left + insets.right);
    viewR.height = height - (insets.top + insets.bottom);
    // Both rectangles are zeroed before layoutCL fills them, so values from an earlier layout do
    // not carry over.
    iconBounds.y = iconBounds.x = iconBounds.height = iconBounds.width = 0;
    textBounds.y = textBounds.x = textBounds.height = textBounds.width = 0;

    // layoutCL returns the text, clipped to fit viewR if needed, and fills iconBounds and
    // textBounds.
    return layoutCL(label, fm, text, icon, viewR, iconBounds, textBounds);
  }

}
