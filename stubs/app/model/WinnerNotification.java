// Stand-in for the bidding kit's auction winner; nothing reads its members.
package app.model;

public class WinnerNotification {
}
