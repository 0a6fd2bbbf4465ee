/*
 * Caches images fetched over HTTP as JPEG files in the app's external pictures directory and
 * records each file's path in the ImageLocs shared preferences. loadImageBitmap derives a cache
 * key from the URL and tries the cached file through readImageFromAppFiles. On a miss it calls
 * downloadBitmap, which sends the saved profile token as Authorization, writes the image with
 * writeImageToAppFiles and records the path with putBitmap. calculateInSampleSize is a separate
 * helper for scaling decoded images.
 */
package com.it.kattamitta.customer.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    private final static String LOG_TAG = ImageUtils.class.getSimpleName();

    /**
     * Writes to <external pictures>/<dirName>/<imageName>.jpg at JPEG quality 50 and returns that
     * path, or null when external storage isn't mounted. The path is set before writing, so it is
     * returned even if compressing or writing threw.
     */
    public static String writeImageToAppFiles(Context context, String dirName, String imageName, Bitmap bitmap){
        String imagePath = null;
        if(isExternalStorageWritable()){

            File imageDir = getAlbumStorageDir(context, dirName);
            Log.e(LOG_TAG, imageDir.getPath());
            FileOutputStream fos = null;
            try {
                //create a file to write bitmap data
                imagePath = imageDir.getPath()+"/"+imageName+".jpg";
                File f = new File(imagePath);
                Log.e(LOG_TAG, f.getPath());
                //write the bytes in file
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);

                //clean up
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            Log.e(LOG_TAG, "external storage not found");
        }
        return imagePath;
    }

    /**
     * Returns null when the file is missing or anything throws. If BitmapFactory can't decode the
     * file, it returns null, the getByteCount call then throws, and the catch returns null.
     */
    public static Bitmap readImageFromAppFiles(Context context, String imagePath){
        Bitmap bitmap = null;
        Log.e(LOG_TAG, imagePath);
        try {
            File f = new File(imagePath);
            if(f.exists() == false){
                Log.e(LOG_TAG, "no file");
            }
            else {
                bitmap = BitmapFactory.decodeFile(imagePath);
                Log.e(LOG_TAG, "Found"+bitmap.getByteCount());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private static File getAlbumStorageDir(Context context, String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so this log appears on
        // every call after the first and does not by itself mean failure.
        if (!file.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static Bitmap loadImageBitmap(String urlStr, Context context) {

        // The last two URL segments select the cache entry. For .../products/apple.png, dirName is
        // products, imageName is apple.png, the preference key is products_apple.png and the file
        // is products/apple.png.jpg. The URL needs at least one '/', otherwise the index for
        // dirName is -1 and this throws.
        String[] urlTokens = urlStr.split("/");
        int noOfTokens = urlTokens.length;
        String imageName = urlTokens[noOfTokens-1];
        String dirName = urlTokens[noOfTokens-2];

        SharedPreferences settings = context.getSharedPreferences(
                NDConstants.PREFS_IMGLOCS, Context.MODE_PRIVATE);

        String imageLoc = settings.getString(dirName+"_"+imageName, "");
        Bitmap bitmap = readImageFromAppFiles(context, imageLoc);

        // A null or zero-byte bitmap counts as a cache miss and triggers a download.
        if(bitmap == null || bitmap.getByteCount() < 1){
            bitmap = downloadBitmap(context, urlStr, dirName, imageName);
        }

        return bitmap;
    }

    /**
     * Any failure, such as a malformed URL, an HTTP error status that makes getInputStream throw,
     * or a body that can't be decoded, gives null, and nothing is cached.
     */
    private static Bitmap downloadBitmap(Context context, String urlStr, String dirName, String imageName) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            Log.e(LOG_TAG, urlStr);
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url
                    .openConnection();
            // The Authorization header carries profile_handshake_token from the session
            // preferences (PREFS_NAME), not from ImageLocs.
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(NDConstants.PREFS_NAME, Context.MODE_PRIVATE);
            conn.setRequestProperty("Authorization", settings.getString("profile_handshake_token", ""));

            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);

            // Only a decoded, non-empty image is written, and its path is stored under the same
            // dirName_imageName key that loadImageBitmap looks up.
            if(bitmap != null && bitmap.getByteCount() > 0) {
                String imagePath = writeImageToAppFiles(context, dirName, imageName, bitmap);
                Log.e(LOG_TAG, "****************  "+imagePath);
                putBitmap(context, dirName+"_"+imageName, imagePath);
            }
        }  catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        } finally {
            // Also closes the response stream.
            if (conn != null) conn.disconnect();
        }

        return bitmap;
    }

    /**
     * Takes the smaller of the two side ratios: a 4000x3000 image requested at 800x100 gives
     * round(4000/800) = 5, not round(3000/100) = 30. Returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = Math.min(Math.round((float)height / (float)reqHeight),
                    Math.round((float)width / (float)reqWidth));
        }

        return inSampleSize;
    }

    /**
     * Maps a cache key to a file path. apply updates the in-memory preferences at once and writes
     * to disk later.
     */
    private static void putBitmap(Context context, String imageName, String imagePath){
        SharedPreferences settings = context.getSharedPreferences(NDConstants.PREFS_IMGLOCS,Context.MODE_PRIVATE);
        settings.edit().putString(imageName,imagePath).apply();
    }

    /**
     * Same lookup as loadImageBitmap, but without the download fallback.
     */
    private static Bitmap getBitmap(Context context, String imageName){
        SharedPreferences settings = context.getSharedPreferences(NDConstants.PREFS_IMGLOCS,Context.MODE_PRIVATE);

        String imageLoc = settings.getString(imageName,"");
        return readImageFromAppFiles(context, imageLoc);
    }
}
