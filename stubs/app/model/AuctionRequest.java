// Stand-in for the bidding kit's auction request; nothing reads its members.
package app.model;

public class AuctionRequest {
}
