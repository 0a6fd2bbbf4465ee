// Stand-in for Google Play services' push service (the receiving side): an android.app.Service whose
// onMessageReceived(from, data) the app overrides. A message is delivered the way the device's push service would:
// by starting the app's listener service with an Intent (see messageIntent) carrying EXTRA_FROM and the data as
// extras; onStartCommand reads them back and calls onMessageReceived on the main thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public static final String EXTRA_FROM = "from";

    /** Called with the sender and the message's data. */
    public void onMessageReceived(String from, Bundle data) {
    }

    /** The Intent that starts listener service {@code service} with a message. */
    public static Intent messageIntent(Context context, Class<? extends GcmListenerService> service,
                                       String from, Bundle data) {
        Intent intent = new Intent(context, service);
        if (data != null) {
            intent.putExtras(data);
        }
        return intent.putExtra(EXTRA_FROM, from);
    }

    /** Hands a message to the app: starts its listener service with messageIntent. */
    public static void deliver(Context context, Class<? extends GcmListenerService> service, String from, Bundle data) {
        context.startService(messageIntent(context, service, from, data));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
