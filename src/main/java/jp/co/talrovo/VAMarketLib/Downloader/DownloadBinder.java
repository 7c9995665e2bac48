/*
 * Binder handed out by the download service so that bound clients can fetch the service instance
 * through getService.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.os.Binder;

public class DownloadBinder extends Binder {
    final VAMarketDownloadService3 service;

    public DownloadBinder(VAMarketDownloadService3 service){
        super();
        this.service=service;
    }

    public VAMarketDownloadService3 getService(){
        return this.service;
    }

}
