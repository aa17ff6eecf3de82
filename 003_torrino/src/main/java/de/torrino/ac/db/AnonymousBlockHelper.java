package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.ThreadSafeCounter;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A helper object to determine all used anonymous block names from
 * a given block object set.
 * 
 */
public class AnonymousBlockHelper implements AcObjectCollectionListener<AcBlock> {

    /** The anonymous block prefix character */
    public final static String ANONYMOUS_BLOCK_PREFIX = "*";
    /**
     * Matches the prefix, a non-digit type part and a trailing number, e.g. "*D4" gives type "D"
     * and index 4; names with digits inside the type part do not match.
     */
    private final static Pattern NAME_PATTERN = Pattern.compile("^\\" + ANONYMOUS_BLOCK_PREFIX + "(\\D+)(\\d+)$");
    
    /**
     * Maps the upper-cased type part to the highest index seen; access is guarded by synchronizing
     * on this map.
     */
    private final Map<String, Counter> typeToMaxCountMap = new HashMap<>();
    
    /* (non-Javadoc)
     * @see de.torrino.ac.db.AcObjectCollectionListener#objectAdded(de.torrino.ac.db.AcObjectSet, de.torrino.ac.db.AcHandledObject)
     */
    @Override
    public void objectAdded(@NotNull AcObjectSet<? extends AcBlock> set, @NotNull AcBlock o) {
        if (!o.getType().isSet(TableFlags.BlockAnonymous)) {
            // not an anonymous block - abort
            return;
        }
        final OrderedPair<String, Integer> pair = typeAndIndexFromName(o.getBlockName());
        if (pair != null) {
            // Types are upper-cased so that "*d3" and "*D5" share one counter.
            final String type = pair.first.toUpperCase();
            final int index = pair.second;
            synchronized (typeToMaxCountMap) {
                final Counter c = typeToMaxCountMap.get(type);
                if (c != null) {
                    // Only raises the counter; an added block with a lower index leaves the
                    // maximum untouched.
                    if (c.getValue() < index) {
                        c.setValue(index);
                    }
                } else {
                    typeToMaxCountMap.put(type, new ThreadSafeCounter(index));
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see de.torrino.ac.db.AcObjectCollectionListener#objectRemoved(de.torrino.ac.db.AcObjectSet, de.torrino.ac.db.AcHandledObject)
     */
    @Override
    public void objectRemoved(@NotNull AcObjectSet<? extends AcBlock> set, @NotNull AcBlock o) {
        // currently, we do not care about deletions
    }

    /* (non-Javadoc)
     * @see de.torrino.ac.db.AcObjectCollectionListener#objectReplaced(de.torrino.ac.db.AcObjectSet, de.torrino.ac.db.AcHandledObject, de.torrino.ac.db.AcHandledObject)
     */
    @Override
    public void objectReplaced(@NotNull AcObjectSet<? extends AcBlock> set, @NotNull AcBlock oldObject,
            @NotNull AcBlock newObject) {
        // Removal is ignored, so a replacement only ever raises the maximum for the new block's
        // name.
        objectRemoved(set, oldObject);
        objectAdded(set, newObject);
    }

    /* (non-Javadoc)
     * @see de.torrino.ac.db.AcObjectCollectionListener#getMarker()
     */
    @NotNull
    @Override
    public Object getMarker() {
        return this;
    }

    /**
     * Returns the next name for an anonymous block.
     * 
     * @param blockType the block type
     * @return the next name for an anonymous block
     */
    public String getNextName(@NotNull String blockType) {
        final Counter c;
        synchronized (typeToMaxCountMap) {
            c = typeToMaxCountMap.get(blockType.toUpperCase());
        }
        // Without a registered type the first name uses index 1; otherwise one past the highest
        // seen, e.g. maximum 4 for "D" gives "*D5".
        int maxValue = 1;
        if (c != null) {
            // The counter is not incremented here, so two calls without adding a block return the
            // same name.
            maxValue = 1 + c.getValue();
        }
        // The type is inserted as given, not upper-cased, although the lookup was
        // case-insensitive.
        return String.format("%s%s%d", ANONYMOUS_BLOCK_PREFIX, blockType, maxValue);
    }
    
    /**
     * Returns the maximum index number for the given block type.
     * 
     * @param blockType the block type
     * @return the maximum index number for the given block type or <code>0</code>
     * if no anonymous block was registered.
     */
    public int getMaxIndex(@NotNull String blockType) {
        synchronized (typeToMaxCountMap) {
            final Counter c = typeToMaxCountMap.get(blockType.toUpperCase());
            return (c != null) ? c.getValue() : 0;
        }
    }
    
    /**
     * Returns an ordered pair with an anonymous block name splitted in
     * <li>block type name</li>
     * <li>index in the name based in the block type</li>
     * An anonymous block is always prefixed by a "<code>*</code>" character.<br>
     * E.g. returns the pair [<code>D</code>,<code>4</code>] for a given input
     * of <code>*D4</code> 
     * 
     * @param blockName the whole block name
     * @return a pair with the block type (first) and the index (second).
     * May return <code>null</code> if the block name is not an
     * anonymous block name.
     */
    @Nullable
    public static OrderedPair<String, Integer> typeAndIndexFromName(@NotNull String blockName) {
        final Matcher nameMatcher = NAME_PATTERN.matcher(blockName);
        if (nameMatcher.matches()) {
            try {
                // The digit group can still exceed the int range, which throws
                // NumberFormatException and yields null after a warning.
                return OrderedPair.create(nameMatcher.group(1), Integer.parseInt(nameMatcher.group(2)));
            } catch(NumberFormatException nfe) {
                Debug.warn(nfe);
            }
        }
        return null;
    }
}
