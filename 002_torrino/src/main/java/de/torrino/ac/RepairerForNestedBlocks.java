/*
 * Finds blocks that contain themselves, directly or through a chain of other blocks, and removes
 * the entities the user agrees to drop. repair builds one Node per block and records which other
 * blocks each block's entities reference, and through which entities. It then runs Tarjan's
 * algorithm to find strongly connected groups of two or more blocks. Each group is broken by
 * cutting the links into one chosen block and searching the group again until no cycle remains.
 * Questions are asked during the analysis, but accepted removals are only queued and applied at
 * the end.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlocks;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.LookupFlags;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.generics.function.Predicate1;
import de.torrino.i18n.I18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Predicate;

class RepairerForNestedBlocks implements Repairer {

  static final String I18N_TAG_QUESTION_DIRECT = "askDirectBlockNesting";
  static final String I18N_TAG_REMOVED = "msgRemovedNestedInsertion";
  static final String I18N_TAG_QUESTION_INDIRECT = "askIndirectBlockNesting";

  private static final Function1<Node, AcBlock> BLOCK_TO_NODE = Node::new;
  /**
   * A one-node component is never a cycle here, because a block referencing itself is handled at
   * once and never stored as a link.
   */
  private static final Predicate1<Collection<?>> NON_TRIVIAL_STRONGLY_CONNECTED = coll -> coll.size() > 1;
  private static final Comparator<Node> NODE_COMPARATOR = (n1, n2) -> {
    if (n1.block.getName().startsWith("*")) {
      return  n2.block.getName().startsWith("*")
          ? n1.block.getHandle().compareTo(n2.block.getHandle())
          : -1;
    } else {
      return  n2.block.getName().startsWith("*")
          ? 1
          : n1.block.getHandle().compareTo(n2.block.getHandle());
    }
  };

  @NotNull
  @Override
  public RepairResult repair(@NotNull final Drawing drawing, @NotNull AcReporter reporter, @NotNull final Predicate<String> askUserIfSave) {
    final AcBlocks blocks = drawing.getBlocks();
    if (blocks == null) {
      return RepairResult.NULL;
    }

    int errors = 0;
    final Map<AcHandle, Node> allNodes = new HashMap<>();
    // Each queued Runnable removes one entity and reports it. They run only after the whole graph
    // has been analysed, so the drawing stays unchanged while questions are asked.
    final Collection<Runnable> undoActions = new LinkedList<>();

    final Collection<AcBlock> allBlocks = blocks.getBlocks();

    final int blockCount = allBlocks.size();
    int count = 0;
    // Each block gets a fresh Node keyed by its handle, and Tarjan later finds link targets
    // through this map by handle.
    for (final Node node : Types.view(allBlocks, BLOCK_TO_NODE)) {
      allNodes.put(node.block.getHandle(), node);
    }

    for (final Node node : allNodes.values()) {
      reporter.showProgress(count++, blockCount);

      for (final AcEntity<?> entity : node.block.getEntities()) {
        final Collection<? extends AcEntity<?>> subEntities = entity.getSubEntities();
        if (subEntities != null) {
          for (final AcEntity<?> anonSubEntity : subEntities) {
            final AcBlock subBlock = anonSubEntity.as(AcBlock.class, LookupFlags.ALLOW_FAILURE);
            if (subBlock != null) {
              // Identity comparison: a self-reference is counted and offered for removal
              // immediately and kept out of links. As a result, Tarjan only sees edges between
              // different blocks.
              if (subBlock == node.block) {
                // Blocks nesting himself directly
                errors++;
                possiblyAddFixer(askUserIfSave, undoActions, entity, node, reporter, I18N_TAG_QUESTION_DIRECT);
              } else {
                node.links.computeIfAbsent(subBlock, k -> new LinkedList<>()).add(entity);
              }
            }
          }
        }
      }
    }

    // Example: with links A->B, B->C, C->A and C->B and the search starting at A, the single
    // component comes back as [C, B, A] in stack-pop order.
    final List<List<Node>> stronglyConnectedNodes = Tarjan.run(allNodes);
    final List<List<Node>> realCycles = Types.filter(stronglyConnectedNodes, NON_TRIVIAL_STRONGLY_CONNECTED);
    if (!realCycles.isEmpty()) {
      errors += repairStronglyConnected(realCycles, undoActions, reporter, askUserIfSave);
    }

    try {
      // With no errors the queue is empty. Otherwise the accepted removals run in the order they
      // were accepted, and the second result value counts only those, so it is smaller than errors
      // when the user declined some.
      if (errors == 0) {
        return RepairResult.NULL;
      }
      // else repair ...
      for (final Runnable undoAction : undoActions) {
        undoAction.run();
      }
      return new RepairResult(errors, undoActions.size());
    } finally {
      // Runs on every exit from the try block, including the NULL return, so the progress display
      // always ends at full.
      reporter.showProgress(blockCount, blockCount);
    }
  }

  /**
   * Asks at once but only queues the removal of the node's top-level entity; the warning is
   * reported when the removal actually runs.
   */
  private static void possiblyAddFixer(@NotNull final Predicate<String> askUserIfSave,
                                       @NotNull final Collection<Runnable> undoActions,
                                       @NotNull final AcEntity<?> entity,
                                       @NotNull final Node node,
                                       @NotNull final AcReporter reporter,
                                       @NotNull final String i18nKey) {
    if (askUserIfSave.test(I18n.format(i18nKey, node.block, node.block.getName(), entity))) {
      // Ja, Block reparieren
      undoActions.add(() -> {
        node.block.removeEntity(entity);
        reporter.showWarningRes(RepairerForNestedBlocks.I18N_TAG_REMOVED, entity, node.block, node.block.getName());
      });
    }
  }

  /**
   * Cuts, for every member of a component, its links into the component's first node, counting one
   * error per referencing entity. In the example [C, B, A], C is chosen and B->C is cut, which
   * leaves A->B, C->A and C->B with no cycle. Other cycles may survive a cut, so the members are
   * searched again on their own and recursion handles any component still larger than one.
   */
  private static int repairStronglyConnected(@NotNull List<List<Node>> stronglyConnectedNodes,
                                             @NotNull final Collection<Runnable> undoActions,
                                             @NotNull final AcReporter reporter,
                                             @NotNull final Predicate<String> askUserIfSave) {
    int errors = 0;
    for (final List<Node> nodes : stronglyConnectedNodes) {
      // Reparatur der Insert-Links zu jedem Block in dieser Liste:
      // Jeder Node muss vom main-Block entlinkt werden:
      final AcBlock mainBlock = nodes.get(0).block;
      for (final Node node : nodes) {
        // Remove link there:
        final Collection<AcEntity<?>> removedEntities = node.links.remove(mainBlock);
        if (removedEntities != null) {
          for (final AcEntity<?> entity : removedEntities) {
            errors++;
            possiblyAddFixer(askUserIfSave, undoActions, entity, node, reporter, I18N_TAG_QUESTION_INDIRECT);
          }
        }
      }
      // Only this component's nodes go into the new map, so links leading outside it find no Node
      // and are ignored. index must go back to -1 because Tarjan only starts from, and descends
      // into, nodes with a negative index.
      final Map<AcHandle, Node> allNodes = new HashMap<>(nodes.size());
      for (final Node node : nodes) {
        node.index = -1;
        allNodes.put(node.block.getHandle(), node);
      }
      final List<List<Node>> realCycles = Types.filter(Tarjan.run(allNodes), NON_TRIVIAL_STRONGLY_CONNECTED);
      if (!realCycles.isEmpty()) {
        errors += repairStronglyConnected(realCycles, undoActions, reporter, askUserIfSave);
      }
    }
    return errors;
  }

  /**
   * Tarjan's algorithm for finding all strongly connected components in a graph.
   */
  private static class Tarjan {
    @NotNull
    private final Map<AcHandle, Node> nodeMap;
    private int index;
    @NotNull
    private final List<List<Node>> stronglyConnectedNodes = new LinkedList<>();
    @NotNull
    private final Stack<Node> stack = new Stack<>();

    private Tarjan(@NotNull final Map<AcHandle, Node> nodeMap) {
      this.nodeMap = nodeMap;
      // Visit all nodes:
      for (final Node node : nodeMap.values()) {
        // So far unvisited
        if (node.index < 0) {
          strongConnect(node);
        }
      }
    }

    /**
     * Build strongly connected nodes from the given node.
     */
    private void strongConnect(@NotNull Node node) {
      // index records visit order, and lowlink records the smallest index reachable through nodes
      // still on the stack. Recursion depth follows the longest chain of linked blocks.
      node.index = node.lowlink = index++;
      stack.push(node);
      node.onStack = true;
      // Destinations:
      for (final AcBlock linkedBlock : node.links.keySet()) {
        final Node linkedNode = nodeMap.get(linkedBlock.getHandle());
        if (linkedNode != null) {
          if (linkedNode.index < 0) {
            // Not visited yet ...
            strongConnect(linkedNode);
            // Set lowlink:
            if (linkedNode.lowlink < node.lowlink) {
              node.lowlink = linkedNode.lowlink;
            }
          } else if (linkedNode.onStack) {
            if (linkedNode.index < node.lowlink) {
              node.lowlink = linkedNode.index;
            }
          }
        }
      }
      // If the node is the root of the collected ones, we have a strongly connected region
      if (node.index == node.lowlink) {
        // We have one
        final List<Node> stronglyConnected = new ArrayList<>(stack.size());
        Node iter;
        // Pops everything down to and including the root, so the list is in reverse push order
        // with the root last; repairStronglyConnected picks position 0 from it.
        do {
          iter = stack.pop();
          iter.onStack = false;
          stronglyConnected.add(iter);
        } while (iter != node);
        stronglyConnectedNodes.add(stronglyConnected);
      }
    }

    static List<List<Node>> run(@NotNull final Map<AcHandle, Node> nodeMap) {
      return new Tarjan(nodeMap).stronglyConnectedNodes;
    }

  }

  private static class Node {
    @NotNull
    final AcBlock block;
    @NotNull
    final Map<AcBlock, Collection<AcEntity<?>>> links = new HashMap<>();
    int index = -1;
    int lowlink;
    boolean onStack;

    public Node(@NotNull final AcBlock block) {
      this.block = block;
    }
  }

}
