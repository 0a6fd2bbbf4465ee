/*
 * An empty DialogFragment subclass that declares no members of its own.
 */
package com.it.kattamitta.customer.dialog;

import android.support.v4.app.DialogFragment;

public class SignIn_Dialog extends DialogFragment {

}
