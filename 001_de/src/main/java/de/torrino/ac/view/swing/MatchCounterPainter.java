/*
 * Paints search results over the document window: first every match through the host, then, for
 * the selected match, a small "n/total" badge just below its highlight. The badge uses the owner's
 * info colors, and its background and border are each skipped when null. It is drawn only when the
 * selected index lies inside the match list.
 */
package de.torrino.ac.view.swing;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import unnamed.Clip;
import unnamed.ClippedRenderer;
import unnamed.AwtGraphics;
import unnamed.OverlayPainter;

class MatchCounterPainter implements OverlayPainter {

  MatchCounterPainter(final TextSearchBar owner) {
    this.owner = owner;
  }

  @Override
  public void paint(final Graphics g, final Dimension windowSize, final boolean isPrinting) {
    // A disabled search bar draws nothing, neither highlights nor badge.
    if (!owner.isEnabled()) {
      return;
    }

    final Graphics2D g2 = (Graphics2D) g;
    g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));

    final ClippedRenderer r =
        new ClippedRenderer(new AwtGraphics(g2, AwtGraphics.DEFAULT_FLAGS), 0.0, 0.0, windowSize.width, windowSize.height);
    // The renderer covers the whole window, from the origin to its width and height.
    owner.host.paintMatches(r, owner.matches, owner.currentIndex);

    // A null foreground turns the badge off entirely; index -1 means nothing is selected.
    if (owner.infoForeground != null &&
        owner.currentIndex >= 0 &&
        owner.currentIndex < owner.matches.size()) {
      final SearchMatch m = owner.matches.get(owner.currentIndex);
      final Clip clip = owner.host.getMatchHighlight(m);

      if (clip.isValid()) {
        // The count is shown 1-based; for example, index 2 of 7 matches reads "3/7".
        final String text = Integer.toString(owner.currentIndex + 1) + "/" + owner.matches.size();

        // A copy of the context keeps the font and paint changes from reaching later painting.
        final Graphics2D g3 = (Graphics2D) g.create();

        g3.setFont(new Font("SansSerif", Font.BOLD, 16));
        Rectangle2D fontBounds =
            g3.getFontMetrics().getStringBounds(text, g3);

        final double textX = clip.getMin().getX() + 4 + fontBounds.getMinX();
        // The baseline sits 6 pixels below the clip's bottom plus the ascent, because getMinY is
        // negative. This leaves 4 pixels of padding inside a box that starts 2 pixels below the
        // clip.
        final double textY = clip.getMax().getY() + 4 + 2 - fontBounds.getMinY();
        // The box is 8 pixels wider and taller than the text, 4 pixels of padding per side, and
        // starts at the clip's left edge.
        fontBounds.setFrame(clip.getMin().getX(), clip.getMax().getY() + 2,
            fontBounds.getWidth() + 8, fontBounds.getHeight() + 8);

        final Rectangle bounds = fontBounds.getBounds();
        if (owner.infoBackground != null) {
          g3.setPaint(owner.infoBackground);
          g3.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 8, 8);
        }
        if (owner.infoBorder != null) {
          g3.setPaint(owner.infoBorder);
          g3.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 8, 8);
        }

        g3.setPaint(owner.infoForeground);
        g3.drawString(text, (int) textX, (int) textY);
        g3.dispose();
      }
    }
  }

  final TextSearchBar owner;
}
