package unnamed;

/**
 * A link in a chain of sites.
 */
class ChainLink {

    ChainLink next;
    final Vector3 site;
    final double weight;

    /**
     * Constructs a new chain link.
     *
     * @param weight the weight of this link
     * @param site   the site of this link
     */
    public ChainLink(double weight, Vector3 site) {
        this.weight = weight;
        this.site = site;
    }

    /**
     * Inserts the given chain link after <code>this</code> link.
     *
     * @param link the link to insert
     */
    public void linkAfter(ChainLink link) {
        // The new link must take over the old successor before this link points to it, or the rest
        // of the chain is lost.
        link.next = next;
        next = link;
    }

    /**
     * Converts the chain to an array of sites.
     *
     * @return the array of sites
     */
    public Vector3[] toSiteArray() {
        // There are two passes. The first counts the links to size the array, and the second
        // copies the sites in chain order, starting at this link.
        int nr = 0;
        for (ChainLink link = this; link != null; link = link.next) {
            nr++;
        }

        Vector3[] sites = new Vector3[nr];
        int i = 0;
        for (ChainLink link = this; link != null; link = link.next) {
            sites[i++] = link.site;
        }
        return sites;
    }
}
