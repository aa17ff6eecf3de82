package unnamed;

class EntityLinkSetter implements ReferenceListener
{

    final SatEntity entity;

    EntityLinkSetter(SatEntity entity)
    {
        this.entity = entity;
    }

    /**
     * Completes the chain link when the next entity is read later.
     */
    public void onResolved(SatEntity value)
    {
        entity.firstAttribute = value;
    }
}
