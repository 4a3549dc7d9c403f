/*
 * Supplies the current experiment; AuctionRunner asks on every call.
 */
package app.auction;

public interface ExperimentProvider {

    ExperimentId getExperiment();
}
