/*
 * Static helpers and process-wide settings shared across the library. initialize stores the
 * application context and icon id, resets the progress dialog state, and shows a toast listing
 * debug-related warnings. createShortcut depends on that stored context. The other helpers stand
 * alone: MD5 and SHA-256 hex encoders including a device identifier hash, UTF-8 text reading and
 * writing, package version lookups, free-space arithmetic, and logging that prints only when
 * debugEnabled is true.
 */
package jp.co.talrovo.VAMarketLib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class VAMarketUtils {
    /**
     * Gates logError, logDebug and the first line of the startup warning toast.
     */
    public static boolean debugEnabled=false;
    public static String logTag="VAMarketLib (Android)";
    /**
     * The service endpoints are public mutable statics, so callers may repoint them before
     * starting work.
     */
    public static String versionCheckUrl="https://market.example/api/GetVersionUpXMLForAppli.php";
    public static String downloadUrl="http://dl.market.example/api/DownloadGameDataVer2.php";
    public static String fallbackDownloadUrl="http://dl.market.example/api/DownloadGameDataVer2.php";
    /**
     * Equals 1,073,741,824, which still fits in an int (maximum 2,147,483,647); one more doubling
     * would overflow.
     */
    public static int requiredFreeBytes=1024*1024*1024;
    public static String chargeUrl="https://market.example/android/auth/charge/";
    
    /**
     * Set by initialize; createShortcut dereferences it, so initialize has to run first.
     */
    public static Context appContext=null;
    public static int iconResource=0;
    public static VAMarketListener listener=null;
    public static VAMarketCallback callback=null;
    
    /**
     * Reset to null and false by initialize.
     */
    public static ProgressDialog progressDialog=null;
    public static boolean progressVisible=false;
    

    /**
     * Builds an identifier from the secure android_id, the build serial and, on one device model
     * only, the telephony device id, with each null replaced by an empty string. Returns the MD5
     * of that identifier as 32 uppercase hex characters.
     */
    public static String computeDeviceHash(Context context) throws NoSuchAlgorithmException{
        String phoneId = "";
        String deviceId = "";
        String serial = "";

        phoneId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (phoneId == null) {
            phoneId = "";
        }
        serial = android.os.Build.SERIAL;
        if (serial == null) {
            serial = "";
        }
        
        // Only this model adds the telephony device id; on any other model deviceId stays empty.
        if(android.os.Build.DEVICE.equals("SC-02B")){
        	TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        }

        String identifier = phoneId + serial + deviceId;
        String result = "";

        MessageDigest md = MessageDigest.getInstance("MD5");
        if (md != null) {
            md.update(identifier.getBytes(), 0, identifier.length());
            byte[] digest = md.digest();

            for (int i = 0; i < digest.length; i ++) {
                // Masking turns a signed byte such as -1 into 255. Values up to 15 get a leading
                // zero, so 10 becomes 0a, and the later uppercasing turns it into 0A.
                int v = digest[i] & 0xFF;

                if (v <= 15) {
                    result += "0";
                }
                result += Integer.toHexString(v);
            }

            result = result.toUpperCase(Locale.getDefault());
        }else{
            result=identifier;
        }

        return result;
    }

    /**
     * Decodes the stream as UTF-8 and joins its lines with the terminators removed, so "a",
     * newline, "b" becomes "ab". Empty input gives an empty string, and closing the reader also
     * closes the given stream.
     */
    public static String readStream(InputStream in) throws IOException {
        String result = "";
        BufferedReader r = null;

        try {
            r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                result += line;
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        return result;
    }

    public static String sha256HexOfString(String str) throws NoSuchAlgorithmException{
        // Encodes the string with the platform default charset before hashing.
        return sha256HexOfBytes(str.getBytes());
    }

    /**
     * Completes the digest passed in, which also resets it, and returns uppercase hex with two
     * characters per byte.
     */
    public static String digestToHex(MessageDigest md){
        byte[] mdbytes = md.digest();

        //convert the byte to hex format
        StringBuffer sb = new StringBuffer(mdbytes.length * 2);
        for (int i = 0; i < mdbytes.length; ++i) {
            String temp = Integer.toHexString(0xFF & mdbytes[i]);
            if (temp.length()==1) sb.append("0");
            sb.append(temp);
        }

        return sb.toString().toUpperCase();
    }
    
    /**
     * Returns 64 lowercase hex characters, unlike digestToHex and computeDeviceHash, which
     * uppercase their output.
     */
    public static String sha256HexOfBytes(byte[] data) throws NoSuchAlgorithmException{
        String result = "";
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        md.update(data, 0, data.length);

        byte[] digest = md.digest();
        for (int i = 0; i < digest.length; i ++) {
            int v = digest[i] & 0xFF;

            if (v <= 15) {
                result += "0";
            }
            result += Integer.toHexString(v);
        }

        return result;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller cannot tell it slept for
     * less time than asked.
     */
    public static void sleepMillis(long millis){
        try{
            Thread.sleep(millis);
        }catch(InterruptedException e){
            // NOOP
        }
    }

    /**
     * Shows a managed dialog; on a VAMarketActivity this reaches onCreateDialog and
     * onPrepareDialog, which route to its delegate or to its fallbacks.
     */
    public static void showActivityDialog(Activity activity,int dialogId){
        activity.showDialog(dialogId);
    }

    public static void showActivityDialogWithArgs(Activity activity,int dialogId,Bundle bundle){
        activity.showDialog(dialogId,bundle);
    }

    /**
     * Must run before createShortcut; it also resets the shared progress state and may show a
     * warning toast.
     */
    public static void initialize(Context context,int iconResource_){
        appContext=context;
        iconResource=iconResource_;
        progressDialog=null;
        progressVisible=false;
        // Uses the application context for both the toast and the package lookups.
        showDebugWarnings(context.getApplicationContext());
    }

    public static void createShortcut(String
            target,int resourceId,String activityName){
        // The create_shortcut flag makes this a one-time action per install: once it is set, later
        // calls return without broadcasting.
        SharedPreferences prefs=appContext.getSharedPreferences("VAMarketPref",Context.MODE_PRIVATE);
        boolean shortcutCreated=prefs.getBoolean("create_shortcut",false);
        if (!shortcutCreated){
            //ショートカットのインテント
            Intent shortcutIntent =new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(appContext,activityName);
            //ショートカットを作成するためのインテント
            Intent intent=new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,target);
            // Asks the launcher not to add a second icon with the same name.
            intent.putExtra("duplicate",false);
            Intent.ShortcutIconResource icon=
                    Intent.ShortcutIconResource.fromContext(appContext,resourceId);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
            appContext.sendBroadcast(intent);

            //ショートカットを作ったことを記録
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("create_shortcut",true);
            // The flag is recorded right after broadcasting, whether or not a launcher acted on
            // it.
            editor.commit();
        }
    }

    /**
     * Overwrites the file at path with the text as UTF-8; if writing throws, the finally block
     * still closes the file stream.
     */
    public static void writeTextFile(String path,String text) throws IOException{
        OutputStream out=new FileOutputStream(path);
        try{
            OutputStreamWriter osw=new OutputStreamWriter(out,"UTF-8");
            osw.write(text);
            osw.close();
        }finally{
            out.close();
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context){
        int result=0;
        PackageManager pm=context.getPackageManager();
        try{
            PackageInfo info=pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
            result=info.versionCode;
        }catch(NameNotFoundException nnfe){
            //NO OPERATION
        }
        return result;
    }

    public static long getAvailableBytes(String path){
        long result=0;
        StatFs stat=new StatFs(path);
        // Both values are widened to long before multiplying, so large volumes do not overflow:
        // 250,000 blocks of 4,096 bytes give 1,024,000,000.
        long availableBlocks=stat.getAvailableBlocks();
        long bytesPerBlock=stat.getBlockSize();
        result=availableBlocks*bytesPerBlock;
        return result;
    }

    /**
     * Writes at error level only when debugEnabled is true; a null message is logged as (null).
     */
    public static void logError(String tag,String message){
        if (debugEnabled){
            if (message==null) message="(null)";
            Log.e(tag,message);
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context){
        String result="";
        PackageManager pm=context.getPackageManager();
        try{
            PackageInfo info=pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
            result=info.versionName;
        }catch(NameNotFoundException nnfe){
            //NO OPERATION
        }
        return result;
    }

    public static void deleteFile(String path){
        File file=new File(path);
        // The result of delete is ignored, so a missing or undeletable file goes unreported.
        file.delete();
    }

    /**
     * Collects one line per check and shows them all in a single long toast, but only when at
     * least one check applied.
     */
    private static void showDebugWarnings(Context context){
        String message="";
        PackageManager pm = context.getPackageManager();

        // debugEnabledになってたら報告
        if (debugEnabled) message+="- デバッグ中です。\n";

        try {
            // manifest のdebuggableになってたら報告
            if ((pm.getApplicationInfo(context.getPackageName(),0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                message+="- manifest のデバッグフラグが ON になっています。\n";
            }
        } catch (NameNotFoundException e) {
        }

        // 呼び出し元のメソッド名が残っていれば難読化されていない
        final String className = Thread.currentThread().getStackTrace()[2].getMethodName();
        if (className.indexOf("heckpac")!=-1){
            message+="- 難読化されていません。\n";
        }
        try{
            // Adds a line when the named class cannot be loaded.
            Class.forName("b.a.a.a.a");
        }
        catch(ClassNotFoundException e){
            message+="- IOUtils がインポートされていません。";
        }

        // メッセージ出す
        if (!message.equals("")){
            Toast.makeText(context,message,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true for directories as well as files.
     */
    public static boolean fileExists(String path){
        File file=new File(path);
        return file.exists();
    }

    /**
     * Reads the whole file as UTF-8 through readStream, so line breaks are removed; the stream is
     * closed even on failure.
     */
    public static String readTextFile(String path) throws IOException{
        String result="";
        FileInputStream fis=null;
        try{
            File file=new File(path);
            fis=new FileInputStream(file);
            result=readStream(fis);
        }finally{
            if (fis!=null) fis.close();
        }
        return result;
    }

    /**
     * Same gating as logError, but with a fixed tag, and still at error level.
     */
    public static void logDebug(String message){
        if (debugEnabled){
            if (message==null) message="(null)";
            Log.e("[VAMarketLib]",message);
        }
    }
}
