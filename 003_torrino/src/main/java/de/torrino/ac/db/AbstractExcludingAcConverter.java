package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Simple base class for an {@link de.torrino.ac.db.AcConverter} that offers
 * the possibility to exclude some entity types from the conversion process.
 * <p>
 * The entity types to be excluded can be explicitly set via
 * {@link #setConvertedType(de.torrino.ac.db.AcConverter.EntityTypeEnum, boolean)}.
 * Alternatively the environment variable
 * {@link #ENV_EXCLUDED_ENTITIES} can be set to avoid code changes.
 * </p>
 * <p>Example value for {@code ENV_EXCLUDED_ENTITIES}:</p>
 * <pre>
 * INSERT, ATTDEF, ATTRIB
 * </pre>
 *
 *
 *
 */
public abstract class AbstractExcludingAcConverter<T> implements AcConverter<T> {
    /**
     * Name of the environment variable that defines a comma-separated
     * list of entity types to be excluded.
     * @see #getExcludedEntitiesFromEnvironment(String)
     */
    public static final String ENV_EXCLUDED_ENTITIES = "dxf.excluded.entities";
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Types missing from this map count as converted; only explicit entries can exclude a type.
     */
    private final Map<EntityTypeEnum, Boolean> entityTypesConversion =
            new HashMap<EntityTypeEnum, Boolean>();

    private boolean discardingInvisibleEntities = true;

    /**
     * Answers whether a certain entity type should be converted.
     *
     * @param entityType a valid entity type
     * @return {@code true} if the entity type should be converted (default).
     * @see #setConvertedType(EntityTypeEnum, boolean)
     */
    public boolean isConvertedType(@Nullable EntityTypeEnum entityType) {
        Boolean result = entityTypesConversion.get(entityType);
        // A missing entry, including a null type, means the type is converted.
        return result == null || result.booleanValue();
    }

    /**
     * Sets whether a certain entity type should be converted.
     * By default, all entity types are converted.
     *
     * @param entityType a valid entity type
     * @param convert {@code true} if the entity type should
     * be converted
     * @see #isConvertedType(EntityTypeEnum)
     */
    public void setConvertedType(@NotNull EntityTypeEnum entityType, boolean convert) {
        entityTypesConversion.put(entityType, convert);
    }

    /**
     * Returns whether invisible entities are filtered
     * from the conversion.
     *
     * @return {@code true} if the entities are filtered
     * @see AcEntity#isInvisible()
     */
    public boolean isDiscardingInvisibleEntities() {
        return discardingInvisibleEntities;
    }

    /**
     * Sets whether invisible entities are filtered
     * from the conversion. Default value: {@code true}.
     *
     * @param discardingInvisibleEntities {@code true} if the entities are filtered
     * @see AcEntity#isInvisible()
     */
    public void setDiscardingInvisibleEntities(boolean discardingInvisibleEntities) {
        this.discardingInvisibleEntities = discardingInvisibleEntities;
    }

    /**
     * Determines whether the given entity should be excluded from the
     * conversion.
     *
     * @param entity entity/block to test
     * @return whether the element should be skipped in the conversion. Usually,
     * a {@code result == false} signals success.
     * @see #isDiscardingInvisibleEntities()
     * @see #isConvertedType(EntityTypeEnum)
     */
    protected boolean isExcludedFromConversion(@NotNull AcEntity<?> entity,
                                               T data) {
        // Viewports are never dropped for being invisible, but they are still excluded when their
        // type is switched off.
        return (discardingInvisibleEntities && entity.isInvisible() && !entity.isViewport()) ||
                !isConvertedType(entity.getEntityTypeEnum());
    }

    /**
     * Returns the entity types as defined in the {@link #ENV_EXCLUDED_ENTITIES}
     * environment variable. The content of {@code ENV_EXCLUDED_ENTITIES}
     * must be a comma separated list of valid entity type strings,
     * e.g. {@code INSERT, LINE, TEXT}.
     *
     * @return the excluded entities from the environment variable,
     * never {@code null}
     */
    @NotNull
    public static Collection<EntityTypeEnum> getExcludedEntitiesFromEnvironment() {
        return getExcludedEntitiesFromEnvironment(ENV_EXCLUDED_ENTITIES);
    }

    /**
     * Returns the entity types defined in the specified environment variable.
     * The value of the environment variable must be a comma separated list of valid entity type strings,
     * e.g. {@code INSERT, LINE, TEXT}.
     *
     * @param name name of the environment variable
     * @return the excluded entities from the environment variable,
     * never {@code null}
     */
    @NotNull
    public static Collection<EntityTypeEnum> getExcludedEntitiesFromEnvironment(@NotNull String name) {
        final Collection<EntityTypeEnum> excludedList = new LinkedList<EntityTypeEnum>();

        // Absent setting yields an empty list, not null.
        String excludes = Utility.getStringParameter(name, null);
        if (excludes != null) {
            // Parts are scanned from last to first, so the result lists types in reverse of the
            // setting's order; duplicates are added once per occurrence.
            final String[] parts = COMMA_PATTERN.split(excludes);
            for (int i = parts.length-1; i >= 0; i--) {
                // Trimming and upper-casing let values like " insert, line" match type names such
                // as INSERT.
                String type = parts[i].trim().toUpperCase();
                boolean found = false;
                for (EntityTypeEnum supportedType : SUPPORTED_ENTITY_TYPES) {
                    if (supportedType.getType().equals(type)) {
                        excludedList.add(supportedType);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Unknown names are only warned about and skipped; they never abort the parse.
                    Debug.warn("Unkown entity type '%0' in setting '%1'", type, name);
                }
            }
        }

        return excludedList;
    }
}
