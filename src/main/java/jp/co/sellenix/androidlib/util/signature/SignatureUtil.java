/*
 * Reads the app's own signing certificates through PackageManager and either returns the first one
 * as a string or returns an MD5 of its bit-inverted characters, which isKnownSignature compares
 * against a fixed list. Both lookups return null for a null context, an empty signature array or
 * any exception, and isKnownSignature then answers false.
 */
package jp.co.sellenix.androidlib.util.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.md5.Md5Calculator;

/**
 * APK署名の検証クラス
 */
public class SignatureUtil {


    /**
     * 既知の署名であるかを検証する。
     * @param context コンテキスト
     * @return 検証結果 true:既知 false:未知 or 検証失敗
     */
    public static boolean isKnownSignature(Context context) {
        boolean ret = false;
        String[] knownSignature =
        {
				"140845050730c74482627066ed30f758",
				"abda474f3881e60e83971e8be1169eb7",
				"dc5929ac613bd50ab9252c9f1b08190f"
        };

        // The listed values must be digests produced the same way as getSignatureHash, since the
        // comparison is an exact, case-sensitive equals.
        String signatureHash = getSignatureHash(context);
        
        if (signatureHash != null) {
            // Stops at the first match.
            for (int i = 0; i < knownSignature.length && ret == false; i++) {
                ret |= signatureHash.equals(knownSignature[i]);
            }
        }

        return ret;
    }


    /**
     * 署名を文字列で取得する。
     * @param context	アプリケーションCONTEXT
     * @return	署名（文字列）
     */
    public static String getSignatureString(Context context) {
        String ret = null;

        if (context != null) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = pkgInfo.signatures;
                int signLength = signatures.length;

                if (signLength <= 0) {
                    LogUtil.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
                }
                else {
                    // Only the first signature that yields a non-null string is returned; any
                    // others are ignored.
                    for (int i = 0; i < signLength && ret == null; i++) {
                        ret = signatures[i].toCharsString();
                    }
                }
            } catch (Exception e) {
            }

        }

        return ret;
    }


    /**
     * 署名のMD5値を取得する。
     * @param context	アプリケーションCONTEXT
     * @return	署名のMD5値
     */
    public static String getSignatureHash(Context context) {
        String ret = null;

        if (context != null) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = pkgInfo.signatures;
                int signLength = signatures.length;

                if (signLength <= 0) {
                    LogUtil.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
                }
                else {
                    char[] rampener = null;
                    // Takes the characters of the first signature only.
                    for (int i = 0; i < signLength && rampener == null; i++) {
                        rampener = signatures[i].toChars();
                    }

                    if (rampener != null) {
                        // XOR with 0xFFFF flips all 16 bits of each char, for example 0x0041
                        // becomes 0xFFBE, so the digest differs from a plain hash of the
                        // certificate characters.
                        for (int i = 0; i < rampener.length; i++) {
                            // 全ビット反転
                            rampener[i] ^= 0xFFFF;
                        }

                        // 取得した署名からMD5値を取得する。
                        Md5Calculator cal = new Md5Calculator();
                        // getBytes() encodes the inverted chars with the platform default charset,
                        // so the bytes hashed depend on that charset.
                        String signString = new String(rampener);
                        ret = cal.digestArray(signString.getBytes());
                        signString = null;
                        rampener = null;
                        cal = null;
                        // The local references are cleared and a collection is requested once the
                        // digest has been computed.
                        System.gc();
                    }
                    else {
                        LogUtil.error("SignatureUtil::getSignature() 署名情報を取得できませんでした。");
                    }

                }
            } catch (Exception e) {
            }

        }

        return ret;
    }
}
