/*
 * Runs the account screens under Robolectric against the local HTTP backend, typing into fields
 * and clicking views as a user would, then checking the SessionBean preferences, dialogs, toasts
 * and the activities the app starts. A flow moves on by building each next screen from the intent
 * the previous one started, which started() pulls from the shadow application's queue of started
 * activities. Server calls finish on other threads, so each check that depends on one goes through
 * waitUntil, which keeps running the main looper. One-time codes are read from the system
 * properties the backend sets when it sends them, and an incoming SMS is imitated by broadcasting
 * a hand-built PDU.
 */
package com.it.kattamitta.customer;

import static com.it.kattamitta.customer.TestSupport.session;
import static com.it.kattamitta.customer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.ForgotPasswordActivity;
import com.it.kattamitta.customer.activities.ForgotPassword_VerifyOTP_Activity;
import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.activities.RegisterActivity;
import com.it.kattamitta.customer.activities.RegisterActivity2;
import com.it.kattamitta.customer.activities.ResetPasswordActivity;
import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.common.IncomingSms;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.gcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Sign-in, registration with its SMS code, and the forgotten-password flow, each from the screen the user starts on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Backend.start returns at once when a server already runs, and its store lives in static
     * fields, so accounts made by one test stay for the next; each test that registers therefore
     * uses a mobile number of its own.
     */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void signInRefusesBadInputThenSignsInAndBackTwiceExits() {
        // This first sign-in screen serves only the back-press check: the first press shows the
        // exit toast and keeps the screen, the second finishes it.
        SigninActivity exit = Robolectric.buildActivity(SigninActivity.class).setup().get();
        exit.onBackPressed();
        assertEquals(exit.getString(R.string.signin_toast_press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isFinishing());
        exit.onBackPressed();
        assertTrue(exit.isFinishing());

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();

        click(signin, R.id.btn_signin);
        assertNotNull(((TextInputLayout) signin.findViewById(R.id.input_layout_userid)).getError());
        assertNotNull(((TextInputLayout) signin.findViewById(R.id.input_layout_password)).getError());
        // The seed mobile with a wrong password makes the backend answer with status 1 and
        // "Invalid user ID or password", which the app must show in its dialog while the session
        // stays signed out.
        type(signin, R.id.input_userid, TestSupport.SEED_MOBILE);
        type(signin, R.id.input_password, "wrong1");
        click(signin, R.id.btn_signin);
        waitUntil("refusal shown", () -> dialogText().contains("Invalid user ID or password"));
        assertFalse(signin.isFinishing());
        assertFalse(session().getBoolean("hasLoggedIn", false));

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Signing in by email works because the backend's findUser tries the value as a mobile
        // number first and then as an email address.
        type(signin, R.id.input_userid, "asha@example.com");
        type(signin, R.id.input_password, TestSupport.SEED_PASSWORD);
        click(signin, R.id.btn_signin);
        Intent main = started(MainActivity.class);
        assertTrue(signin.isFinishing());
        // These entries are copied from the profile and token in the login answer; "101" is the
        // seed customer's profileID.
        assertEquals("101", session().getString("genId", ""));
        assertEquals("Asha", session().getString("name", ""));
        assertEquals("ASHA101", session().getString("referralCode", ""));
        assertTrue(session().getString("profileAddress", "").contains("Somajiguda"));
        assertFalse(session().getString("profile_handshake_token", "").isEmpty());
        assertTrue(session().getBoolean("isAccountVerified", false));
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());

        // With the session signed in, a new sign-in screen finishes during setup and forwards to
        // MainActivity.
        SigninActivity again = Robolectric.buildActivity(SigninActivity.class).setup().get();
        assertTrue(again.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void registerWithResentCodeFromSmsThenSignedInOnMain() {
        String mobile = "9500000001";
        click(Robolectric.buildActivity(SigninActivity.class).setup().get(), R.id.link_register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get();
        fillRegistration(register, mobile);
        // The controller is kept so the later SMS-triggered start can be delivered to this same
        // screen as a new intent.
        ActivityController<RegisterActivity2> controller = Robolectric.buildActivity(RegisterActivity2.class, started(RegisterActivity2.class)).setup();
        RegisterActivity2 verify = controller.get();

        // Resending overwrites both this property and the backend's stored code for the same
        // account and type, so this first code stops being valid.
        String first = otp(mobile);
        click(verify, R.id.resendOtp);
        waitUntil("code resent", () -> !first.equals(otp(mobile)));
        type(verify, R.id.editTxtOtp, first);
        click(verify, R.id.btn_register);
        // The replaced code must put an error on the code field and leave the session signed out.
        waitUntil("old code refused", () -> ((TextInputLayout) verify.findViewById(R.id.input_layout_otp)).getError() != null);
        assertFalse(session().getBoolean("hasLoggedIn", false));

        // A message from the app's sender with the registration wording and the current code; the
        // app reacts by starting RegisterActivity2 again.
        receiveSms("VM-KATMTA", otp(mobile) + " is your code for your customer account registration");
        // No click follows, so the open screen must verify the code it receives with this new
        // intent.
        controller.newIntent(started(RegisterActivity2.class));
        waitUntil("thanks shown", () -> dialogText().contains(verify.getString(R.string.register2_dialog_success_msg).trim()));
        assertTrue(session().getBoolean("hasLoggedIn", false));
        assertFalse(session().getString("profile_handshake_token", "").isEmpty());
        // After verification the app must start RegistrationIntentService, as the first service
        // start still queued.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(verify.getApplication()).getNextStartedService().getComponent().getClassName());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        started(MainActivity.class);
    }

    @Test
    public void forgotPasswordResetsItAcrossAnOfflineSpellAndTheNewOneSignsIn() {
        String mobile = "9500000002";
        registerVerified(mobile);
        // Clearing the session signs out locally; a signed-in session would make the sign-in
        // screen forward straight to MainActivity.
        session().edit().clear().commit();

        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        click(signin, R.id.link_forgot_password);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class)).setup().get();
        type(forgot, R.id.editTxtMobile, mobile);
        click(forgot, R.id.btn_resetpwd);
        // The code screen is built only after the network is switched off, so its setup sees no
        // connection and sends the user to CheckInternetStatusActivity.
        Intent codeScreen = started(ForgotPassword_VerifyOTP_Activity.class);
        TestSupport.network(false); // the network drops as the code screen opens
        Robolectric.buildActivity(ForgotPassword_VerifyOTP_Activity.class, codeScreen).setup();
        CheckInternetStatusActivity offline = Robolectric.buildActivity(CheckInternetStatusActivity.class,
                started(CheckInternetStatusActivity.class)).setup().get();
        // The network returns before the retry button is pressed, so the retry starts the code
        // screen again, and that start is the one built next.
        TestSupport.network(true);
        click(offline, R.id.button);
        ForgotPassword_VerifyOTP_Activity verify = Robolectric.buildActivity(ForgotPassword_VerifyOTP_Activity.class,
                started(ForgotPassword_VerifyOTP_Activity.class)).setup().get();
        // The property now holds the reset code sent by lostPassword, which replaced the
        // registration code for this mobile.
        type(verify, R.id.editTxtOtp, otp(mobile));
        click(verify, R.id.btn_verifyResetPwd);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.etResetNewPassword, "fresh2");
        type(reset, R.id.etResetReenterPassword, "fresh2");
        click(reset, R.id.buttonDone);
        waitUntil("changed", () -> dialogText().equals(reset.getString(R.string.resetpwd_changed)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        SigninActivity again = Robolectric.buildActivity(SigninActivity.class, started(SigninActivity.class)).setup().get();
        // The new password must be accepted; the backend's reset also dropped every session token
        // of this account.
        type(again, R.id.input_userid, mobile);
        type(again, R.id.input_password, "fresh2");
        click(again, R.id.btn_signin);
        started(MainActivity.class);
        assertTrue(session().getBoolean("hasLoggedIn", false));
    }

    @Test
    public void eachAccountRequestThatFailsWhileOnlineSaysSo() {
        // All four screens are set up before the server is made unreachable.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        RegisterActivity2 verify = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // HOST_URL now points at a port nothing listens on while the connectivity check still
        // reports online, so each call fails on connecting instead of taking the offline path.
        TestSupport.serverReachable(false);
        try {
            fillRegistration(register, "9500000005");
            waitUntil("registration failed", () -> dialogText().equals(register.getString(R.string.dialog_wrong_msg)));
            type(verify, R.id.editTxtOtp, "123456");
            click(verify, R.id.btn_register);
            waitUntil("verification failed", () -> dialogText().equals(verify.getString(R.string.register2_dialog_operation_failed)));
            type(forgot, R.id.editTxtMobile, TestSupport.SEED_MOBILE);
            click(forgot, R.id.btn_resetpwd);
            waitUntil("no code sent", () -> dialogText().equals(forgot.getString(R.string.forgotpwd_dialog_msg_connect_server)));
            type(reset, R.id.etResetNewPassword, "fresh3");
            type(reset, R.id.etResetReenterPassword, "fresh3");
            click(reset, R.id.buttonDone);
            // The expected message is two string resources joined with no separator.
            waitUntil("reset failed", () -> dialogText().equals(reset.getString(R.string.dialog_failed_process_req) + reset.getString(R.string.dialog_try_again)));
        } finally {
            // HOST_URL lives in the shared AssetsPropertyReader instance, so it is restored even
            // when an assertion fails; later tests would otherwise hit the dead port.
            TestSupport.serverReachable(true);
        }
    }

    @Test
    public void unverifiedAccountSignsInToTheCodeScreen() {
        String mobile = "9500000004";
        fillRegistration(Robolectric.buildActivity(RegisterActivity.class).setup().get(), mobile);
        // Consumes the RegisterActivity2 start from registration, so the one found after sign-in
        // is the start that sign-in caused.
        started(RegisterActivity2.class);
        session().edit().clear().commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.input_userid, mobile);
        type(signin, R.id.input_password, "first1");
        // For an account not yet verified the backend sends a new type-1 code on login, and the
        // app must open the code screen.
        click(signin, R.id.btn_signin);
        RegisterActivity2 verify = Robolectric.buildActivity(RegisterActivity2.class, started(RegisterActivity2.class)).setup().get();
        // The default true makes this pass only when the app stored hasLoggedIn as false itself.
        assertFalse(session().getBoolean("hasLoggedIn", true));
        type(verify, R.id.editTxtOtp, otp(mobile));
        click(verify, R.id.btn_register);
        waitUntil("verified", () -> session().getBoolean("hasLoggedIn", false));
    }

    /**
     * Only messages from the app's sender may start a screen, and the wording decides which one.
     */
    @Test
    public void smsOpensOnlyForTheAppSenderAndByItsPurpose() {
        NDUtils.enableBroadcastReceiver(TestSupport.context(), IncomingSms.class);   // as the code screens do
        receiveSms("VM-OTHERS", "123456 is your code for your customer account registration");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A different prefix before the dash must still be accepted, and the reset wording must
        // pick ForgotPassword_VerifyOTP_Activity with the code in its otp extra.
        receiveSms("AD-KATMTA", "654321 is the code to reset your customer account password");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForgotPassword_VerifyOTP_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("654321", open.getStringExtra("otp"));
    }

    /** Registers a customer of this test's own and verifies the typed code; the session is then signed in. */
    static void registerVerified(String mobile) {
        fillRegistration(Robolectric.buildActivity(RegisterActivity.class).setup().get(), mobile);
        RegisterActivity2 verify = Robolectric.buildActivity(RegisterActivity2.class, started(RegisterActivity2.class)).setup().get();
        type(verify, R.id.editTxtOtp, otp(mobile));
        click(verify, R.id.btn_register);
        waitUntil("verified", () -> session().getBoolean("hasLoggedIn", false));
    }

    private static void fillRegistration(RegisterActivity register, String mobile) {
        type(register, R.id.input_mobile, mobile);
        type(register, R.id.input_password, "first1");
        type(register, R.id.input_email, "t" + mobile + "@example.com");
        type(register, R.id.input_name, "Tester " + mobile.substring(8));
        click(register, R.id.btn_next);
    }

    /** Delivers SMS_RECEIVED with a GSM SMS-DELIVER PDU: alphanumeric sender, 7-bit text. */
    private static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] from = septets(sender);
        pdu.write(0x00);                                  // no SMSC
        pdu.write(0x04);                                  // SMS-DELIVER
        // Counts the semi-octets the packed sender fills: "VM-KATMTA" has 9 characters, 63 bits,
        // so (63 + 3) / 4 = 16, matching the 8 bytes septets returns.
        pdu.write((sender.length() * 7 + 3) / 4);         // address length in semi-octets
        pdu.write(0xD0);                                  // alphanumeric
        pdu.write(from, 0, from.length);
        pdu.write(0x00);                                  // PID
        pdu.write(0x00);                                  // 7-bit default alphabet
        // These seven bytes fill the timestamp field that SMS-DELIVER carries at this position.
        pdu.write(new byte[]{0x52, 0x30, 0x51, 0x21, 0x43, 0x00, 0x22}, 0, 7);
        // With 7-bit coding the length counts septets, not bytes: a 60-character body gives 60
        // here but packs into (420 + 7) / 8 = 53 bytes.
        pdu.write(body.length());
        byte[] text = septets(body);
        pdu.write(text, 0, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        TestSupport.context().sendBroadcast(sms);
        // Idling the main looper runs the receiver before this returns, so callers can check
        // started activities at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Packs each character's low 7 bits, least significant bit first; the ASCII value equals the
     * GSM default-alphabet septet for the letters, digits, spaces and hyphens these tests send.
     */
    private static byte[] septets(String s) {
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, v = s.charAt(i) & 0x7f;
            out[bit / 8] |= (byte) (v << (bit % 8));
            // A septet at bit offset 2 to 7 spills into the next byte: for i = 2, bit 14 is offset
            // 6, so the cast keeps 2 low bits in byte 1 and v >> 2 puts the other 5 in byte 2.
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (v >> (8 - bit % 8));
        }
        return out;
    }

    /**
     * The last code the backend sent to this mobile, whatever its purpose; null if none was sent.
     */
    static String otp(String mobile) {
        return System.getProperty("backend.otp." + mobile);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Gives "" when there is no dialog or the latest one is closed, so polling conditions keep
     * waiting instead of matching a closed dialog or failing on null.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialogMessage);
        return msg == null ? "" : msg.getText().toString();
    }

    /** Waits for the app to start the given screen, skipping other starts, and returns its intent. */
    static Intent started(Class<? extends Activity> screen) {
        // Each getNextStartedActivity call removes the intent it returns, so starts of other
        // screens are consumed while the loop stops at the first match and leaves later starts
        // queued; the one-element array carries the match out of the lambda.
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " started", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
