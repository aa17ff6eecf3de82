/*
 * Presents a SpatialNode as an entry of the spatial view, taking its name, kind, enabled state and
 * icon from the node. attachTo gives the node to a ProjectionView. isFlagSet tests a bit mask
 * against one bit chosen by the node's kind. When the node's icon is not square, it is centred on
 * a square canvas.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.SpatialNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import unnamed.BorderedIcon;
import unnamed.Settings;
import unnamed.ViewKind;

class SpatialItem extends BorderedIcon implements SpatialViewHandler {
    private final SpatialNode model;

    SpatialItem(SpatialNode model) {
        this.model = model;
    }

    @Override
    public String getName() {
        return model.getLabel();
    }

    @Override
    public boolean isEnabled() {
        // Only nodes that are not leaves are enabled; toString reports these as 3D and leaves as
        // 2D.
        return model.isLeaf() == false;
    }

    @Override
    public void attachTo(ProjectionView view) {
        view.setModel(model);
    }

    @Override
    public boolean isFlagSet(int flags) {
        // flag bit belonging to the space type of the model
        int value = 0;
        // Each listed kind maps to a single bit. A kind that has no case keeps value 0, so the
        // test below is false for every mask.
        switch (model.getKind()) {
            case Model:     value = 1;                   break;
            case Paper:     value = 1048576;             break;
            case Layout:    value = 2097152;             break;
            case VPort:     value = 1073741824;          break;
            case View:      value = 8388608;             break;
            case Other:     value = Integer.MIN_VALUE;   break;
        }
        // Example: a Paper node tested against 1048576 | 1 gives a nonzero result and returns
        // true; tested against 1 alone, it returns false.
        return (flags & value) != 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(getName());
        stringBuilder.append(" (");
        // Other has no case here, so such a node prints as its name followed by " (3D)" or "
        // (2D)".
        switch (model.getKind()) {
            case Model:     stringBuilder.append("MODEL, ");  break;
            case Paper:     stringBuilder.append("PAPER, ");  break;
            case Layout:    stringBuilder.append("LAYOUT, "); break;
            case VPort:     stringBuilder.append("VPORT, ");  break;
            case View:      stringBuilder.append("VIEW, ");   break;
        }
        return stringBuilder.append(model.isLeaf() ? "2D" : "3D").append(")").toString();
    }

    @Override
    protected BufferedImage renderContent(int size, Color fill) {
        BufferedImage image = model.renderIcon(size, fill);
        // A null image is returned unchanged. A square image is also returned as it is, even if
        // its side differs from size.
        if (image != null && image.getWidth() != image.getHeight()) {
            BufferedImage temp = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = temp.createGraphics();
            // The offsets centre the image: with size 32, a 32x16 image is drawn at (0, 8). A side
            // larger than size gives a negative offset, so the image is cut off equally on both
            // sides.
            g.drawImage(image, (size - image.getWidth()) / 2, (size - image.getHeight()) / 2, Settings.imageObserver);
            g.dispose();
            image = temp;
        }
        return image;
    }

    @Override
    public ViewKind getKind() {
        return model.getKind();
    }
}
