package unnamed;

/**
 * Menu labeled from the resources of a key in the default locale.
 */
public class Menu extends KeyedMenu
{
    public Menu(String key)
    {
        // The key selects the label resources, which are read in the default locale.
        super(key);
    }
}
