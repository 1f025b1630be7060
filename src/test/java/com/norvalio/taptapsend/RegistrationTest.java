/*
 * Robolectric tests of the sign-up path: the launcher's location screen, the account type choice,
 * the ID photo, and the final confirmation that creates the account on the backend stub and opens
 * home. Values saved at each step are read back from the preferences HostSetup opens, and moves
 * between screens are checked with next. Refusals are checked as a toast or a field error with no
 * started activity. The location and account type screens are also expected to play their guide
 * audio on opening.
 */
package com.norvalio.taptapsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalio.taptapsend.activities.AccountTypeActivity;
import com.norvalio.taptapsend.activities.ConfirmationActivity;
import com.norvalio.taptapsend.activities.LocationActivity;
import com.norvalio.taptapsend.activities.MainActivity;
import com.norvalio.taptapsend.activities.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends HostSetup {

    /**
     * Reads each screen's private mediaPlayer field by name, so the screens must keep that field.
     * HostSetup registers the media info the shadow player needs for any source.
     */
    private static void assertGuidePlays(Activity activity, int audio) {
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(audio, shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void launcherOpensLocationWithItsGuide() throws Exception {
        // launch goes through the manifest's launcher intent, so this also fixes LocationActivity
        // as the entry screen.
        Activity launcher = launch();
        assertEquals(LocationActivity.class, launcher.getClass());
        assertGuidePlays(launcher, R.raw.country);
    }

    @Test
    public void pickedCountryAndNumberAreSaved() throws Exception {
        LocationActivity location = (LocationActivity) launch();
        location.findViewById(R.id.countryPicker).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recylerView);
        // Rows load asynchronously; the sheet lists three, each labelled with a name followed by
        // its currency in brackets.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("মালয়েশিয়া(MYR)", ((TextView) list.getChildAt(1).findViewById(R.id.textView)).getText().toString());

        list.getChildAt(1).performClick();
        assertFalse(sheet.isShowing());
        // Picking a row closes the sheet and shows the name without the bracketed currency. The
        // flag image arrives later through an asynchronous image load.
        assertEquals("মালয়েশিয়া", ((TextView) location.findViewById(R.id.countryName)).getText().toString());
        ImageView flag = location.findViewById(R.id.flag);
        waitFor(() -> flag.getDrawable() != null);

        ((EditText) location.findViewById(R.id.edNumber)).setText("01799999999");
        location.findViewById(R.id.confirmButton).performClick();
        // Confirm writes the number and the country name to preferences before opening the account
        // type screen.
        assertEquals("01799999999", preferences.getString("number", ""));
        assertEquals("মালয়েশিয়া", preferences.getString("country", ""));
        next(location, AccountTypeActivity.class);
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        LocationActivity location = (LocationActivity) launch();
        location.findViewById(R.id.confirmButton).performClick();
        // An empty number gets an error on the field itself, not a toast.
        assertEquals("লিখুন!", ((EditText) location.findViewById(R.id.edNumber)).getError().toString());
        assertNull(shadowOf(location).getNextStartedActivity());
    }

    @Test
    public void accountTypeIsChosenOneAtATime() {
        AccountTypeActivity accountType = open(AccountTypeActivity.class, new Intent());
        assertGuidePlays(accountType, R.raw.account_type);
        CheckBox personal = accountType.findViewById(R.id.personalCheck);
        CheckBox agent = accountType.findViewById(R.id.agentCheck);

        // The two choices act as one group: picking agent unchecks personal, and the checked
        // choice's text turns to the main app color while the other goes back to black.
        accountType.findViewById(R.id.personalButton).performClick();
        assertTrue(personal.isChecked());
        assertEquals(app.getColor(R.color.mainAppColor), personal.getCurrentTextColor());
        accountType.findViewById(R.id.agentButton).performClick();
        assertFalse(personal.isChecked());
        assertTrue(agent.isChecked());
        assertEquals(app.getColor(R.color.black), personal.getCurrentTextColor());
        assertEquals(app.getColor(R.color.mainAppColor), agent.getCurrentTextColor());

        accountType.findViewById(R.id.confirmButton).performClick();
        // The stored type is the lowercase key of the choice, the value later found in the stub's
        // account as veriType.
        assertEquals("agent", preferences.getString("type", ""));
        next(accountType, PhotoActivity.class);
    }

    @Test
    public void noAccountTypeIsRefused() {
        AccountTypeActivity accountType = open(AccountTypeActivity.class, new Intent());
        accountType.findViewById(R.id.confirmButton).performClick();
        assertEquals("সিলেক্ট করুন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accountType).getNextStartedActivity());
    }

    @Test
    public void idPhotoIsKeptAsBase64() {
        PhotoActivity photo = open(PhotoActivity.class, new Intent());
        // Before any capture no photo is stored, so confirm only shows a toast.
        photo.findViewById(R.id.confirmButton).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(photo).getNextStartedActivity());

        photo.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // receiveResult answers the captured camera intent with a small bitmap under "data", the
        // extra onActivityResult reads; the screen must show it and store non-empty Base64.
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertNotNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());
        assertFalse(preferences.getString("base64", "").isEmpty());

        photo.findViewById(R.id.confirmButton).performClick();
        next(photo, ConfirmationActivity.class);
    }

    @Test
    public void registrationStoresTheAccount() throws Exception {
        // Preferences are seeded with what the earlier screens store, so this screen runs alone.
        // radioButton is the terms choice, and without it the confirm tap stops at a toast, as the
        // next test shows.
        preferences.edit().putString("number", "01799999999").putString("country", "মালয়েশিয়া")
                .putString("type", "personal").putString("base64", "aWQ=").commit();
        ConfirmationActivity confirmation = open(ConfirmationActivity.class, new Intent());
        ((RadioButton) confirmation.findViewById(R.id.radioButton)).setChecked(true);
        confirmation.findViewById(R.id.confirmButton).performClick();

        // The account request is asynchronous, and home is started only after the stub replies.
        waitFor(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        next(confirmation, MainActivity.class);
        // The stub's record shows the new account starting at balance "0", with the stored type as
        // veriType and the Base64 photo as imgFront.
        assertEquals("0", backend.accounts.get("01799999999").get("balance"));
        assertEquals("মালয়েশিয়া", backend.accounts.get("01799999999").get("country"));
        assertEquals("personal", backend.accounts.get("01799999999").get("veriType"));
        assertEquals("aWQ=", backend.accounts.get("01799999999").get("imgFront"));
    }

    @Test
    public void registrationNeedsTermsAndTheBackend() throws Exception {
        ConfirmationActivity confirmation = open(ConfirmationActivity.class, new Intent());
        // Without the terms button checked, the tap is refused with a toast.
        confirmation.findViewById(R.id.confirmButton).performClick();
        assertEquals("শর্ত রাজি আছেন?", ShadowToast.getTextOfLatestToast());

        ((RadioButton) confirmation.findViewById(R.id.radioButton)).setChecked(true);
        // With terms agreed but no preferences stored, the stub's own error message comes back as
        // the toast.
        confirmation.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> "Mobile number is required".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(confirmation).getNextStartedActivity());

        // With the stub stopped, the failed connection gets the screen's own failure toast;
        // neither failure moves on.
        backend.stop();
        confirmation.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> "আপনার একাউন্ট হয় নি। আবার চেষ্টা করুন".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(confirmation).getNextStartedActivity());
    }

    @Test
    public void introVideoPlaysUntilClosed() {
        open(ConfirmationActivity.class, new Intent());
        // Opening the confirmation screen shows an intro video dialog at once, its VideoView set
        // to the raw intro_video resource and started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        VideoView video = dialog.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.intro_video));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        dialog.findViewById(R.id.close).performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertFalse(dialog.isShowing());
    }
}
