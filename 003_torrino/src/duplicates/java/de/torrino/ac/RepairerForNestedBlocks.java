/*
 * Finds blocks that insert themselves, either directly or through a cycle of other blocks, and
 * removes the entities that close each cycle. One Node is built per block, keyed by handle. Each
 * node records which other blocks its entities' sub-entities point to, and which entities do so.
 * Self-references are counted at once. Tarjan's algorithm then finds the strongly connected
 * components, and every component with more than one node is cut apart by repairStronglyConnected.
 * Each removal is first offered to fixIt and queued as a Runnable if accepted. The queued removals
 * run only after the whole search, so the block graph is not changed while it is being read.
 */
package de.torrino.ac;

import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlocks;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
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

class RepairerForNestedBlocks implements Repairer {
    static final String I18N_TAG_QUESTION_DIRECT = "askDirectBlockNesting";
    static final String I18N_TAG_REMOVED = "msgRemovedNestedInsertion";
    static final String I18N_TAG_QUESTION_INDIRECT = "askIndirectBlockNesting";

    private static final Function1<Node, AcBlock> BLOCK_TO_NODE = Node::new;

    /**
     * Self-references are never stored in links, so a component of one node cannot be a cycle.
     */
    private static final Predicate1<Collection<?>> NON_TRIVIAL_STRONGLY_CONNECTED = l -> l.size() > 1;

    private static final Comparator<Node> NODE_COMPARATOR = (n1, n2) -> {
        if (n1.block.getName().startsWith("*")) {
            if (n2.block.getName().startsWith("*")) {
                return n1.block.getHandle().compareTo(n2.block.getHandle());
            } else {
                return -1;
            }
        }
        if (n2.block.getName().startsWith("*")) {
            return 1;
        }
        return n1.block.getHandle().compareTo(n2.block.getHandle());
    };

    @Override
    @NotNull
    public RepairResult repair(@NotNull Drawing drawing, @NotNull AcReporter reporter, @NotNull Predicate1<String> fixIt) {
        final AcBlocks blocks = drawing.getBlocks();
        // With no block table, nothing is scanned and no progress is reported.
        if (null == blocks) {
            return RepairResult.NULL;
        }
        int count = 0;
        Map<AcHandle, Node> nodeMap = new HashMap<>();
        Collection<Runnable> fixers = new LinkedList<>();
        Collection<AcBlock> allBlocks = blocks.getBlocks();
        int total = allBlocks.size();
        int i = 0;

        // create the nodes
        for (Node node : Types.view(allBlocks, BLOCK_TO_NODE)) {
            // Tarjan looks up linked blocks by handle, so a block that is not in this map is never
            // followed as an edge.
            nodeMap.put(node.block.getHandle(), node);
        }

        for (Node node:nodeMap.values()) {
            reporter.showProgress(i++, total);
            for (AcEntity<?> e : node.block.getEntities()) {
                Collection<AcEntity> subEntities = e.getSubEntities();
                if (subEntities != null) {
                    for (AcEntity sub : subEntities) {
                        if (sub instanceof AcBlock) {
                            AcBlock subBlock = sub.as(AcBlock.class);
                            assert subBlock != null;
                            // An entity whose sub-entity is its own block is counted as direct
                            // nesting and kept out of the graph.
                            if (subBlock == node.block) {
                                // direct nesting
                                count++;
                                possiblyAddFixer(fixIt, fixers, e, node, reporter, I18N_TAG_QUESTION_DIRECT);
                            } else {
                                // Entities are grouped by the block they reach, so several inserts
                                // of one block form one edge but can each be removed.
                                node.links.computeIfAbsent(subBlock, b -> new LinkedList<>()).add(e);
                            }
                        }
                    }
                }
            }
        }
        List<List<Node>> invalids = Types.filter(Tarjan.run(nodeMap), NON_TRIVIAL_STRONGLY_CONNECTED);
        if (!invalids.isEmpty()) {
            count += repairStronglyConnected(invalids, fixers, reporter, fixIt);
        }
        try {

            // Found issues the user declined still count, giving for example a result of (2, 0)
            // when both questions are answered no.
            if (count == 0) {
                return RepairResult.NULL;
            }
            // The removals run in question order, after detection has finished with the entity
            // collections.
            for (final Runnable fixer : fixers) {
                fixer.run();
            }
            return new RepairResult(count, fixers.size());
        } finally {
            // The finally block reports full progress on every path after the scan, including the
            // early NULL return.
            reporter.showProgress(total, total);
        }
    }

    private static void possiblyAddFixer(@NotNull final Predicate1<String> fixIt, @NotNull final Collection<Runnable> fixers, @NotNull final AcEntity<?> e, @NotNull final Node node, @NotNull final AcReporter reporter, @NotNull final String direct) {
        // A removal is queued only if fixIt accepts the formatted question; the lambda captures
        // the entity and its owning block.
        if (fixIt.test(I18n.format(direct, node.block, node.block.getName(), e))) {
            fixers.add(() -> {
                node.block.removeEntity(e);
                reporter.showWarningRes(I18N_TAG_REMOVED, e, node.block, node.block.getName());
            });
        }
    }

    /**
     * Breaks a cycle by cutting every link into the component's first node, then reruns Tarjan on
     * that component alone. The links are removed even when a fix is declined, which is why the
     * recursion ends. For example, in the component {A, B} with A→B and B→A, where l.get(0) is B,
     * A's link to B is removed and counted once. The rerun sees only B→A, which gives two
     * single-node components, so the count is 1.
     */
    private static int repairStronglyConnected(@NotNull final List<List<Node>> invalids, @NotNull final Collection<Runnable> fixers, @NotNull final AcReporter reporter, @NotNull final Predicate1<String> fixIt) {
        int count = 0;
        for (List<Node> l : invalids) {
            AcBlock block = l.get(0).block;
            for (Node node : l) {
                Collection<AcEntity<?>> sub = node.links.remove(block);
                if (sub != null) {
                    for (AcEntity<?> e : sub) {
                        count++;
                        possiblyAddFixer(fixIt, fixers, e, node, reporter, I18N_TAG_QUESTION_INDIRECT);
                    }
                }
            }
            Map<AcHandle, Node> newNodes = new HashMap<>(l.size());
            for (Node n : l) {
                // Tarjan treats an index of -1 as unvisited, so the component's nodes are reset
                // before the rerun. The new map holds only these nodes, so edges that leave the
                // component are ignored.
                n.index = -1;
                newNodes.put(n.block.getHandle(), n);
            }
            List<List<Node>> newInvalids = Types.filter(Tarjan.run(newNodes), NON_TRIVIAL_STRONGLY_CONNECTED);
            if (!newInvalids.isEmpty()) {
                count += repairStronglyConnected(newInvalids, fixers, reporter, fixIt);
            }
        }
        return count;
    }

    /**
     * This is the recursive form of Tarjan's algorithm, so a long chain of nested blocks deepens
     * the call stack by one frame per block.
     */
    private static class Tarjan {
        private int index;
        @NotNull
        private final Map<AcHandle, Node> nodeMap;
        @NotNull
        private final List<List<Node>> stronglyConnectedNodes = new LinkedList<>();

        @NotNull
        private final Stack<Node> stack = new Stack<>();

        /**
         * The constructor runs the whole search, and run only hands back the collected components.
         */
        private Tarjan(@NotNull final Map<AcHandle, Node> nodeMap) {
            this.nodeMap = nodeMap;
            // main loop: this recursively processes the nodes which still have set index -1
            for (Node node : nodeMap.values()) {
                if (node.index < 0) {
                    strongConnect(node);
                }
            }
        }

        private void strongConnect(@NotNull final Node node) {
            // The index counter is shared across the whole run, so discovery numbers are unique
            // among all nodes of the map.
            node.lowlink = node.index = index++;
            stack.push(node);
            node.onStack = true;
            for (AcBlock n : node.links.keySet()) {
                Node linkNode = nodeMap.get(n.getHandle());
                // Did we find a linked node?
                if (linkNode != null) {
                    if (linkNode.index < 0) {
                        // Recurse
                        strongConnect(linkNode);
                        if (linkNode.lowlink < node.lowlink) {
                            node.lowlink = linkNode.lowlink;
                        }
                    } else if (linkNode.onStack) {
                        if (linkNode.index < node.lowlink) {
                            node.lowlink = linkNode.index;
                        }
                    }
                }
            }
            // A node whose lowlink equals its own index is the root of a component, and the stack
            // is popped down to it.
            if (node.index == node.lowlink) {
                List<Node> scc = new ArrayList<Node>(stack.size()); // at most
                Node n;
                do {
                    n = stack.pop();
                    n.onStack = false;
                    scc.add(n);
                } while (n != node);
                stronglyConnectedNodes.add(scc);
            }
        }

        static List<List<Node>> run(@NotNull final  Map<AcHandle, Node> nodeMap) {
            Tarjan t = new Tarjan(nodeMap);
            return t.stronglyConnectedNodes;
        }
    }

    /**
     * A node used by Tarjan's algorithm to find out strongly connected components
     */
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
