/*
 * Walks MainActivity's voting dialogs against the backend.json served before each test. The flow
 * runs from the event pop-up, through the phone and gender form and the OTP dialog, to the
 * candidate list and the thank-you dialog. The tests check the request lines and vote counts that
 * StandInServer records, and that a stored event id stops the pop-up from coming back. Separate
 * tests cover the pop-up's close button and an SMS Retriever broadcast that fills in the OTP.
 */
package com.drasato.mbctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.drasato.mbctv.helper.PrefManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Voting with an OTP, and the SMS code, on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /**
     * Each test gets a fresh server, so voter ids start again from 1 and no votes carry over.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * One open event with id 7 and two candidates, so the server's event call answers id 7 and the
     * pop-up appears.
     */
    @Before
    public void serveEvent() throws Exception {
        standIn.serve("backend.json", """
                {"sliders": [], "playlists": [], "events": [
                  {"id": 7, "open": true, "photo": "vote.png", "candidates": [
                    {"id": 1, "name": "Asha", "photo": "a.png"}, {"id": 2, "name": "Bikram", "photo": "b.png"}]}]}""");
    }

    /**
     * Each step opens a new dialog, so the latest one is only taken once it shows and holds the
     * expected view. Polling covers dialogs that appear after a network answer.
     */
    private static Dialog dialogWith(int id) throws InterruptedException {
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets posted work and listeners run before the caller inspects the
     * dialog.
     */
    private static Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        MainActivityTest.idle();
        return dialog;
    }

    /**
     * Fills in a valid phone, picks female and submits, then returns the OTP dialog that the
     * addvoter answer opens.
     */
    private static Dialog otpForm(String phone) throws InterruptedException {
        Dialog login = dialogWith(R.id.edit_phone);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((RadioButton) login.findViewById(R.id.female)).setChecked(true);
        click(login, R.id.submit);
        return dialogWith(R.id.edit_otp);
    }

    private static String enterOtp(Dialog otp, String code) {
        EditText field = otp.findViewById(R.id.edit_otp);
        field.setText(code);
        click(otp, R.id.verify_otp);
        // Returns the field's error text, or null when the code was accepted without an error.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void wholeVoteIsCountedOnceAndRemembered() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(dialogWith(R.id.imageView), R.id.imageView);
        Dialog login = dialogWith(R.id.edit_phone);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("not a phone");
        click(login, R.id.submit);
        // A malformed number is refused on the field itself, before any addvoter request is sent.
        assertEquals("Enter valid phone number", ((EditText) login.findViewById(R.id.edit_phone)).getError().toString());

        Dialog otp = otpForm("9876543210");
        // The logged line is "POST url body". The trailing space after addvoter matches only the
        // addvoter path followed by its form body.
        String addVoter = standIn.server.requests().stream().filter(r -> r.contains("/tv/addvoter ")).findFirst().get();
        // https means the call went through the TLS tunnel port.
        assertTrue(addVoter.startsWith("POST https://apps.example/"));
        assertTrue(addVoter.contains("event=7") && addVoter.contains("gender=female") && addVoter.contains("contactno=9876543210"));
        assertEquals("required", enterOtp(otp, ""));
        // The server draws OTPs as 100000 plus a value below 900000, giving 100000 to 999999, so
        // 000000 never matches.
        assertEquals("invalid OTP", enterOtp(otp, "000000"));
        // The first voter the server creates gets id voters.size() + 1, which is 1.
        String first = standIn.server.otpOf(1);
        click(otp, R.id.resend_otp);
        StandIn.await(() -> !standIn.server.otpOf(1).equals(first));
        assertTrue(standIn.server.requests().contains("POST https://apps.example/api_v3/api/tv/sendotp voterid=1"));
        // Once the resend answer arrives, the app must refuse the first code. Polling covers the
        // answer's delay.
        StandIn.await(() -> "invalid OTP".equals(enterOtp(otp, first)));
        // The current code passes, which moves on to the candidate dialog.
        enterOtp(otp, standIn.server.otpOf(1));

        Dialog candidates = dialogWith(R.id.recyclerView);
        RecyclerView list = candidates.findViewById(R.id.recyclerView);
        // Row 1 is Bikram, candidate id 2, which is the id votesOf checks below.
        assertEquals("Bikram", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        list.getChildAt(1).findViewById(R.id.voteCandidate).performClick();
        Dialog success = dialogWith(R.id.textView);
        assertEquals("Thank you for your vote", ((TextView) success.findViewById(R.id.textView)).getText().toString());
        // This idle lets the thank-you dialog close itself, and by then the OTP dialog must be
        // gone too.
        MainActivityTest.idle();
        assertFalse(success.isShowing());
        assertFalse(otp.isShowing());
        assertEquals(1, standIn.server.votesOf("7", "2"));
        // The voted event's id is stored, and that stored id is what suppresses the pop-up below.
        assertEquals("7", new PrefManager(context).getEventId());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second /tv/event request shows the new Home has its event answer; with event 7
        // stored, no dialog may follow.
        StandIn.await(() -> standIn.server.requests().stream().filter(r -> r.endsWith("/tv/event")).count() == 2);
        MainActivityTest.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the stored id brings the pop-up back. The server still marks voter 1 as voted,
        // so addvoter answers with an error, shown as a toast while the form stays open.
        new PrefManager(context).addEventId("");
        Robolectric.buildActivity(MainActivity.class).setup();
        click(dialogWith(R.id.imageView), R.id.imageView);
        Dialog again = dialogWith(R.id.edit_phone);
        ((EditText) again.findViewById(R.id.edit_phone)).setText("9876543210");
        click(again, R.id.submit);
        StandIn.await(() -> "This number has already voted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
    }

    @Test
    public void closeButtonDismissesThePopUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog popUp = click(dialogWith(R.id.imageView), R.id.imageViewClose);
        assertFalse(popUp.isShowing());
    }

    @Test
    public void smsCodeFillsTheOtpField() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(dialogWith(R.id.imageView), R.id.imageView);
        Dialog otp = otpForm("9876543210");
        // A successful SMS Retriever broadcast. The app must pull the six-digit code 482913 out of
        // the message text.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your voting code is 482913. Do not share it.");
        context.sendBroadcast(sms);
        MainActivityTest.idle();
        assertEquals("482913", ((EditText) otp.findViewById(R.id.edit_otp)).getText().toString());
    }
}
