/*
 * Checks that a value view built over a map with Dict.viewMap converts values on each read and
 * follows later changes to the map, in get, size and entry iteration.
 */
package de.torrino.generics;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DictTest {
  @Test
  void valueViewMapsValuesAndFollowsChanges() {
    final Map<String, Integer> map = new HashMap<>();
    map.put("a", 1);
    final Dict<String, String> view = Dict.viewMap(map).valueView(v -> "#" + v);
    assertEquals("#1", view.get("a"));
    assertNull(view.get("b"));
    // The entry is added after the view was created, so the view must read the map live rather
    // than a snapshot.
    map.put("b", 2);
    assertEquals(2, view.size());
    assertEquals("#2", view.get("b"));
    int count = 0;
    for (Dict.Entry<String, String> entry : view.entries()) {
      // Each entry carries the converted value, which is "#" plus the map's value.
      assertEquals("#" + map.get(entry.getKey()), entry.getValue());
      ++count;
    }
    assertEquals(2, count);
  }
}
