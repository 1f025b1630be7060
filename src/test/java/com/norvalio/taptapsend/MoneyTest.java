/*
 * Robolectric tests of the money flows against the backend stub: adding money through an operator,
 * promo codes, withdrawing from the account balance, and the shared receipt screen. Each test
 * first writes a signed-in number and name to the preferences the app reads. It then reaches the
 * screen from home or opens it directly. waitFor lets network replies arrive before the test
 * asserts on the stub's recorded requests, accounts and notifications.
 */
package com.norvalio.taptapsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalio.taptapsend.activities.MainActivity;
import com.norvalio.taptapsend.addmoney.MobileBankAddMoney;
import com.norvalio.taptapsend.addmoney.MobileBankingActivity;
import com.norvalio.taptapsend.addmoney.SuccessAddMoney;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends HostSetup {
    /**
     * Balances in the stub are looked up under this number, and the withdraw tests expect it to
     * start at 5000.
     */
    static final String ACCOUNT = "01712345678";

    @Before
    public void signIn() {
        preferences.edit().putString("number", ACCOUNT).putString("name", "রহিম উদ্দিন").commit();
    }

    /**
     * Opens home and taps the given card, then checks the class of the screen that tap started and
     * opens it.
     */
    private <T extends Activity> T fromHome(int button, Class<T> type) {
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(button).performClick();
        return next(home, type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Goes in through the first operator card and waits until the country field shows the default
     * entry, which the screen fills later than onCreate; asserting sooner would read an empty
     * field.
     */
    private MobileBankAddMoney addMoney() throws Exception {
        MobileBankAddMoney addMoney = fromHome(R.id.bkashButton, MobileBankAddMoney.class);
        waitFor(() -> text(addMoney, R.id.countryText).equals("সৌদি আরব(SAR)"));
        return addMoney;
    }

    @Test
    public void addMoneyIsRequestedAndReceiptShown() throws Exception {
        MobileBankAddMoney addMoney = addMoney();
        ImageView icon = addMoney.findViewById(R.id.iconImage);
        assertEquals(R.drawable.bkash, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String agent = app.getString(R.string.bkash_number);
        assertEquals(agent, text(addMoney, R.id.numberText));
        // The copy button puts the shown agent number on the clipboard as the first clip item.
        addMoney.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(agent, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        addMoney.findViewById(R.id.countryButton).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recylerView);
        // The country list fills asynchronously; three rows are expected, and the second is the
        // MYR entry.
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        assertEquals("মালয়েশিয়া(MYR)", text(addMoney, R.id.countryText));
        ((EditText) addMoney.findViewById(R.id.edInsertAmount)).setText("100");
        // For 100 typed, the receive amount is 2580.0 (25.8 per unit), and the commission 51.6
        // equals 2% of 2580.0.
        assertEquals("2580.0", text(addMoney, R.id.edReceiveAmount));
        assertEquals("51.6", text(addMoney, R.id.edCommission));

        ((EditText) addMoney.findViewById(R.id.edNumber)).setText("01998765432");
        addMoney.findViewById(R.id.confirmButton).performClick();
        // One notification marks the request as finished. The stored request holds the receive
        // amount, not the 100 typed, with the commission under "intensive".
        waitFor(() -> backend.notifications.size() == 1);
        assertEquals("2580.0", backend.addMoneyRequests.get(0).get("amount"));
        assertEquals("51.6", backend.addMoneyRequests.get(0).get("intensive"));
        assertEquals("bkash", backend.addMoneyRequests.get(0).get("payType"));
        assertEquals("01998765432", backend.addMoneyRequests.get(0).get("senNum"));
        assertEquals("pending", backend.addMoneyRequests.get(0).get("status"));

        // The receipt intent carries the picked country, the operator key and the same trxId the
        // stub stored.
        SuccessAddMoney receipt = next(addMoney, SuccessAddMoney.class);
        assertEquals("মালয়েশিয়া(MYR)", text(receipt, R.id.countryText));
        assertEquals("bkash", text(receipt, R.id.oparatorText));
        assertEquals(backend.addMoneyRequests.get(0).get("trxId"), text(receipt, R.id.trxIdText));
    }

    @Test
    public void promoCodeAddsToTheCommission() throws Exception {
        MobileBankAddMoney addMoney = addMoney();
        EditText promo = addMoney.findViewById(R.id.edPromoText);
        ((EditText) addMoney.findViewById(R.id.edInsertAmount)).setText("100");
        // With the default SAR entry, 100 gives 3150.0 and a commission of 63.0, again 2%.
        assertEquals("3150.0", text(addMoney, R.id.edReceiveAmount));
        assertEquals("63.0", text(addMoney, R.id.edCommission));

        promo.setText("WRONG");
        addMoney.findViewById(R.id.promoUseButton).performClick();
        assertEquals("63.0", text(addMoney, R.id.edCommission));
        // The code typed is only the first space-separated word of the promo resource. Once it is
        // accepted the commission becomes 220.5, which is 7% of 3150.0 where 63.0 was 2%, so the
        // promo adds five points.
        promo.setText(app.getString(R.string.promo).split(" ")[0]);
        addMoney.findViewById(R.id.promoUseButton).performClick();
        assertEquals("220.5", text(addMoney, R.id.edCommission));

        // No sender number is typed here, yet the request is still expected to reach the stub with
        // the raised commission.
        addMoney.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> backend.addMoneyRequests.size() == 1);
        assertEquals("220.5", backend.addMoneyRequests.get(0).get("intensive"));
    }

    @Test
    public void withdrawTakesTheBalanceAndShowsTheReceipt() throws Exception {
        MobileBankingActivity withdraw = fromHome(R.id.withdrawButton, MobileBankingActivity.class);
        // The balance label fills after the screen opens; operator, payment type and amount are
        // picked only once it shows the stub's 5000.
        waitFor(() -> text(withdraw, R.id.extraBalance).contains("5000"));
        withdraw.findViewById(R.id.nagadButton).performClick();
        withdraw.findViewById(R.id.typeCashout).performClick();
        withdraw.findViewById(R.id.oneThousand).performClick();
        assertEquals("1000", text(withdraw, R.id.edAmount));
        ((EditText) withdraw.findViewById(R.id.edMobNum)).setText("01812345678");
        withdraw.findViewById(R.id.confirmButton).performClick();

        // Two separate asynchronous results are awaited: the receipt being started and the stub
        // recording a notification.
        waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null && backend.notifications.size() == 1);
        // 5000 minus the 1000 preset leaves 4000. The stored withdrawal uses the operator's
        // capitalised display name and the payment-type button's own label.
        assertEquals("4000", backend.accounts.get(ACCOUNT).get("balance"));
        assertEquals("Nagad", backend.withdrawals.get(0).get("oparator"));
        assertEquals(text(withdraw, R.id.typeCashout), backend.withdrawals.get(0).get("paymentType"));
        assertEquals("01812345678", backend.withdrawals.get(0).get("recNum"));
        // For a withdrawal, the receipt's country field shows the operator name.
        SuccessAddMoney receipt = next(withdraw, SuccessAddMoney.class);
        assertEquals("Nagad", text(receipt, R.id.countryText));
        assertEquals("1000", text(receipt, R.id.amountText));
        assertEquals(backend.withdrawals.get(0).get("trxId"), text(receipt, R.id.trxIdText));
    }

    @Test
    public void withdrawRefusesABadNumberAndALowBalance() throws Exception {
        MobileBankingActivity withdraw = fromHome(R.id.withdrawButton, MobileBankingActivity.class);
        withdraw.findViewById(R.id.bkashButton).performClick();
        withdraw.findViewById(R.id.typeSendMoney).performClick();
        withdraw.findViewById(R.id.twentyFiveThosand).performClick();
        ((EditText) withdraw.findViewById(R.id.edMobNum)).setText("0181234");
        // A seven-digit recipient number is rejected with a toast, and no withdrawal is stored.
        withdraw.findViewById(R.id.confirmButton).performClick();
        assertEquals("মোবাইল নম্বর সঠিক নয়", ShadowToast.getTextOfLatestToast());

        ((EditText) withdraw.findViewById(R.id.edMobNum)).setText("01812345678");
        // With a valid number, the request is refused for balance instead. The stub keeps 5000 and
        // stores no withdrawal, nothing is started, and confirm is clickable again for another
        // try.
        withdraw.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> "Insufficient Balance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5000", backend.accounts.get(ACCOUNT).get("balance"));
        assertTrue(backend.withdrawals.isEmpty());
        assertNull(shadowOf(withdraw).getNextStartedActivity());
        assertTrue(withdraw.findViewById(R.id.confirmButton).isClickable());
    }

    @Test
    public void addMoneyWithoutAPromoOrTheBackendShowsNoSuccess() throws Exception {
        // The screen is opened directly with an empty promo and intensive "2". The promo tap that
        // follows is checked for nothing beyond the screen carrying on.
        Intent noPromo = new Intent().putExtra("oprator", "rocket").putExtra("promo", "").putExtra("intensive", "2");
        MobileBankAddMoney addMoney = open(MobileBankAddMoney.class, noPromo);
        waitFor(() -> text(addMoney, R.id.countryText).equals("সৌদি আরব(SAR)"));
        ((EditText) addMoney.findViewById(R.id.edPromoText)).setText("BONUS5");
        addMoney.findViewById(R.id.promoUseButton).performClick();

        // Stopping the stub makes the request fail; the screen must show an error toast, start
        // nothing and leave confirm clickable.
        backend.stop();
        ((EditText) addMoney.findViewById(R.id.edInsertAmount)).setText("100");
        addMoney.findViewById(R.id.confirmButton).performClick();
        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing until a toast exists.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        assertNull(shadowOf(addMoney).getNextStartedActivity());
        assertTrue(addMoney.findViewById(R.id.confirmButton).isClickable());
    }

    @Test
    public void receiptShowsWhatOpenedIt() {
        // TYPE is static and is still "withmb" for the second receipt, so that receipt shows the
        // extras only because its intent has a trxId.
        SuccessAddMoney.TYPE = "withmb";
        SuccessAddMoney.countryTexts = "Rocket";
        SuccessAddMoney.amountTexts = "500";
        SuccessAddMoney.mobNumTexts = "01812345678";
        SuccessAddMoney.trxIds = "WITHDRAW1";
        SuccessAddMoney.dates = "2026-12-18";
        SuccessAddMoney withdrawal = open(SuccessAddMoney.class, new Intent());
        assertEquals("Rocket", text(withdrawal, R.id.countryText));
        assertEquals("WITHDRAW1", text(withdrawal, R.id.trxIdText));

        Intent addMoney = new Intent().putExtra("country", "সৌদি আরব(SAR)").putExtra("amount", "3150.0 63.0")
                .putExtra("number", ACCOUNT).putExtra("oparator", "nagad").putExtra("oparNum", "01998765432")
                .putExtra("trxId", "ADDMONEY1").putExtra("date", "2026-12-18");
        SuccessAddMoney receipt = open(SuccessAddMoney.class, addMoney);
        assertEquals("সৌদি আরব(SAR)", text(receipt, R.id.countryText));
        assertEquals("3150.0 63.0", text(receipt, R.id.amountText));
        assertEquals("ADDMONEY1", text(receipt, R.id.trxIdText));
        assertEquals("01998765432", text(receipt, R.id.oparNumText));
    }
}
