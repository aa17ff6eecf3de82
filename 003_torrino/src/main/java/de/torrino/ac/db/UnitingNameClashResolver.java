package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

/**
 * Base class for name clash resolvers handling all objects without special treatment.
 * <br>
 *
 */
public abstract class UnitingNameClashResolver implements NameClashResolver {

    /**
     * Resolve the clash in a single way for all elements.
     * @param namedObject the named object clashing with another one with same name
     * @return the details about what to do
     */
    @NotNull
    protected abstract ResolveResult jointResolve(@NotNull NamedObject namedObject);


    /**
     * Every resolve() variant forwards to jointResolve(), so all named object kinds are handled
     * the same way.
     */
    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcBlock block) {
        return jointResolve(block);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcBlockRecord blockRecord) {
        return jointResolve(blockRecord);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcLineType lineType) {
        return jointResolve(lineType);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcLayer layer) {
        return jointResolve(layer);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcTextStyle textStyle) {
        return jointResolve(textStyle);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcDimStyle dimStyle) {
        return jointResolve(dimStyle);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcUCS ucs) {
        return jointResolve(ucs);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcView view) {
        return jointResolve(view);
    }

    /**
     * The mergeable flag is ignored; viewports are resolved like every other object.
     */
    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcVPort vport, final boolean mergeable) {
        return jointResolve(vport);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcLayout layout) {
        return jointResolve(layout);
    }

    @NotNull
    @Override
    public ResolveResult resolve(@NotNull final AcAppId appId) {
        return jointResolve(appId);
    }
}
