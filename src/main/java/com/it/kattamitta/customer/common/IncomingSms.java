/*
 * Reacts to an SMS broadcast by rebuilding each message part from the "pdus" extra and taking the
 * first space-separated word of the body as a one-time code. When the sender address contains
 * "-KATMTA", it opens either the password-reset or the registration verification screen with that
 * code in the "otp" extra. The code is kept in a field, so a part with an empty body reuses the
 * code from an earlier part handled by the same receiver object.
 */
package com.it.kattamitta.customer.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.it.kattamitta.customer.activities.ForgotPassword_VerifyOTP_Activity;
import com.it.kattamitta.customer.activities.RegisterActivity2;

public class IncomingSms extends BroadcastReceiver {
    private String otp;

    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try {
            if (bundle != null) {
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    String format = bundle.getString("format");
                    // The "format" extra tells createFromPdu how to read the bytes; a long SMS
                    // arrives as several PDUs, and this loop treats each part as its own message.
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj, format);
                    String message = currentMessage.getDisplayMessageBody();


                    // The OTP is the first word of the message
                    if (message != null && !message.isEmpty()) {
                        String[] smsContent = message.split(" ");
                        // For a body of "482913 is your code", the split gives "482913" first.
                        otp = smsContent[0];
                    }

                    try {
                        // The inner catch keeps a null sender or body from ending the loop, so the
                        // next PDU is still examined.
                        if (currentMessage.getDisplayOriginatingAddress().contains("-KATMTA")) {
                            // The password phrase is tested first, so a body holding both phrases
                            // opens the reset screen.
                            if (message.contains(" customer account password")) {

                                Intent otpIntent = new Intent(context, ForgotPassword_VerifyOTP_Activity.class);
                                // NEW_TASK is required because a receiver's context is not an
                                // activity; SINGLE_TOP lets a screen already on top take the code
                                // through onNewIntent.
                                otpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                otpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                otpIntent.putExtra("otp", otp );

                                context.startActivity(otpIntent);

                            }
                            else if (message.contains("customer account registration")) {
                                Intent otpIntent = new Intent(context, RegisterActivity2.class);
                                otpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                otpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                otpIntent.putExtra("otp", otp );
                                context.startActivity(otpIntent);
                            }
                        }

                    }
                    catch (Exception e)
                    {

                    }

                }
            }
        } catch (Exception e) {

        }
    }
}
