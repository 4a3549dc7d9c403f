package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.branelin.sdk.rating.RatingActivity;
import com.lorritia.zdice.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @After
    public void reset() {
        RatingActivity.isEnableRating = false;
        RatingActivity.ratingPkg = null;
    }

    @Test
    public void rateOpensTheStorePageOfTheGivenPackage() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        RatingActivity.isEnableRating = true;
        RatingActivity.ratingPkg = "com.example.other";
        assertTrue(RatingActivity.open(game));
        Intent started = shadowOf(game).getNextStartedActivity();
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, started).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", store.getDataString());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void disabledRatingStartsNothing() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertFalse(RatingActivity.open(game));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
