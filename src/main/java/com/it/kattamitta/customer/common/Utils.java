/*
 * Static helpers: one copies a byte stream, and two turn server date text into display text,
 * returning an empty string when the date cannot be parsed.
 */
package com.it.kattamitta.customer.common;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;

            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Each pass writes only the bytes actually read, so a 2500-byte stream goes out as
                // 1024, 1024 and 452 bytes before read returns -1; neither stream is closed here.
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String convertDate(String incoming) {
        // Only the first ten characters are parsed, so the input must start with a yyyy-MM-dd
        // date; any time after it is ignored.
        incoming = incoming.substring(0, 10);
        Log.d("Utils", incoming);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date result;
        String resultString = "";
        try {
            result = dateFormat.parse(incoming);
            // Date.toString begins "EEE MMM dd HH:mm", and the time is always 00:00 because only a
            // date was parsed.
            resultString = result.toString().substring(0, 16);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    public static String convertToDetailedDateIST(String date) {
        Date convertedDate;
        String finalDate = "";
        try {
            // The server writes a 24-hour time, so "HH" reads it: "12:30:00" is half past noon.
            // Both formats use the device time zone, so no zone shift happens; a parse failure
            // returns "".
            SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            convertedDate = serverFormat.parse(date);
            // Output uses a 12-hour clock with an AM/PM marker, so a parsed 12:30:00 prints as
            // "12:30 PM".
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd, MMM yyyy hh:mm aa", Locale.US);
            finalDate = displayFormat.format(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }


}
