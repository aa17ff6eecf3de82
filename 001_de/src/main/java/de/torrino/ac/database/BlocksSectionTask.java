/*
 * Runnable that activates the BLOCKS section's table when run; BlocksSection.addHooks registers
 * it.
 */
package de.torrino.ac.database;

class BlocksSectionTask implements Runnable {
    final BlocksSection section;

    BlocksSectionTask(BlocksSection section) {
        this.section = section;
    }

    @Override
    public void run() {
        section.blocks.activate();
    }
}
