/*
 * Pins AuctionRunner's behaviour with one experiment, named A, that the provider always returns.
 * The listener collects every WinnerNotification into winners, so the assertions count deliveries.
 * Runners map the experiment to null through the builder.
 */
package leftovers;

import app.auction.AuctionRunner;
import app.auction.ExperimentId;
import app.auction.ExperimentProvider;
import app.bidding.AuctionListener;
import app.model.AuctionRequest;
import app.model.WinnerNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AuctionRunnerTest {
    private final ExperimentId experiment = new ExperimentId() {
        @Override
        public String getName() {
            return "A";
        }
    };
    private final ExperimentProvider provider = new ExperimentProvider() {
        @Override
        public ExperimentId getExperiment() {
            return experiment;
        }
    };
    private final List<WinnerNotification> winners = new ArrayList<>();
    private final AuctionListener listener = new AuctionListener() {
        @Override
        public void onAuctionCompleted(WinnerNotification winner) {
            winners.add(winner);
        }
    };

    @Test
    public void auctionRunsOnceAndReportsNoFill() {
        // With the provider's experiment registered, a local auction reports exactly one null
        // winner before startAuction returns.
        AuctionRunner runner = new AuctionRunner.Builder(provider).addExperiment(experiment, null).build();
        runner.startAuction(new AuctionRequest(), listener);
        assertEquals(Collections.singletonList(null), winners);
        try {
            // A second start on the same runner throws IllegalStateException and delivers nothing
            // more.
            runner.startAuction(new AuctionRequest(), listener);
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(1, winners.size());
    }

    @Test
    public void remoteAuctionNeedsABaseUrl() {
        AuctionRunner runner = new AuctionRunner.Builder(provider).addExperiment(experiment, null).build();
        try {
            // An empty base URL is rejected with IllegalArgumentException before any delivery.
            runner.startRemoteAuction("", new AuctionRequest(), listener);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        runner.startRemoteAuction("http://localhost/", new AuctionRequest(), listener);
        // A remote auction with a base URL delivers one notification before the call returns.
        assertEquals(1, winners.size());
    }

    @Test
    public void unknownExperimentRunsNoAuction() {
        // Without addExperiment the provider's experiment is unknown to the runner, and nothing is
        // delivered.
        new AuctionRunner.Builder(provider).build().startAuction(new AuctionRequest(), listener);
        assertTrue(winners.isEmpty());
    }
}
