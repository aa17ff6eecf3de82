package unnamed;

import java.util.Collection;

/**
 * Holder of an ordered list of strings.
 */
public interface ListHolder {

    /**
     * Returned in list order, the order insertItem positions refer to.
     */
    Collection<String> getItems();

    /**
     * @param item new entry
     * @param idx  position, an index out of range appends
     */
    void insertItem(String item, int idx);

    void removeItem(int idx);
}
