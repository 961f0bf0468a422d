/*
 * Keeps one shared instance that creates each bundled Typeface on first request and returns the
 * same object afterwards, whatever context is passed later. Static helpers force the Arabic locale
 * and log out by clearing a stored flag and restarting at Splash. downloadUrl fetches a URL body
 * as text on the calling thread.
 */
package com.elnotec.lade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.elnotec.lade.ui.activities.Splash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * App-wide helpers: the bundled fonts (each loaded once from assets/fonts), the Arabic locale,
 * log-out and a plain URL download.
 */
public class Utils {

    private static final Utils instance = new Utils();

    /**
     * Each field stays null until its getter first runs, and the context of that first call
     * supplies the assets.
     */
    private Typeface geSSBold, geSSLight, geSSMedium, openSansRegular, robotoRegular;

    public static Utils getInstance() {
        return instance;
    }

    public Typeface geSSBold(Context context) {
        if (geSSBold == null) {
            geSSBold = Typeface.createFromAsset(context.getAssets(), "fonts/ge_ss_two_bold.otf");
        }
        return geSSBold;
    }

    public Typeface geSSLight(Context context) {
        if (geSSLight == null) {
            geSSLight = Typeface.createFromAsset(context.getAssets(), "fonts/ge_ss_two_light.otf");
        }
        return geSSLight;
    }

    public Typeface geSSMedium(Context context) {
        if (geSSMedium == null) {
            // The same file the Pages HTML loads as its font-face.
            geSSMedium = Typeface.createFromAsset(context.getAssets(), "fonts/ge_ss_two_medium.otf");
        }
        return geSSMedium;
    }

    public Typeface openSansRegular(Context context) {
        if (openSansRegular == null) {
            openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_regular.ttf");
        }
        return openSansRegular;
    }

    public Typeface robotoRegular(Context context) {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        }
        return robotoRegular;
    }

    /**
     * Logs the SHA hash of each app signature in Base64, the key hash Facebook asks for.
     */
    public void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1; a new digest for each signature keeps each hash separate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("LADE", "Hash Key: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package name or a missing algorithm, is logged, and
            // the method returns without rethrowing.
            Log.e("LADE", "printHashKey()", e);
        }
    }

    //Force the Arabic locale, as the activities' attachBaseContext does
    public static void changeLocale(Context context) {
        Locale myLocale = new Locale("ar");
        // Setting the JVM default also changes locale-dependent formatting elsewhere in the
        // process wherever no locale is named.
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        // From API 24 the setter is used; below that, the public field is written directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(myLocale);
        } else {
            config.locale = myLocale;
        }
        // Without this call the changed configuration would not reach the resources, and strings
        // would stay in the old language.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Same as MainMenu's log-out: clears the logged-in flag and restarts at Splash on a new task.
     */
    public static void doLogOut(Context context) {
        SharedPreferences pref = context.getSharedPreferences("LADE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("loggedIN", false);
        // commit writes synchronously, so the flag is on disk before the restart begins.
        editor.commit();
        Intent intent = new Intent(context, Splash.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK removes the
        // existing back stack so back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the body of a GET on the given URL, read as UTF-8. Blocks, so call it off the UI
     * thread.
     */
    public String downloadUrl(String link) throws IOException {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 seconds to wait for data and 15 to connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // connect and getInputStream throw IOException on network failure or an error status,
            // and it reaches the caller after the finally block runs.
            conn.connect();
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads chunks of up to 1024 bytes until -1; for example, a 3000-byte body could
            // arrive as 1024, 1024 and 952.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Bytes are decoded only once the whole body is in, so a multibyte character split
            // across chunks still decodes correctly.
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
