/*
 * An entity type identified by its name. Equality is identity only, with the identity hash to
 * match, so two instances with the same name are unequal. Ordering, by contrast, compares the
 * names as strings.
 */
package de.torrino.ac.database;

public final class EntityType implements Comparable
{
    private final String name;

    EntityType( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public boolean equals( Object o )
    {
        return o == this;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public int compareName( EntityType other )
    {
        return name.compareTo( other.name );
    }

    @Override
    public int compareTo( Object o )
    {
        // A non-EntityType argument throws ClassCastException.
        return compareName( (EntityType) o );
    }
}
