/*
 * Replaces the leader's vertex list. It clears the list, then has Collections2.transform fill it
 * from the iterable through a LeaderVertexConverter.
 */
package de.torrino.ac.database;

import unnamed.Collections2;

class VertexSetTask implements Runnable {
  final Iterable iterable;
  final Leader leader;

  VertexSetTask(Leader leader, Iterable iterable) {
    this.leader = leader;
    this.iterable = iterable;
  }

  @Override
  public void run() {
    leader.vertices.clear();
    Collections2.transform(leader.vertices, iterable, new LeaderVertexConverter(this));
  }
}
