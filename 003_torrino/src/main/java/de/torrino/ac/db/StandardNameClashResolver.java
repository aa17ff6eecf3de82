/*
 * Renames named objects whose names clash by appending or incrementing a numeric suffix until the
 * name is free. Blocks and block records go through resolveBlockOrRecord first. There, names
 * starting with a star get a fresh index from the drawing's anonymous block helper, and other
 * names are passed to jointResolve.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.OrderedPair;

/**
 * Implementation of a standard name resolver for unspecified duplicate names.
 */
public class StandardNameClashResolver extends UnitingNameClashResolver {

    /**
     * Creates a new name resolver.
     */
    public StandardNameClashResolver() {
    }

    @Override
    @NotNull
    protected ResolveResult jointResolve(@NotNull final NamedObject obj) {
        // Only an unresolved clash falls through to renaming; no clash and allowed clashes are
        // reported back with the name unchanged.
        switch (obj.checkClash()) {
            case NoClash:
                return ResolveResult.NoClash;
            case AllowedClash:
                return ResolveResult.AllowedClash;
            default:
                break;
        }
        String baseName = obj.getName();
        int suffix = 0;
        final int nameLength = baseName.length();
        // A trailing digit run becomes the starting suffix plus one: "Layer12" scans back to index
        // 5, parses 12 and tries "Layer13", "Layer14" and so on. A name without trailing digits,
        // such as "Layer", starts at "Layer0".
        if (!baseName.isEmpty() && Character.isDigit(baseName.charAt(nameLength - 1))) {
            int suffixPos;
            for (suffixPos = nameLength - 2; suffixPos >= 0; suffixPos--) {
                if (!Character.isDigit(baseName.charAt(suffixPos))) {
                    break;
                }
            }
            // An all-digit name like "123" keeps its digits and becomes "123_0", "123_1" and so
            // on.
            if (suffixPos < 0) {
                // name consists of digits only
                baseName += "_";
            } else {
                suffixPos += 1;
                // A long run of digits can exceed the int range; it then stays part of the base
                // name and counting starts at 0.
                try {
                    suffix = Integer.parseInt(baseName.substring(suffixPos));
                    baseName = baseName.substring(0, suffixPos);
                    suffix += 1;
                } catch (final NumberFormatException e) {
                    suffix = 0;
                }
            }
        }
        // Each candidate is checked again, so suffixes already taken are skipped.
        while (obj.isClashing(baseName + suffix)) {
            suffix += 1;
        }
        obj.setName(baseName + suffix);
        return ResolveResult.Renamed;
    }

    protected ResolveResult resolveBlockOrRecord(@NotNull final NamedObject obj, @NotNull final Drawing dr) {
        switch (obj.checkClash()) {
            case NoClash:
                return ResolveResult.NoClash;
            case AllowedClash:
                return ResolveResult.AllowedClash;
            default:
                break;
        }
        final String name = obj.getName();
        if (name.startsWith("*")) {
            // anonymous block: must create new anonymous block name
            final OrderedPair<String, Integer> typeAndIndex = AnonymousBlockHelper.typeAndIndexFromName(name);
            final String type = typeAndIndex != null ? typeAndIndex.first : name.substring(1);
            // The new name takes the highest index already used for the type plus one, e.g. type U
            // with maximum 7 becomes *U8. When the helper cannot split the name, everything after
            // the star is taken as the type. This new name is not checked for clashes again.
            final int newIndex = dr.requireBlocks().getAnonymousBlockHelper().getMaxIndex(type);
            obj.setName("*" + type + (newIndex + 1));
            return ResolveResult.Renamed;
        } else {
            return jointResolve(obj);
        }
    }

    @Override
    @NotNull
    public ResolveResult resolve(@NotNull final AcBlock acBlock) {
        return resolveBlockOrRecord(acBlock, acBlock.getDrawing());
    }

    @Override
    @NotNull
    public ResolveResult resolve(@NotNull final AcBlockRecord acBlockRecord) {
        return resolveBlockOrRecord(acBlockRecord, acBlockRecord.getDrawing());
    }
}
