/*
 * Gathers entity properties while they are read, before the real entity accessor is available,
 * then copies them onto it with propagateTo. Object-level state comes from
 * CollectingObjectAccessor and is propagated first. Entity-level values are passed on only when
 * set or when they differ from their defaults, except line type and line weight, which are always
 * passed. connect and getHandle are not meant for this collector and only report an error or
 * throw.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

/**
 * A collection point for (combined) entity access.
 * <p>
 */
class CollectingEntityAccessor extends CollectingObjectAccessor implements EntityAccessor {

    private AcColor color;
    private AcLineType ltype;
    private EntityConnector connector;
    private AcLayer layer;
    /**
     * 1.0 means unscaled; propagateTo skips this value then, so the target keeps its own scale.
     */
    private double ltScale = 1.0;
    private boolean invisible = false;
    private AcHandle plotStyleHandle;
    private AcMaterial material;
    /**
     * Starts at -1 and is always propagated, so the target receives -1 if no line weight was read.
     */
    private short lineWeight = -1;
    private byte[] proxyGraphics;

    public CollectingEntityAccessor(@NotNull Drawing drawing) {
        // Seeded with the drawing's by-layer line type, so it is non-null from construction and
        // propagateTo can pass it without a check.
        this.ltype = drawing.getByLayerLineType();
    }

    public void setConnector(@NotNull EntityConnector connector) {
        this.connector = connector;
    }

    @Override
    public void connect() {
        Debug.error("Shouldn't call this on a collecting accessor!");
    }

    @Override
    @Nullable
    public AcHandle getOwner(@NotNull Drawing drawing) {
        // An owner set through acceptOwner wins. Only when none is set does the connector supply
        // one, and with neither present the result is null.
        AcHandle superOwner = super.getOwner(drawing);
        // If we have an owner, then do NOT reconnect.
        return superOwner != null ? superOwner
                : (connector != null ? connector.getOwnerHandle(drawing) : null);
    }

    public void setLayer(@NotNull AcLayer layer) {
        this.layer = layer;
    }

    public void setColor(@NotNull AcColor color) {
        this.color = color;
    }

    public void setLineTypeScale(double ltScale) {
        this.ltScale = ltScale;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setPlotStyleHandle(@NotNull AcHandle plotStyleHandle) {
        this.plotStyleHandle = plotStyleHandle;
    }

    public void setMaterial(@NotNull AcMaterial material) {
        this.material = material;
    }

    public void setLineWeightEnum(short lineWeight) {
        this.lineWeight = lineWeight;
    }

    @Override
    public void setProxyGraphics(byte[] proxyGraphics) {
        this.proxyGraphics = proxyGraphics;
    }

    @Override
    @NotNull
    public AcLineType getLineType() {
        return ltype;
    }

    @Override
    public void setLineType(@NotNull AcLineType ltype) {
        this.ltype = ltype;
    }

    @Override
    @NotNull
    public AcHandle getHandle() {
        // Only a raw handle value is collected here, so no AcHandle can be returned.
        throw new AcInternalException("Not implemented!");
    }

    //------------------- propagator

    public void propagateTo(@NotNull EntityAccessor accessor) {
        super.propagateTo(accessor);
        if (connector != null) {
            accessor.setConnector(connector);
        }
        if (color != null) {
            accessor.setColor(color);
        }
        if (layer != null) {
            accessor.setLayer(layer);
        }

        // This never may be null
        accessor.setLineType(ltype);

        // For example, 2.0 is copied, while exactly 1.0 leaves the target untouched.
        if (ltScale != 1.0) {
            accessor.setLineTypeScale(ltScale);
        }
        accessor.setLineWeightEnum(lineWeight);
        // Only true is pushed, so a collector holding false never clears invisibility already set
        // on the target.
        if (invisible) {
            accessor.setInvisible(true);
        }
        if (plotStyleHandle != null) {
            accessor.setPlotStyleHandle(plotStyleHandle);
        }
        if (material != null) {
            accessor.setMaterial(material);
        }

        if (proxyGraphics != null) {
            accessor.setProxyGraphics(proxyGraphics);
        }
    }
}
