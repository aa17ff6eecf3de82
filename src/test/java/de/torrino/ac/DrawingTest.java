package de.torrino.ac;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DrawingTest {

  @Test
  void possibleNamesKeepTheFoldersOfAReference() {
    final List<String> names = new ArrayList<>();
    Drawing.getPossibleNames("a\\b\\c", ".dwg", "/", false).forEach(names::add);
    assertEquals(Arrays.asList("c.dwg", "b/c.dwg", "a/b/c.dwg"), names);
  }
}
