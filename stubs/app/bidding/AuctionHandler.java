// Stand-in for the bidding kit's auction handler: it has no bidders, so every auction ends with no fill.
package app.bidding;

import app.model.AuctionRequest;
import app.model.WinnerNotification;
import app.signals.BiddingSignals;

public class AuctionHandler {

    public void startAuction(AuctionRequest request, AuctionListener listener) {
        listener.onAuctionCompleted(null);
    }

    public void startRemoteAuction(String remoteBaseUrl, AuctionRequest request, AuctionListener listener) {
        listener.onAuctionCompleted(null);
    }

    public void notifyDisplayWinner(WinnerNotification winnerNotification) {
        // No bidder to tell.
    }

    public static class AuctionHandlerBuilder {

        public AuctionHandlerBuilder addBiddingSignals(BiddingSignals biddingSignals) {
            return this;
        }

        public AuctionHandlerBuilder forExperiment(String experiment) {
            return this;
        }

        public AuctionHandler build() {
            return new AuctionHandler();
        }
    }
}
