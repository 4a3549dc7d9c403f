// Stand-in for the bidding kit's bidder signals; nothing reads its members.
package app.signals;

public class BiddingSignals {
}
