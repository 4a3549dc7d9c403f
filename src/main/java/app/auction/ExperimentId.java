/*
 * Names an experiment; the name keys AuctionRunner's handler map.
 */
package app.auction;

public interface ExperimentId {

    public String getName();
}
