// Stand-in for Google Play services' client API: an answer carried by a PendingResult.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
