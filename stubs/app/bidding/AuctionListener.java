// Stand-in for the bidding kit's auction listener: null winner means no fill.
package app.bidding;

import app.model.WinnerNotification;

public interface AuctionListener {
    void onAuctionCompleted(WinnerNotification winner);
}
