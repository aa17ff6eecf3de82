package unnamed;

class EntityLinkSetter implements ReferenceListener
{

    final Entity2 entity;

    EntityLinkSetter(Entity2 entity)
    {
        this.entity = entity;
    }

    /**
     * Completes the chain link when the next entity is read later.
     */
    public void onResolved(Entity2 value)
    {
        entity.nextEntity = value;
    }
}
