/*
 * Checks that ActiveList, wrapped around a plain list, reports each add, replacement and iterator
 * removal to its listeners with the index and the items involved. Also checks that
 * SoftValueHashMap behaves as an ordinary map while its values are alive.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CollectionsTest {
  @Test
  void activeListReportsEveryChange() {
    final ActiveList<String> list = ActiveList.wrap(new LinkedList<>());
    final List<String> events = new ArrayList<>();
    // Each event is recorded as a sign, an index and the items, for example "=1bc" for replacing b
    // with c at index 1.
    list.addActiveListListener(new ActiveListListener<String>() {
      @Override
      public void itemAdded(int index, String item) {
        events.add("+" + index + item);
      }

      @Override
      public void itemRemoved(int index, String item) {
        events.add("-" + index + item);
      }

      @Override
      public void itemExchanged(int index, String oldItem, String newItem) {
        events.add("=" + index + oldItem + newItem);
      }
    });
    list.addAll(List.of("a", "b"));
    list.set(1, "c");
    final Iterator<String> it = list.iterator();
    it.next();
    // Removing through the iterator also notifies the listeners, which gives "-0a".
    it.remove();
    assertEquals(List.of("+0a", "+1b", "=1bc", "-0a"), events);
    assertEquals(List.of("c"), list);
  }

  @Test
  void softValueHashMapActsAsMapWhileValuesLive() {
    final Map<String, Integer> map = new SoftValueHashMap<>(true);
    assertEquals(1, map.computeIfAbsent("a", k -> 1));
    // The key is already present, so the stored value 1 is returned and the second function's 2 is
    // not stored.
    assertEquals(1, map.computeIfAbsent("a", k -> 2));
    assertNull(map.put("b", 2));
    // put returns the value it replaced, here 2.
    assertEquals(2, map.put("b", 3));
    assertEquals(Map.of("a", 1, "b", 3), Map.copyOf(map));
    assertEquals(1, map.remove("a"));
    assertFalse(map.containsKey("a"));
    assertEquals(1, map.size());
  }
}
