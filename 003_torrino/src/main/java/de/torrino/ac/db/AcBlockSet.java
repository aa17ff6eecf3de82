package de.torrino.ac.db;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a specialized entity set for blocks (used by {@link de.torrino.ac.db.AcBlocks}).
 * <p>
 * It is possible to get a block by its name.
 */
public class AcBlockSet extends AcEntityCollection<AcBlock> {
    static final String I18N_ERR_UNEXPECTED_ENTITY = "err!UnexpectedEntity4Blocks";

    /**
     * isSupportedEntity is always false here; createEntity accepts only BLOCK and throws for any
     * other type.
     */
    private static final EntityFactory FACTORY = new EntityFactory() {
        @Override
        @NotNull
        public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String entityType) {
            if ("BLOCK".equals(entityType)) {
                return drawing.getObjectFactory().createEntity(drawing, entityType);
            } else {
                throw new AcRuntimeException(I18N_ERR_UNEXPECTED_ENTITY, entityType);
            }
        }

        @Override
        public boolean isSupportedEntity(@NotNull String entityType) {
            return false;
        }
    };


    /**
     * Keys are upper-cased block names, so lookups ignore case.
     */
    private final Map<String, AcBlock> blockMap;

    /**
     * Constructor.
     *
     * @param drawing the drawing, must not be <code>null</code>.
     * @param capacity the initial capacity
     */
    public AcBlockSet(@NotNull final Drawing drawing, final int capacity) {
        super(drawing, "ENDBLK", capacity);
        blockMap = new HashMap<>(capacity);
    }

    /**
     * Constructor.
     *
     * @param drawing the drawing, must not be <code>null</code>.
     */
    public AcBlockSet(@NotNull final Drawing drawing) {
        super(drawing, null);
        blockMap = new HashMap<>();
    }

    /**
     * Deep clone constructor.
     *
     * @param source the source instance to deep copy
     * @param cloneContext the clone context
     */
    public AcBlockSet(@NotNull final AcBlockSet source, @NotNull final CloneContext cloneContext) {
        super(source, cloneContext);
        blockMap = new HashMap<>(source.blockMap.size());
        // Rebuilds the name map from the entities that were already cloned, and attaches the
        // rename listener to each of them.
        for (AcBlock block : getEntities()) {
            register(block);
        }
    }

    /**
     * @return {@link AcBlock} with name or <code>null</code>
     * @param name name of the block
     */
    public AcBlock getBlock(final String name) {
        // The lookup is case-insensitive; a null name gives null.
        return name != null && this.blockMap != null ? this.blockMap.get(name.toUpperCase()) : null;
    }

    /**
     * add block to set and map
     *
     * @param block block
     */
    public void addBlock(@NotNull final AcBlock block) {
        addEntityInternally(block);
   }

    private void register(@NotNull AcBlock block) {
        // The listener keeps the map key in step when the block is renamed later.
        blockMap.put(block.getBlockName().toUpperCase(), block);
        block.getPropertyChangeSupport().addPropertyChangeListener("ac.namedObject.name", blockNameChangeListener);
    }

    private void unregister(@NotNull AcBlock block) {
        blockMap.remove(block.getBlockName().toUpperCase());
        block.getPropertyChangeSupport().removePropertyChangeListener("ac.namedObject.name", blockNameChangeListener);
    }

    @Override
    protected boolean addEntityInternally(@NotNull AcEntity<?> entity) {
        try {
            return super.addEntityInternally(entity);
        } catch (ClassCastException cce) {
            // A ClassCastException means a non-block entity showed up among the blocks; it is
            // reported as a read error with the entity's start line.
            throw new AcRuntimeException("err!Read", I18n.format("err!BlocksNoBlock", entity.getEntityType()), entity.getStartLine());
        }
    }

    /**
     * Overwrites {@link de.torrino.ac.db.AcObjectSet#addObjectInternally} to keep track of
     * block names.
     * <p/>
     * The method also resolves clashes in block names.
     */
    @Override
    protected void addObjectInternally(@NotNull final AcBlock newObject) {
        // Name clashes are resolved first, so the name used below is the final one.
        getDrawing().getNameClashResolver().resolve(newObject);
        final AcBlock oldObject = getBlock(newObject.getName());
        // A block with the same name, ignoring case, replaces the existing one instead of being
        // added beside it.
        if (oldObject != null && newObject.getName().equalsIgnoreCase(oldObject.getName())) {
            if (blockMap != null) {// map-optimization!
                unregister(oldObject);
                register(newObject);
            }
            replaceObjectInternally(oldObject, newObject);

            final AcBlockRecord br = oldObject.getAssociatedBlockRecord();
            // The old block record is unregistered directly only while the drawing is inactive.
            if ((!getDrawing().isActive()) && br != null) {
                br.unregister();
            }


        } else {
            if (blockMap != null) { // map-optimization!
                register(newObject);
            }
            super.addObjectInternally(newObject);
        }
    }

    @Override
    protected boolean removeObjectInternally(@NotNull final AcBlock object) {
        if (super.removeObjectInternally(object)) {
            unregister(object);
            return true;
        }
        return false;
    }

    private final PropertyChangeListener blockNameChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // repair the map
            final String oldName = ((String) evt.getOldValue()).toUpperCase();
            // The map is re-keyed only when the old name was present; upper case is used to match
            // register.
            final AcBlock block = blockMap.remove(oldName);
            if (block != null) {
                final String newName = ((String) evt.getNewValue()).toUpperCase();
                blockMap.put(newName, block);
            }
        }
    };

    public Collection<AcBlock> getBlocks() {
        // This is a live view of the map, not a copy.
        return blockMap.values();
    }
}
