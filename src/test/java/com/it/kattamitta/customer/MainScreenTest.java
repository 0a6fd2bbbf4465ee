/*
 * Drives MainActivity and the screens it reaches under Robolectric. Each test first signs in or
 * registers through the TestSupport and AccountTest helpers, then acts through drawer entries,
 * typed fields and clicks. openMain builds and sets up MainActivity from an intent. shown reads
 * whatever fragment sits in main_content. drawer fires a menu item and then drains the main
 * looper, so a check with shown sees the committed fragment. Tests that turn the server or network
 * off switch it back on in a finally block, so a failed wait does not carry over into later tests.
 */
package com.it.kattamitta.customer;

import static com.it.kattamitta.customer.AccountTest.click;
import static com.it.kattamitta.customer.AccountTest.dialogText;
import static com.it.kattamitta.customer.AccountTest.started;
import static com.it.kattamitta.customer.AccountTest.type;
import static com.it.kattamitta.customer.TestSupport.session;
import static com.it.kattamitta.customer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmListenerService;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.activities.ReviewCartActivity;
import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.beans.NotificationsBean;
import com.it.kattamitta.customer.common.database.NotificationsRepo;
import com.it.kattamitta.customer.common.utils.NDConstants;
import com.it.kattamitta.customer.fragments.ChangePassword_Fragment;
import com.it.kattamitta.customer.fragments.Feedback_Fragment;
import com.it.kattamitta.customer.fragments.Home_Fragment;
import com.it.kattamitta.customer.fragments.Language_Fragment;
import com.it.kattamitta.customer.fragments.MyOrders_Fragment;
import com.it.kattamitta.customer.fragments.MyProfile_Fragment;
import com.it.kattamitta.customer.fragments.MyWallet_Fragment;
import com.it.kattamitta.customer.fragments.NotificationHub_Fragment;
import com.it.kattamitta.customer.fragments.ProfileUserFragment;
import com.it.kattamitta.customer.fragments.RequestForm_Fragment;
import com.it.kattamitta.customer.fragments.ShareAndEarn_Fragment;
import com.it.kattamitta.customer.gcm.PushListenerService;
import com.it.kattamitta.customer.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The main screen's drawer and the jobs behind it: change password, language, logout, notifications, offline screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void drawerOpensEachScreenInMainContentHomeFirst() {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        assertTrue(shown(main) instanceof Home_Fragment);
        // entries and screens are parallel arrays: the drawer entry at index i must open
        // screens[i]. A new drawer item therefore needs a matching class at the same index in
        // both. Home comes last, so the loop also proves the drawer can get back to Home after
        // nine other screens.
        int[] entries = {R.id.nav_my_orders, R.id.nav_wallet, R.id.nav_feedbacks, R.id.nav_my_profile, R.id.nav_notifications,
                R.id.nav_contact_us, R.id.nav_share_earn, R.id.nav_change_password, R.id.nav_language, R.id.nav_home};
        Class<?>[] screens = {MyOrders_Fragment.class, MyWallet_Fragment.class, Feedback_Fragment.class, MyProfile_Fragment.class,
                NotificationHub_Fragment.class, RequestForm_Fragment.class, ShareAndEarn_Fragment.class,
                ChangePassword_Fragment.class, Language_Fragment.class, Home_Fragment.class};
        // The loop bound comes from entries, so a shorter screens array ends the test with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i++) {
            drawer(main, entries[i]);
            assertEquals(screens[i], shown(main).getClass());
        }
    }

    @Test
    public void backFromADrawerScreenReturnsToTheFirstHome() throws InterruptedException {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        // Kept so the final check can compare by reference. A fresh Home_Fragment would pass an
        // instanceof check but not this one.
        Fragment first = shown(main);
        drawer(main, R.id.nav_contact_us);
        // The back key goes to the fragment's own view and not to the activity, so what is tested
        // is whoever listens on that view rather than Activity.onBackPressed.
        shown(main).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The Home that Back adds is popped at once; its connection and kitchen search answer after it is gone.
        for (int i = 0; i < 150; i++) {
            // 150 rounds of 20 ms give late callbacks about three seconds to arrive and run on the
            // main looper. Only then is it checked that none of them replaced the first Home.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shown(main) == first);
    }

    @Test
    public void changePasswordThroughDrawerThenNewOneSignsIn() {
        TestSupport.startBackend();
        String mobile = "9500000003";
        AccountTest.registerVerified(mobile);
        // Opened straight from an explicit intent, because registerVerified does not hand back a
        // started MainActivity here.
        MainActivity main = openMain(new Intent(TestSupport.context(), MainActivity.class));
        drawer(main, R.id.nav_change_password);
        // wrong9 is not the account's password, so the first attempt must be refused. The retry
        // changes only the current-password field and keeps the two new ones already typed.
        type(main, R.id.etCurrentPwd, "wrong9");
        type(main, R.id.etNewPwd, "second2");
        type(main, R.id.etReEnterPwd, "second2");
        click(main, R.id.buttonChange);
        waitUntil("old password refused", () -> dialogText().equals(main.getString(R.string.err_msg_old_pwd_didnot_match)));
        // The error dialog is closed first so the next typing and click reach the fragment's
        // fields.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The retry only succeeds if first1 is the password registerVerified gave this account.
        type(main, R.id.etCurrentPwd, "first1");
        click(main, R.id.buttonChange);
        waitUntil("back home", () -> shown(main) instanceof Home_Fragment);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.change_pwd_success_toast)));

        // Emptying the saved session makes the following sign-in start with no stored login, so
        // the new password must pass the server.
        session().edit().clear().commit();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.input_userid, mobile);
        type(signin, R.id.input_password, "second2");
        click(signin, R.id.btn_signin);
        // The new password has worked only if MainActivity is started after the sign-in click.
        started(MainActivity.class);
    }

    @Test
    public void changePasswordWithTheServerOutOfReachSaysSo() {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        drawer(main, R.id.nav_change_password);
        type(main, R.id.etCurrentPwd, "wrong9");
        type(main, R.id.etNewPwd, "second2");
        type(main, R.id.etReEnterPwd, "second2");
        TestSupport.serverReachable(false);   // the network stays up
        try {
            click(main, R.id.buttonChange);
            // dialog_wrong_msg is the general failure text, not the wrong-old-password text of the
            // previous test. That difference is what sets an unreachable server apart from a
            // refused password.
            waitUntil("failure shown", () -> dialogText().equals(main.getString(R.string.dialog_wrong_msg)));
        } finally {
            TestSupport.serverReachable(true);
        }
    }

    @Test
    public void teluguSwitchesTheScreensToTelugu() {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        drawer(main, R.id.nav_language);
        click(main, R.id.buttonTelugu);
        // OK closes the confirmation. The check then runs on a newly built MainActivity, which
        // creates its strings after the choice was stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        MainActivity again = openMain(started(MainActivity.class));
        // Both checks compare against literal Telugu text, so they also fail if those resources
        // change.
        assertEquals("హోమ్", String.valueOf(again.getSupportActionBar().getTitle()));
        drawer(again, R.id.nav_language);
        assertEquals("మీ భాషను ఎంచుకోండి", ((TextView) again.findViewById(R.id.choose_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "te")
    public void notSignedInOnATeluguPhoneOpensSignInInTeluguOverAClearedStack() {
        // No sign-in happens first, so MainActivity finds no login and sends the user to
        // SigninActivity.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent toSignin = started(SigninActivity.class);
        // The flags must match exactly, so any extra flag on the redirect also fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, toSignin.getFlags());
        // No language chosen yet: the phone's own stays.
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, toSignin).setup().get();
        assertEquals("సైన్ ఇన్", ((TextView) signin.findViewById(R.id.btn_signin)).getText().toString());
    }

    @Test
    public void logoutGoesBackToSignInWithTheSessionGone() {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        drawer(main, R.id.nav_logout);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, started(SigninActivity.class)).setup().get();
        // SigninActivity stays open, showing it found no login to skip past.
        assertFalse(signin.isFinishing());
        // The whole preference map is compared as text, so logout must leave only this one key,
        // set to false; any other key left behind fails the test.
        assertEquals("{hasLoggedIn=false}", session().getAll().toString());
    }

    @Test
    public void pushTokenReachesServerAndPushIsStoredShownAndOpensTheApp() {
        TestSupport.signIn();
        Context ctx = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver set a flag the test method reads. A
        // plain local boolean cannot be assigned from inside the inner class.
        boolean[] completed = {false};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter(NDConstants.REGISTRATION_COMPLETE));
        // Takes the first queued service start, which must be the registration service started
        // after sign-in.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent calls onHandleIntent on the test thread instead of a worker thread. Its
        // completion arrives as a local broadcast, which the receiver above catches.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        waitUntil("registration complete", () -> completed[0]);
        assertTrue(session().getBoolean(NDConstants.SENT_TOKEN_TO_SERVER, false));

        // title and message are the two keys the push listener turns into the notification and its
        // dialog.
        Bundle data = new Bundle();
        data.putString("title", "Order on its way");
        data.putString("message", "Amma's Kitchen has sent your meal");
        // messageIntent builds the intent form GcmListenerService expects. startCommand(0, 1)
        // delivers it with no flags and start id 1.
        Robolectric.buildService(PushListenerService.class,
                GcmListenerService.messageIntent(ctx, PushListenerService.class, "from", data)).create().startCommand(0, 1);
        // getNotification(0) returns the notification posted under id 0, so the listener must post
        // with that id.
        Notification posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The intent saved in the notification's PendingIntent is what a tap would launch, so
        // building MainActivity from it matches opening the app from the notification.
        MainActivity main = openMain(shadowOf(posted.contentIntent).getSavedIntent());
        assertTrue(shown(main) instanceof NotificationHub_Fragment);
        assertEquals("Amma's Kitchen has sent your meal", dialogText());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notificationListView);
        waitUntil("push listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand because, until layout runs, the RecyclerView
        // has no child views and getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Order on its way", ((TextView) list.getChildAt(0).findViewById(R.id.tvNotificationTitle)).getText().toString());
    }

    /** Stored notifications show once each, newest first, each with its own age; a time that does not parse shows none. */
    @Test
    public void notificationsShowOnceEachWithTheirOwnAge() {
        TestSupport.signIn();
        // Timestamps are written as day/month/two-digit-year with seconds. The second row's dashed
        // time is the one that does not fit this form.
        SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        // An extra minute is taken off past the whole days and hours so the ages land clearly on a
        // unit. Now minus 2 days 1 minute shows as 2 days; now minus 3 hours 1 minute shows as 3
        // hours.
        String old = stamp.format(new Date(now - 2 * 86400000L - 60000)), late = stamp.format(new Date(now - 3 * 3600000L - 60000));
        NotificationsRepo repo = new NotificationsRepo(TestSupport.context());
        // Reset before and after, so rows from other tests do not change the count and these rows
        // do not leak out.
        repo.reset();   // the database helper, and so its rows, outlive each test
        try {
            repo.save(new NotificationsBean(0, old, "20% off today", "Offer"));
            repo.save(new NotificationsBean(0, "2025-03-05 07:30:00", "Delivered", "Order"));
            repo.save(new NotificationsBean(0, late, "On its way", "Order"));
            // Same time as the first offer, with message and title that differ only in letter
            // case. The list holding three rows shows this one counts as a duplicate of it.
            repo.save(new NotificationsBean(0, old, "20% OFF TODAY", "offer"));
            MainActivity main = openMain(started(MainActivity.class));
            drawer(main, R.id.nav_notifications);
            RecyclerView list = (RecyclerView) main.findViewById(R.id.notificationListView);
            waitUntil("listed", () -> list.getAdapter() != null);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            assertEquals(3, list.getAdapter().getItemCount());
            // Ages in the order the rows appear: the three-hour order first, then the row whose
            // time does not parse with an empty age, then the two-day offer.
            String[] ages = {"3" + main.getString(R.string.time_hrs_ago), "", "2" + main.getString(R.string.time_days_ago)};
            for (int i = 0; i < ages.length; i++) {
                assertEquals(ages[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvNotificationTime)).getText().toString());
            }
        } finally {
            repo.reset();
        }
    }

    @Test
    public void offlineScreenToastsUntilOnlineThenReturnsToTheCaller() {
        TestSupport.signIn();
        MainActivity main = openMain(started(MainActivity.class));
        // The network goes off before the drawer is used, so choosing a screen starts the offline
        // screen instead.
        TestSupport.network(false);
        drawer(main, R.id.nav_change_password);
        CheckInternetStatusActivity offline = Robolectric.buildActivity(CheckInternetStatusActivity.class,
                started(CheckInternetStatusActivity.class)).setup().get();
        // The first retry is still offline: it must toast and keep the screen open.
        click(offline, R.id.button);
        assertEquals(offline.getString(R.string.nointernet_toast_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        TestSupport.network(true);
        click(offline, R.id.button);
        // Once online, the retry starts the caller, here MainActivity, and finishes the offline
        // screen.
        started(MainActivity.class);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void offlineRetryResolvesEachKindOfCallerName() {
        // The login flags are written directly, not through signIn, so the started screens see a
        // signed-in, verified user without any server work.
        session().edit().putBoolean("hasLoggedIn", true).putBoolean("isAccountVerified", true).commit();
        String[] callers = {"ReviewCartActivity", "ProfileUserFragment"};
        Class<?>[] screens = {ReviewCartActivity.class, ProfileUserFragment.class};
        for (int i = 0; i < callers.length; i++) {
            // caller holds a simple class name. The started component must be the class that name
            // refers to, whether it names an activity or a fragment.
            Intent intent = new Intent(TestSupport.context(), CheckInternetStatusActivity.class).putExtra("caller", callers[i]);
            click(Robolectric.buildActivity(CheckInternetStatusActivity.class, intent).setup().get(), R.id.button);
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static MainActivity openMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // Returns null when nothing has been placed in main_content yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Picks a drawer entry as a tap on it does. */
    private static void drawer(MainActivity main, int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        // Draining the main looper runs the fragment transaction the menu action posted, so shown
        // sees the new fragment right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
