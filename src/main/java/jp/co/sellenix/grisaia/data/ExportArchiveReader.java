package jp.co.sellenix.grisaia.data;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.advsys.backup.ZipExtractTask;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.GrisaiaActivity;

/**
 * Examines one archive entry per call and records the outcome in restricted, importAllowed and the
 * inherited error flag.
 */
public class ExportArchiveReader extends ZipExtractTask {
    public boolean restricted = false;
    public boolean importAllowed = false;
    
    public ExportArchiveReader(final Context context) {
        super(context, "", false);
    }

    @Override
    public void onExtractStart() {
        // Both flags are reset on every extraction so a previous run's result never carries over.
        restricted = false;
        importAllowed = false;

        // Stops at the first product whose purchase state equals one of the two listed values;
        // with no match, restricted stays false.
        for (final String id:GrisaiaActivity.productIds) {
            int marketId = EngineCore.activity.billing.getResponseCode(id);
            // この購入状態ならフラグ付きのエクスポートも読み込める
            if (marketId == 285217352 || marketId == 285217896) {
                restricted = true;
                break;
            }
        }
    }
    
    @Override
    protected boolean checkHeader(final ZipInputStream zis, final ZipEntry entry) {
        boolean entryAccepted = false;

        // Only the entry named exactly like this app's package is examined; every other entry is
        // rejected.
        if (zis != null && entry != null && entry.getName().compareTo(context.getPackageName()) == 0) {
            DataInputStream dis = new DataInputStream(zis);
            int versionCode;
            boolean exportFlag;
            
            try {
                // The header is a 4-byte big-endian int followed by a 1-byte boolean. A short or
                // unreadable header sets error and rejects the entry.
                versionCode = dis.readInt();
                exportFlag = dis.readBoolean();
                LogUtil.error("Export:" + EngineCore.versionCode + " " + exportFlag);
            } catch (Exception e) {
                e.getStackTrace();
                error = true;
                return entryAccepted;
            }

            if (EngineCore.debugMode) {
                Log.i("ZipArchiveReader", "Ext Info VersionCode: " + versionCode);
            }

            // A set export flag with restricted false only records importAllowed and leaves the
            // entry rejected. Every other combination accepts it and clears error.
            if (exportFlag && !restricted) {
                importAllowed = true;
            } else {
                error = false;
                entryAccepted = true;
            }
        }

        return entryAccepted;
    }

    @Override
    public boolean shouldOverwrite() {
        return importAllowed;
    }

    @Override
    public String getExtractPath(){
        // The text says the save data cannot be imported because purchase information could not be
        // confirmed.
        String str = "課金情報が確認できなかったためこのセーブデータはインポートできません。";
        return str;
    }
}
