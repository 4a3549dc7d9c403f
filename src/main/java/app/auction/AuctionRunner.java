/*
 * Runs an ad auction through the handler registered for whichever experiment the provider reports
 * when the call is made. The Builder keeps one handler builder per experiment name and passes it
 * each bidding signals value given for that name; build() turns each one into a handler with
 * forExperiment(name). startAuction runs the auction locally and startRemoteAuction runs it
 * against a base URL; both go through runAuction, which allows only one start per instance.
 * notifyDisplayWinner later finds the handler the same way.
 */
package app.auction;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.bidding.AuctionHandler;
import app.bidding.AuctionListener;
import app.util.Logger;
import app.model.AuctionRequest;
import app.model.WinnerNotification;
import app.signals.BiddingSignals;

import java.util.HashMap;
import java.util.Map;

/**
 * API to run auction for a given configured experiment.
 */
public class AuctionRunner {
    private static final String TAG = "ABAuction";

    /**
     * Queried again on every call, so startAuction and notifyDisplayWinner reach different
     * handlers if the reported experiment changes in between.
     */
    private final ExperimentProvider experimentProvider;
    /**
     * Keyed by ExperimentId.getName() and filled once by the Builder.
     */
    private final Map<String, AuctionHandler> experimentAuctions;
    /**
     * Set at the end of the first completed runAuction, even when no handler matched, so a later
     * start always throws.
     */
    private boolean started = false;

    private AuctionRunner(ExperimentProvider experimentProvider, Map<String, AuctionHandler> experimentAuctions) {
        this.experimentAuctions = experimentAuctions;
        this.experimentProvider = experimentProvider;
    }

    public void startAuction(AuctionRequest request, AuctionListener listener) {
        // A null URL is what tells runAuction to run the auction locally.
        runAuction(null,request,listener);
    }

    public void startRemoteAuction(String remoteBaseUrl, AuctionRequest request,
                                               AuctionListener listener) {
        // A null or empty URL is rejected here because null would silently select a local run;
        // started stays false, so the instance can still be used.
        if (TextUtils.isEmpty(remoteBaseUrl)) {
            RuntimeException exception = new IllegalArgumentException("For running auction remotely, you have to supply the base URL of your bidding server that runs the auction");
            Logger.e(TAG, "Failed remote ABAuction.", exception);
            throw exception;
        }
        runAuction(remoteBaseUrl,request, listener);

    }

    /**
     * Starts an auction; may only be called once per instance.
     * @param remoteBaseUrl base URL of the bidding server, or null to run the auction locally.
     * @param request is the AuctionRequest to run.
     * @param listener is the listener handed to the experiment's auction handler.
     */
    private void runAuction(@Nullable String remoteBaseUrl, AuctionRequest request,
                            AuctionListener listener) {
        // Checked before the lookup, so a repeated call fails without touching any handler.
        if (started) {
            RuntimeException exception = new IllegalStateException("You should not call startABAuction more than once on a given " +
                    "instance. Create a new instance of ABAuction and run startABAuction.");
            Logger.e(TAG, "Failed AbAuction: ", exception);
            throw exception;
        }
        // An experiment name with no registered handler yields null.
        AuctionHandler auctionHandler = this.experimentAuctions.get(experimentProvider.getExperiment().getName());
        if (auctionHandler != null){
            if (remoteBaseUrl == null) {
                auctionHandler.startAuction(request, listener);
            } else {
                auctionHandler.startRemoteAuction(remoteBaseUrl, request, listener);
            }
        }
        else{
            // The unknown experiment is only logged; this class never calls the listener here.
            Logger.e(TAG, "Called startABAuction for unknown experiment " + experimentProvider.getExperiment());
        }

        // Not reached if the handler throws, in which case started stays false.
        started = true;
    }

    /**
     * Once an Ad has been displayed to the client, the client should notify this method so that
     * the handler of the current experiment is told about the display.
     */
    public void notifyDisplayWinner(WinnerNotification winnerNotification) {
        AuctionHandler auctionHandler = this.experimentAuctions.get(experimentProvider.getExperiment().getName());
        if (auctionHandler != null){
            auctionHandler.notifyDisplayWinner(winnerNotification);
        } else{
            Logger.e(TAG, "Called notifyDisplayWinner for unknown experiment "+ experimentProvider.getExperiment());
        }
    }

    /**
     * Builder for AuctionRunner, collecting one auction handler per experiment.
     * */
    public static class Builder {

        private ExperimentProvider experimentProvider;
        /**
         * Adding the same name again reuses its builder, which then receives one more signals
         * value.
         */
        private Map<String, AuctionHandler.AuctionHandlerBuilder> experimentAuctions = new HashMap<>();

        public Builder(ExperimentProvider experimentProvider) {
            this.experimentProvider = experimentProvider;
        }

        /**
         * A null biddingSignals is passed on as is.
         */
        public AuctionRunner.Builder addExperiment(ExperimentId experimentId, @Nullable BiddingSignals biddingSignals) {
            ensureExperiment(experimentId);
            experimentAuctions.get(experimentId.getName()).addBiddingSignals(biddingSignals);
            return this;
        }

        /**
         * Creates the handler builder on first sight of a name; the returned Builder is not used
         * by addExperiment.
         */
        private AuctionRunner.Builder ensureExperiment(ExperimentId experimentId) {
            AuctionHandler.AuctionHandlerBuilder experimentBuilder = experimentAuctions.get(experimentId.getName());
            if (experimentBuilder == null) {
                experimentBuilder = new AuctionHandler.AuctionHandlerBuilder();
                experimentAuctions.put(experimentId.getName(), experimentBuilder);
            }
            return this;
        }

        public AuctionRunner build() {
            Map<String, AuctionHandler> experimentHandlers = new HashMap<>();
            for (String experimentId : experimentAuctions.keySet()) {
                // The map key, a name, is what forExperiment receives; a second build() call makes
                // fresh handlers from the same builders.
                experimentHandlers.put(experimentId, experimentAuctions.get(experimentId)
                        .forExperiment(experimentId).build());
            }
            return new AuctionRunner(experimentProvider, experimentHandlers);
        }

    }
}
