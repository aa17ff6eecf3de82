package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import unnamed.AffineTransform3D;
import unnamed.Color2;

/**
 * A raster image keeps its transparency when it is drawn reduced, as a zoomed out view draws it.
 */
class TransformedImageTest {

    @Test
    void aReducedHalfTransparentImageStaysHalfTransparent() {
        final BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D source = red.createGraphics();
        source.setColor(Color.RED);
        source.fillRect(0, 0, 64, 64);
        source.dispose();
        final TransformedImage image = new TransformedImage(new Color2(red, false), new AffineTransform3D());

        final BufferedImage canvas = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = canvas.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        image.withAlpha(0.5f).withSize(16).paint(g, false);
        g.dispose();
        // red at half opacity over white
        assertEquals(128, new Color(canvas.getRGB(8, 8)).getGreen(), 2);
    }
}
