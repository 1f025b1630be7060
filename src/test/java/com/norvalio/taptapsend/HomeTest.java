/*
 * Robolectric checks of where the home screen's cards lead and of the about screen. Each tap's
 * intent is taken with getNextStartedActivity, which removes it, so every check sees only its own
 * tap. HostSetup's next also asserts the target class and opens that screen.
 */
package com.norvalio.taptapsend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.norvalio.taptapsend.activities.MainActivity;
import com.norvalio.taptapsend.addmoney.MobileBankAddMoney;
import com.norvalio.taptapsend.addmoney.MobileBankingActivity;
import com.norvalio.taptapsend.thirdlayout.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HostSetup {

    @Test
    public void homeOpensEachScreen() {
        MainActivity home = open(MainActivity.class, new Intent());
        // The rows line up by index with buttons below: the operator key first, then the number
        // string the intent must carry.
        String[][] operators = {{"bkash", app.getString(R.string.bkash_number)},
                {"nagad", app.getString(R.string.nagad_number)}, {"rocket", app.getString(R.string.rocket_number)}};
        int[] buttons = {R.id.bkashButton, R.id.nagadButton, R.id.rocketButton};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent addMoney = shadowOf(home).getNextStartedActivity();
            assertEquals(MobileBankAddMoney.class.getName(), addMoney.getComponent().getClassName());
            assertEquals(operators[i][0], addMoney.getStringExtra("oprator"));
            assertEquals(operators[i][1], addMoney.getStringExtra("number"));
            assertEquals(app.getString(R.string.promo), addMoney.getStringExtra("promo"));
            assertEquals(app.getString(R.string.intensive), addMoney.getStringExtra("intensive"));
        }
        // Withdraw and about carry no extras, so only their target classes are checked.
        home.findViewById(R.id.withdrawButton).performClick();
        next(home, MobileBankingActivity.class);
        home.findViewById(R.id.aboutButton).performClick();
        next(home, AboutActivity.class);
    }

    @Test
    public void aboutShowsThePageTappedAndBackReturns() {
        AboutActivity about = open(AboutActivity.class, new Intent());
        about.findViewById(R.id.page3).performClick();
        // The page switch is a fragment transaction run on the main looper, so the looper is idled
        // before the image is read.
        shadowOf(about.getMainLooper()).idle();
        ImageView page = about.findViewById(R.id.imageView);
        assertEquals(R.drawable.page3, shadowOf(page.getDrawable()).getCreatedFromResId());

        // Back is expected to start an AboutActivity again, not only to finish this screen.
        about.getOnBackPressedDispatcher().onBackPressed();
        next(about, AboutActivity.class);
    }
}
