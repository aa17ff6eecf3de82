/*
 * Represents one preset model orientation as an action item. Selecting it clears the view's model
 * choice and applies the stored rotation quaternion. It also draws a square preview image of the
 * view's single model item seen from that orientation. The preview lays the node out with the
 * orientation matrix and scales the layout's extent to fit the image. It paints through a
 * ThumbnailStyle so every layer is drawn on and thawed.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.autocad.ImportOption;
import de.torrino.ac.model.standard.spatial.BufferingDrawer;
import de.torrino.ac.model.standard.spatial.RectangleHitFilter;
import de.torrino.ac.model.standard.spatial.SpatialPainter;
import de.torrino.ac.model.standard.spatial.Graphics2DRenderer;
import de.torrino.ac.model.standard.spatial.LayoutSpatialModel;
import de.torrino.ac.model.standard.spatial.Node;
import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import unnamed.BlockScope;
import unnamed.Clip;
import unnamed.Quaternion;
import unnamed.ResolvedAttributes;
import unnamed.RenderHintsState;
import unnamed.Settings;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vec3;
import unnamed.ViewKind;

/**
 * Action item for a view thumbnail.
 * <p/>
 *
 */
class ViewThumbnail extends ActionItem
{
    /** the owning object */
    final SpatialOwner owner;
    private final Quaternion orientation;
    private final int flagMask;
    private final boolean interactive;

    private ViewThumbnail(SpatialOwner owner, String key, Quaternion orientation, int flagMask, boolean interactive)
    {
        super(key);
        this.owner = owner;
        this.orientation = orientation;
        this.flagMask = flagMask;
        this.interactive = interactive;
    }

    /**
     * Create a new thumbnail.
     * @param owner the view owner
     * @param key the internationalization key
     * @param orientation the orientation this thumbnail represents
     * @param flagMask the mask for {@link #isFlagSet}
     */
    ViewThumbnail(SpatialOwner owner, String key, Quaternion orientation, int flagMask)
    {
        this(owner, key, orientation, flagMask, false);
    }

    /**
     * @see ActionItem#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        // The four-argument constructor passes false, so items built through it report enabled.
        return !interactive;
    }

    @Override
    public void attachTo(ProjectionView view)
    {
        // A null model makes the view take its model from its items again; then it turns to this
        // orientation.
        view.setModel(null);
        view.setViewRotation(orientation);
    }

    @Override
    public boolean isFlagSet(int flags)
    {
        // True when any bit overlaps: flags 0b0110 against mask 0b0100 gives true.
        return (flags & flagMask) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BufferedImage renderContent(int size, Color background)
    {
        BufferedImage img = Settings.createImage(size, size);
        Graphics2D g2d = (Graphics2D)img.getGraphics();

        // clear the image
        g2d.clipRect(0, 0, size, size);
        g2d.setColor(background);
        g2d.fillRect(0, 0, size, size);

        // draw the nodes (if any)
        Collection<NodeSpec> nodes = owner.view.getModelItems();
        // With zero or several model items nothing is drawn and the image stays plain background.
        if (nodes.size() == 1) {
            NodeSpec spec = nodes.iterator().next();
            SpatialNode link = spec.getModelSpace();
            if (link != null) {
                Node node = link.getSpatial();
                Transform3D mat = orientation.toMatrix();
                Clip spatial = LayoutSpatialModel.layout(node, BlockScope.BLACK_THAWED, mat, spec.getDefaultLayer(), ImportOption.allOptions);
                if (spatial.isValid()) {
                    ThumbnailStyle style = new ThumbnailStyle(this, background);

                    Vec3 s = spatial.getSize();
                    // Fits the larger extent into size-1 pixels: for size 65 and a 200 by 100
                    // extent, scale = min(64/200, 64/100) = 0.32. A zero extent on one axis yields
                    // Infinity for that ratio, so min takes the other.
                    double scale = Math.min((size - 1) / s.getX(), (size - 1) / s.getY());
                    // Built from an inverse translation by the layout centre, a scale with Y
                    // negated because image rows grow downward, and a translation to the image
                    // centre, (32, 32) for size 65.
                    Transform3D proj = Transforms.translation3D(0.5 * (size - 1), 0.5 * (size - 1), 0)
                        .multiply(Transforms.scale3D(scale, -scale, scale))
                        .multiply(Transforms.inverseTranslation3D(spatial.getCenter()));
                    SpatialPainter dt = SpatialView.noDrawing ? new RectangleHitFilter(g2d.getClipBounds())
                        : new Graphics2DRenderer(g2d, RenderHintsState.capture(g2d));
                    // Combines the projection with the same orientation matrix used for the
                    // layout, so painted geometry lines up with the measured extent.
                    BufferingDrawer buf = new BufferingDrawer(dt, proj.multiply(mat));
                    node.paint(style, buf, new ResolvedAttributes(spec.getDefaultLayer()));
                }
            }
        }
        // Disposing releases the Graphics2D; the image is returned whether or not anything was
        // drawn on it.
        g2d.dispose();
        return img;
    }

    /** @see ActionItem#getKind() */
    @Override
    public ViewKind getKind()
    {
        return ViewKind.Model;
    }
}
