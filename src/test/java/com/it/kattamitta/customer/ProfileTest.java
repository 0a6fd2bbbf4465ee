/*
 * Robolectric tests that drive MainActivity's navigation drawer into the my profile, contact us
 * and share and earn screens and check both what they show and what the local backend at API
 * stores. Each test first signs in or registers a customer with a new mobile through the two
 * registration screens, then calls open(), which builds a fresh MainActivity into main. Every
 * helper that reads main.get() relies on that call having come first in the same test. Edit
 * screens are built from the intents the profile screen starts, and server-side results are read
 * back by logging in over HTTP. Asynchronous answers are awaited through TestSupport.waitUntil
 * polling a condition.
 */
package com.it.kattamitta.customer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.activities.RegisterActivity;
import com.it.kattamitta.customer.activities.RegisterActivity2;
import com.it.kattamitta.customer.fragments.NewAddressActivity;
import com.it.kattamitta.customer.fragments.ProfileUserFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

/** My profile and its edits, contact us, share and earn, each opened from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Base URL of the local backend; serverProfile and the picture check append paths such as
     * "login" and "images/profile/" plus genId to it.
     */
    private static final String API = "http://localhost:18080/api/";
    /**
     * Static because JUnit 4 makes a new instance for each test method, so the counter keeps
     * rising across tests in the run. Each registration gets its own number: the first gives
     * 9400000000, the next 9400000001.
     */
    private static int registered;
    /**
     * Controller of the MainActivity built by the latest open() call; it stays null until open()
     * runs, so pickPicture, edit, leave, shareGrid and sharedIntent all require open() first.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void myProfileShowsTheAccountAndThePicture() {
        TestSupport.signIn();
        View v = open(R.id.nav_my_profile).getView();
        assertEquals("Asha", text(v, R.id.edtUser));
        assertEquals("asha@example.com", text(v, R.id.edtEmail));
        assertEquals("Flat 4B, Lake View Apartments, Somajiguda, Hyderabad 500082", text(v, R.id.edtAddress));
        assertEquals(96, picture(v).getWidth());   // the stand-in's images/profile/101
    }

    @Test
    public void editNameSavesAndProfileShowsIt() throws Exception {
        // A customer with a mobile unique to this run, whose starting name is Tester as
        // registerOwnCustomer types it, so the name edit starts from a known value.
        String mobile = registerOwnCustomer();
        View v = open(R.id.nav_my_profile).getView();
        ProfileUserFragment edit = edit(v, R.id.imageViewbtnUser, ProfileUserFragment.class);
        assertEquals("Tester", text(edit.getWindow().getDecorView(), R.id.etUser));
        type(edit, R.id.etUser, "Ravi Kumar");
        edit.findViewById(R.id.buttonDone).performClick();
        // The edit screen finishing is taken as the sign that the save has been answered.
        TestSupport.waitUntil("name saved", edit::isFinishing);
        // Pausing and resuming MainActivity runs its resume path, after which the profile view is
        // expected to show the saved name.
        main.pause().resume();
        assertEquals("Ravi Kumar", text(v, R.id.edtUser));
        assertEquals("Ravi Kumar", serverProfile(mobile).getString("name"));
    }

    @Test
    public void editEmailRefusesAnAddressInUseThenSaves() throws Exception {
        String mobile = registerOwnCustomer();
        View v = open(R.id.nav_my_profile).getView();
        ProfileUserFragment edit = edit(v, R.id.imageviewbtnEmail, ProfileUserFragment.class);
        View done = edit.findViewById(R.id.buttonDone);
        type(edit, R.id.etUser, "asha@example.com");
        done.performClick();
        // Done being enabled again is what marks the server's refusal as answered, since the
        // refusal message can only be checked after that.
        TestSupport.waitUntil("refused", done::isEnabled);
        assertEquals(edit.getString(R.string.profile_email_alreday_use), error(edit, R.id.input_layout_profileText));
        type(edit, R.id.etUser, "n" + mobile + "@example.com");
        done.performClick();
        TestSupport.waitUntil("email saved", edit::isFinishing);
        main.pause().resume();
        assertEquals("n" + mobile + "@example.com", text(v, R.id.edtEmail));
        assertEquals("n" + mobile + "@example.com", serverProfile(mobile).getString("email"));
    }

    @Test
    public void editAddressRefusesShortOnesThenSaves() throws Exception {
        String mobile = registerOwnCustomer();
        View v = open(R.id.nav_my_profile).getView();
        NewAddressActivity edit = edit(v, R.id.imageViewbtnAddress, NewAddressActivity.class);
        type(edit, R.id.etAddress, "Hill Road");
        edit.findViewById(R.id.buttonDone).performClick();
        // Checked straight after the click, with no wait, so the short address must be refused
        // before any server call.
        assertEquals(edit.getString(R.string.address_not_changed), error(edit, R.id.input_layout_profileAddress));
        assertFalse(edit.isFinishing());
        type(edit, R.id.etAddress, "12 Hill Road, Banjara Hills");
        edit.findViewById(R.id.buttonDone).performClick();
        TestSupport.waitUntil("address saved", edit::isFinishing);
        main.pause().resume();
        assertEquals("12 Hill Road, Banjara Hills", text(v, R.id.edtAddress));
        assertEquals("12 Hill Road, Banjara Hills", serverProfile(mobile).getString("profileAddress"));
    }

    @Test
    public void changePictureShowsKeepsAndUploadsIt() throws Exception {
        registerOwnCustomer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a phone
        // genId is read from the session that registration filled; it keys both the kept picture
        // path in ImageLocs and the server's image URL.
        String genId = TestSupport.session().getString("genId", "");
        View v = open(R.id.nav_my_profile).getView();
        pickPicture(v);
        // The upload counts as done only once the latest toast is the uploaded message.
        TestSupport.waitUntil("uploaded", () -> TestSupport.context().getString(R.string.myprofile_fragment_toast_uploaded)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The picked picture is 300 pixels wide, so 150 here means the shown picture was scaled to
        // half its width.
        assertEquals(150, picture(v).getWidth());
        // The local copy's path is stored under "profile_" plus genId; decoding that file checks
        // that the kept copy is scaled as well.
        String kept = TestSupport.context().getSharedPreferences("ImageLocs", Context.MODE_PRIVATE).getString("profile_" + genId, "");
        try (InputStream in = new FileInputStream(kept)) {
            assertEquals(150, BitmapFactory.decodeStream(in).getWidth());
        }

        // Fetches the uploaded picture from the backend and expects JPEG, although pickPicture
        // hands over a PNG file.
        HttpURLConnection served = (HttpURLConnection) new URL(API + "images/profile/" + genId).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        Bitmap got = BitmapFactory.decodeStream(served.getInputStream());
        assertEquals(150, got.getWidth());
        // The centre pixel of the 150-pixel picture must still be strongly red; the margins of
        // over 200 red and under 60 green allow for JPEG loss.
        assertTrue(Color.red(got.getPixel(75, 75)) > 200 && Color.green(got.getPixel(75, 75)) < 60);
    }

    @Test
    public void contactUsNeedsARequestTypeAndShowsTheServersAnswer() {
        TestSupport.signIn();
        View v = open(R.id.nav_contact_us).getView();
        Spinner spinner = v.findViewById(R.id.spinner);
        assertEquals(5, spinner.getCount());   // prompt row + object_array
        type(v, R.id.EditTextFeedbackBody, "Please add more breakfast kitchens near Somajiguda");
        v.findViewById(R.id.ButtonSendFeedback).performClick();
        // Sending without choosing a request type shows the all-fields dialog rather than calling
        // the server.
        assertEquals(TestSupport.context().getString(R.string.request_form_dialog_all_fields), latestDialogMessage());

        // Position 2 is expected to be Complaint; idling the main looper lets the selection
        // listener run before the check and the send.
        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("Complaint", spinner.getSelectedItem().toString());
        v.findViewById(R.id.ButtonSendFeedback).performClick();
        String submitted = TestSupport.context().getString(R.string.request_form_dialog_submitted);
        // Polls the newest dialog until it holds the submitted text; latestDialogMessage gives ""
        // while the progress dialog is up.
        TestSupport.waitUntil("answered", () -> submitted.equals(latestDialogMessage()));
    }

    @Test
    public void shareAndEarnSendsTheReferralTextToTheChosenApp() throws Exception {
        TestSupport.signIn();
        View v = open(R.id.nav_share_earn).getView();
        assertEquals("ASHA101", text(v, R.id.tvReferralCode));
        Properties props = new Properties();
        props.load(TestSupport.context().getAssets().open("kmprops.properties"));
        // Builds the expected share text from the app's kmprops.properties asset: the referral
        // placeholder is replaced by ASHA101, then a newline and the customer store URL are added.
        String customerText = props.getProperty("SHARE_EARN_TEXT_CUSTOMER").replace("###REFERRAL_CODE###", "ASHA101")
                + "\n" + props.getProperty("CUSTOMER_APP_PLAYSTORE_URL");
        // The text is passed as the message, so a failed check prints the whole built string.
        assertTrue(customerText, customerText.contains("ASHA101"));

        // The customer button opens a sheet whose grid is expected to offer five share targets.
        GridView grid = shareGrid(v, R.id.btnCustomer);
        assertEquals(5, grid.getCount());
        grid.performItemClick(null, 0, 0);   // WhatsApp not installed: nothing opens
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // Four package and activity pairs, matching grid positions 0 to 3. Each one is installed
        // inside the loop just before its item is clicked, so item i finds its app.
        String[][] apps = {{"com.whatsapp", "com.whatsapp.ContactPicker"},
                {"com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal"},
                {"com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"},
                {"com.twitter.android", "com.twitter.composer.ComposerShareActivity"}};
        for (int i = 0; i < apps.length; i++) {
            ComponentName app = new ComponentName(apps[i][0], apps[i][1]);
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
            send.addDataType("text/plain");
            // Registering an ACTION_SEND text/plain filter lets the package manager resolve the
            // share intent to this app.
            shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(app, send);
            // Clicking item i is expected to start a chooser whose inner intent is pinned to
            // apps[i]'s package and carries the customer text.
            grid.performItemClick(null, i, i);
            Intent shared = sharedIntent();
            assertEquals(apps[i][0], shared.getPackage());
            assertEquals(customerText, shared.getStringExtra(Intent.EXTRA_TEXT));
        }
        // The fifth item shares without a target package, leaving the choice of app to the
        // chooser.
        grid.performItemClick(null, 4, 4);
        assertNull(sharedIntent().getPackage());

        // The vendor button shows a second sheet under the same tag, and shareGrid returns the
        // newest one.
        grid = shareGrid(v, R.id.btnVendor);
        grid.performItemClick(null, 4, 4);
        // Vendor text has no referral placeholder replacement; it is just the vendor text, a
        // newline and the vendor store URL.
        assertEquals(props.getProperty("SHARE_EARN_TEXT_VENDOR") + "\n" + props.getProperty("VENDOR_APP_PLAYSTORE_URL"),
                sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Rules the edits rest on: too-short names and malformed emails never reach the server. */
    @Test
    public void editsRefuseBadInputWithoutCallingTheServer() {
        registerOwnCustomer();
        View v = open(R.id.nav_my_profile).getView();
        ProfileUserFragment name = edit(v, R.id.imageViewbtnUser, ProfileUserFragment.class);
        type(name, R.id.etUser, "R");
        name.findViewById(R.id.buttonDone).performClick();
        assertEquals(name.getString(R.string.name_not_changed), error(name, R.id.input_layout_profileText));
        ProfileUserFragment email = edit(v, R.id.imageviewbtnEmail, ProfileUserFragment.class);
        type(email, R.id.etUser, "ravi.example.com");
        email.findViewById(R.id.buttonDone).performClick();
        assertEquals(email.getString(R.string.emial_not_changed), error(email, R.id.input_layout_profileText));
        // Both edit screens are open at once. Done must stay enabled and neither may finish, which
        // shows both refusals happened locally.
        assertTrue(name.findViewById(R.id.buttonDone).isEnabled() && email.findViewById(R.id.buttonDone).isEnabled());
        assertFalse(name.isFinishing() || email.isFinishing());
    }

    /** A refused update shows its dialog and gives Done back, in both edit screens. */
    @Test
    public void refusedUpdateGivesDoneBack() {
        registerOwnCustomer();
        View v = open(R.id.nav_my_profile).getView();
        ProfileUserFragment name = edit(v, R.id.imageViewbtnUser, ProfileUserFragment.class);
        type(name, R.id.etUser, "\t\t");   // the stand-in refuses a blank name
        name.findViewById(R.id.buttonDone).performClick();
        TestSupport.waitUntil("refused", () -> name.findViewById(R.id.buttonDone).isEnabled());
        assertEquals(name.getString(R.string.profile_dialog_updated_fail), latestDialogMessage());
        assertFalse(name.isFinishing());

        // commit() writes synchronously, so the expired handshake token is in place before the
        // address save is sent.
        TestSupport.session().edit().putString("profile_handshake_token", "expired").commit();
        NewAddressActivity address = edit(v, R.id.imageViewbtnAddress, NewAddressActivity.class);
        type(address, R.id.etAddress, "12 Hill Road, Banjara Hills");
        address.findViewById(R.id.buttonDone).performClick();
        TestSupport.waitUntil("refused", () -> address.findViewById(R.id.buttonDone).isEnabled());
        // Only containment is checked, since the dialog may wrap the server's Invalid Session
        // text.
        assertTrue(latestDialogMessage().contains("Invalid Session"));
        assertFalse(address.isFinishing());
    }

    /** With the network up but the server out of reach, a name edit and a picture upload say they failed. */
    @Test
    public void unreachableServerIsReportedByEditAndUpload() throws Exception {
        registerOwnCustomer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View v = open(R.id.nav_my_profile).getView();
        ProfileUserFragment name = edit(v, R.id.imageViewbtnUser, ProfileUserFragment.class);
        // The server is cut off only after the edit screen is built; the finally block restores it
        // so later tests reach the backend.
        TestSupport.serverReachable(false);
        try {
            type(name, R.id.etUser, "Ravi Kumar");
            name.findViewById(R.id.buttonDone).performClick();
            TestSupport.waitUntil("update failed", () -> name.findViewById(R.id.buttonDone).isEnabled());
            assertEquals(name.getString(R.string.profile_dialog_updated_fail), latestDialogMessage());
            pickPicture(v);
            // A failed upload is reported by a toast holding dialog_wrong_msg, not by a dialog.
            TestSupport.waitUntil("upload failed", () -> name.getString(R.string.dialog_wrong_msg).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.serverReachable(true);
        }
    }

    /** An upload from my profile, or a request from contact us, that is answered after the user left does not crash. */
    @Test
    public void answersAfterTheUserLeftAreSafe() throws Exception {
        registerOwnCustomer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View v = open(R.id.nav_my_profile).getView();
        synchronized (backend.Backend.LOCK) {   // the server answers nothing until the screen is gone
            pickPicture(v);
            leave();
        }
        // Once the lock is released the held answer goes out; waiting for queued tasks makes sure
        // it is delivered to the detached fragment while this test still runs.
        waitForEarlierTasks();
        // open() builds a new MainActivity and replaces main, because the previous one was
        // destroyed by leave().
        View form = open(R.id.nav_contact_us).getView();
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        type(form, R.id.EditTextFeedbackBody, "Please add more breakfast kitchens");
        synchronized (backend.Backend.LOCK) {
            form.findViewById(R.id.ButtonSendFeedback).performClick();
            leave();
        }
        waitForEarlierTasks();
    }

    // ---- helpers ----

    /** Taps the picture, picks Gallery and hands a 300x300 red picture back to the picker's request. */
    private void pickPicture(View profile) throws Exception {
        // Tapping the picture shows a choice dialog whose first item is Gallery.
        profile.findViewById(R.id.imageViewbtnProfile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // Gallery
        // getNextStartedActivityForResult consumes the started request, so this same intent can be
        // handed back with the result.
        Intent pick = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Gallery starts a chooser wrapping an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A solid red 300x300 bitmap makes the later size and colour checks easy to trace; PNG is
        // lossless, so the quality value of 100 does not change the pixels.
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(TestSupport.context().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Replying against the original request intent lets Robolectric match the request code;
        // the result data is a file Uri to the PNG in the cache directory.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Closes the main screen, as Back out of the app does, so its fragments are detached. */
    private void leave() {
        // Runs the lifecycle in its usual order, then idles the main looper so work posted during
        // teardown runs before the helper returns.
        main.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** execute() runs tasks one after another, so once this one has answered, every earlier one has too. */
    private static void waitForEarlierTasks() {
        // One-element array because the anonymous task can only capture effectively final locals;
        // onPostExecute sets it once the empty task is answered.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        // Blocks until this trailing task has answered, which by the serial order means every task
        // queued before it has answered too.
        TestSupport.waitUntil("earlier tasks answered", () -> done[0]);
    }

    /** Registers a customer of this class's own through RegisterActivity and RegisterActivity2; returns the mobile. */
    private static String registerOwnCustomer() {
        TestSupport.startBackend();
        // Example: on the third registration in a run, registered is 2, giving 9400000002; the
        // post-increment leaves the counter at 3.
        String mobile = String.valueOf(9400000000L + registered++);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.input_mobile, mobile);
        type(reg, R.id.input_password, "secret9");
        type(reg, R.id.input_email, "t" + mobile + "@example.com");
        type(reg, R.id.input_name, "Tester");
        reg.findViewById(R.id.btn_next).performClick();
        // The register call is answered once RegisterActivity starts its next screen; peek leaves
        // that intent in place for the line below.
        TestSupport.waitUntil("registered", () -> shadowOf(reg).peekNextStartedActivity() != null);
        // RegisterActivity2 is built from the started intent so it receives the extras
        // RegisterActivity put there.
        RegisterActivity2 otp = Robolectric.buildActivity(RegisterActivity2.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        // The OTP is read from the system property backend.otp. followed by the mobile.
        type(otp, R.id.editTxtOtp, System.getProperty("backend.otp." + mobile));
        otp.findViewById(R.id.btn_register).performClick();
        // The session's hasLoggedIn flag turning true marks the OTP as verified and the customer
        // as signed in.
        TestSupport.waitUntil("verified", () -> TestSupport.session().getBoolean("hasLoggedIn", false));
        return mobile;
    }

    /**
     * Selects the drawer item directly through onNavigationItemSelected, idles the looper so the
     * fragment transaction commits, and returns whatever fragment then sits in main_content.
     */
    private Fragment open(int drawerItem) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        main.get().onNavigationItemSelected(nav.getMenu().findItem(drawerItem));
        shadowOf(getMainLooper()).idle();
        // Clearing also means later getNextStartedActivity calls see only the activities the test
        // itself triggers.
        shadowOf(main.get()).clearNextStartedActivities();   // MainActivity's permission request
        return main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Clicks an edit button on the profile, takes the intent MainActivity started, checks it
     * targets the expected class and builds that screen from it so its extras arrive.
     */
    private <T extends Activity> T edit(View profile, int button, Class<T> screen) {
        profile.findViewById(button).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Clicks a share button, idles so the sheet's transaction commits, then finds the sheet by its
     * "dialog" tag.
     */
    private GridView shareGrid(View shareAndEarn, int button) {
        shareAndEarn.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog");
        return sheet.getDialog().findViewById(R.id.gridview);   // the newest sheet under this tag
    }

    /**
     * Consumes the next started activity, which must be a chooser wrapping an ACTION_SEND intent;
     * the wrapped intent is returned.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared;
    }

    /**
     * Posts the login body, since setDoOutput switches HttpURLConnection to POST. The password
     * matches the one registerOwnCustomer types, and the profile object is taken from the reply.
     */
    private static JSONObject serverProfile(String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + "login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("userID", mobile).put("password", "secret9").toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("profile");
        }
    }

    private static void type(Activity a, int id, String value) {
        type(a.getWindow().getDecorView(), id, value);
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int layout) {
        // String.valueOf turns a missing error into the text "null" instead of throwing.
        return String.valueOf(((TextInputLayout) a.findViewById(layout)).getError());
    }

    private static Bitmap picture(View profile) {
        // Assumes the profile image holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imgProfilePic)).getDrawable()).getBitmap();
    }

    private static String latestDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
        // A dialog without a dialogMessage view yields "".
        return message == null ? "" : message.getText().toString();   // "" while the progress dialog shows
    }
}
