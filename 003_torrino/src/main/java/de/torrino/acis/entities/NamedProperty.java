/*
 * Models one labelled value for property dumps, readable as a two-slot Indexable where slot 0 is
 * the name and slot 1 the value. Link values are EntityLink objects that tie an entity to a
 * LinkType. Each LinkType hands out one shared empty link that stands for a missing entity.
 */
package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;

public class NamedProperty implements Indexable<Object> {
    public enum LinkType {
        Next,
        Previous,
        Partner,
        Up,
        Down,
        Elsewhere;

        private EntityLink emptyLink;

        /**
         * Created lazily on the first call and cached per constant. It is synchronized so that
         * concurrent first calls still share a single instance.
         */
        public synchronized EntityLink empty() {
            if (emptyLink == null) {
                emptyLink = new EntityLink(this);
            }
            return emptyLink;
        }
    } // enum LinkType

    public static class EntityLink {
        @Nullable
        private final AcisEntity entity;
        @NotNull
        private final LinkType linkType;

        /**
         * Private, so empty links come only from LinkType.empty().
         */
        private EntityLink(@NotNull LinkType linkType) {
            this.entity = null;
            this.linkType = linkType;
        }

        public EntityLink(@NotNull AcisEntity entity, @NotNull LinkType linkType) {
            this.entity = entity;
            this.linkType = linkType;
        }

        @Nullable
        public AcisEntity getEntity() {
            return entity;
        }

        @NotNull
        public LinkType getLinkType() {
            return linkType;
        }

        /**
         * An empty link reports -1 here and prints as "<>"; otherwise both use the entity's index.
         */
        public int getIndex() {
            return entity == null ? -1 : entity.getIndex();
        }

        @Override
        public String toString() {
            return entity == null ? "<>" : Integer.toString(entity.getIndex());
        }
    } // class EntityLink

    @NotNull
    private final String name;
    @NotNull
    private final Object value;

    public NamedProperty(@NotNull String name, @NotNull Object value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Object getValue() {
        return value;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public Object get(int index) {
        switch (index) {
            case 0:
                return name;
            case 1:
                return value;
            default:
                // Any index other than 0 or 1, the two slots that size() reports, ends up here.
                throw new IndexOutOfBoundsException("Wrong index: " + index);
        }
    }
} // class NamedProperty
