package com.it.kattamitta.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.common.utils.AssetsPropertyReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in, the session file, and waiting for the app's background calls. */
final class TestSupport {

    static final String SEED_MOBILE = "9876543210";
    static final String SEED_PASSWORD = "secret1";

    private TestSupport() {
    }

    static void startBackend() {
        backend.Backend.start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences session() {
        return context().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
    }

    /** Signs the seed customer in through the sign-in screen, as a user does; the session file then holds her token. */
    static void signIn() {
        startBackend();
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.input_userid)).setText(SEED_MOBILE);
        ((EditText) signin.findViewById(R.id.input_password)).setText(SEED_PASSWORD);
        signin.findViewById(R.id.btn_signin).performClick();
        waitUntil("signed in", () -> session().getBoolean("hasLoggedIn", false));
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads and post back to it. */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Wi-Fi and mobile both up or both down, as NDUtils.checkNetworkAvailability reads them. */
    static void network(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
    }

    /** Points the app's HOST_URL at a port where nothing listens, or back at the stand-in: the network stays up while calls fail. */
    static void serverReachable(boolean reachable) {
        try {
            Field field = AssetsPropertyReader.class.getDeclaredField("properties");
            field.setAccessible(true);
            Properties properties = (Properties) field.get(AssetsPropertyReader.getInstance(context()));
            properties.setProperty("HOST_URL", reachable ? "http://localhost:" + backend.Backend.PORT : "http://localhost:1");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
