/*
 * Runs a background download as a bound service and reports its progress as integer status codes.
 * Clients bind, get this instance through DownloadBinder and call startDownload. That call stores
 * the notification details, puts the service in the foreground with an ongoing notification, and
 * starts a DownloadTask that reports back through the DownloadListener callbacks. While a task
 * exists, the status and progress getters read from it. Each callback stores a final state code
 * and drops the task, after which the getters return that code and zeros. Destroying the service
 * removes the notification.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import jp.co.talrovo.VAMarketLib.NotificationIcons;

public class VAMarketDownloadService3 extends Service implements DownloadListener {

    /**
     * Built around the service itself, so every bind hands back this same binder and reaches this
     * instance.
     */
    private IBinder binder=new DownloadBinder(this);
    /**
     * Non-null only between startDownload and the first completion callback; the getters branch on
     * it to choose live task values or stored results.
     */
    private DownloadTask downloadTask=null;
    /**
     * Stored status code, read when no task is present: 0 after start, 4 on success, 5 on error, 6
     * when cancelled, 7 when the download was not needed.
     */
    private int state=0;
    /**
     * Set only by onError and never cleared, so it keeps the last failure text through later
     * downloads.
     */
    private String errorMessage=null;
    private String activityClassName=null;
    private String packageName=null;
    private String appTitle=null;
    /**
     * onDestroy also cancels by this id, so it has to match the id that was passed to
     * startForeground.
     */
    private int notificationId=0;
    private int iconRes=0;

    private void logMessage(String message){
        jp.co.talrovo.VAMarketLib.VAMarketUtils.logError("[VAMarketDownloadService3]",message);
    }

    @Override
    public void onCreate(){
    }

    @Override
    public void onDestroy(){
        // Removes the notification posted under the last id given to startDownload, or id 0 if no
        // download was started.
        NotificationManager manager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    private void startForegroundNotification() throws ClassNotFoundException{
        Notification notification=buildNotification();
        this.startForeground(notificationId,notification);
    }

    private Notification buildNotification(){
        // Tapping the notification opens the activity named in startDownload, so packageName and
        // activityClassName must already be set when this runs.
        Intent intent=new Intent();
        intent.setClassName(this.packageName,this.activityClassName);
        PendingIntent contentIntent=PendingIntent.getActivity(this,0,intent,0);

        int resource=this.iconRes;
        // An icon id of 0 means none was supplied, and the library default is used instead.
        if (resource==0){
            resource=NotificationIcons.DEFAULT_ICON;
        }

        Notification notification=new Notification(resource,null,System.currentTimeMillis());
        notification.setLatestEventInfo(this.getApplicationContext(),this.appTitle,"ダウンロード中…",contentIntent);
        // Keeps the user's clear-all action from removing the download notice.
        notification.flags=Notification.FLAG_NO_CLEAR;

        return notification;
    }

    public void cancelDownload(){
        // Does nothing when no task is active.
        if (downloadTask!=null) downloadTask.cancel(true);
    }

    @Override
    public void onError(String message){
        this.logMessage("Service: __VAMarketLib__on_download_failed");
        // Error is code 5; dropping the task makes getDownloadStatus fall back to this code and
        // the byte getters return 0.
        this.state=5;
        this.errorMessage=message;
        this.downloadTask=null;
    }

    public void startDownload(String packageName,String activityClassName,String appTitle,String versionCheckUrl,String appDir,String xmlUrl,int productId,String dir,String pre,String day,boolean onlyEssential,int notificationId,int iconRes){
        
        // Notification details are stored first because buildNotification reads them inside
        // startForegroundNotification below.
        this.activityClassName=activityClassName;
        this.appTitle=appTitle;
        this.notificationId=notificationId;
        this.iconRes=iconRes;

        this.packageName=packageName;

        // Clears any code left by an earlier download, so the status reads 0 until the new task
        // reports.
        this.state=0;

        // A failure here is only shown as a toast; the download task is still created and started.
        try{
            startForegroundNotification();
        }catch(ClassNotFoundException cnfe){
            Toast.makeText(this,cnfe.toString(),Toast.LENGTH_LONG).show();
        }

        this.downloadTask=new DownloadTask(this,versionCheckUrl,appDir,xmlUrl,productId,dir,pre,day,onlyEssential,this);
        this.downloadTask.execute();
    }

    public void pauseDownload(){
        // Forwards to the task; without a task this does nothing, and isPaused then reports false.
        if (this.downloadTask!=null) this.downloadTask.stopWaitLoop();
    }

    public int getDownloadStatus(){
        int result=this.state;
        // Example: task state 2 yields 2, and task state 4 yields 8. An unlisted task state such
        // as 9 leaves the stored code, which is 0 right after startDownload.
        if (this.downloadTask!=null){
            int taskState=this.downloadTask.getState();
            switch(taskState){
            case 0:
                result=0;
                break;
            case 1:
                result=1;
                break;
            case 2:
                result=2;
                break;
            case 3:
                result=3;
                break;
            case 4:
                result=8;
                break;
            default:
                break;
            }
        }
        return result;
    }

    public String getErrorMessage(){
        return this.errorMessage;
    }

    /**
     * Like the getters below it, this returns 0 when no task is active, including after a
     * completion callback has cleared the task.
     */
    public long getDownloadedBytes(){
        long result=0L;
        if (this.downloadTask!=null) result=this.downloadTask.getTotalBytes();
        return result;
    }

    public long getTotalBytes(){
        long result=0L;
        if (this.downloadTask!=null) result=this.downloadTask.getRemainingBytes();
        return result;
    }

    public int getFileCount(){
        int result=0;
        if (this.downloadTask!=null) result=this.downloadTask.getProgressPercent();
        return result;
    }

    public int getLastErrorCode(){
        int result=0;
        if (this.downloadTask!=null) result=this.downloadTask.getTotalKb();
        return result;
    }

    public boolean isPaused(){
        boolean result=false;
        if (this.downloadTask!=null) result=this.downloadTask.isWaiting();
        return result;
    }

    public void resumeDownload(){
        if (this.downloadTask!=null) this.downloadTask.resumeWaiting();
    }

    @Override
    public void onSuccess(){
        this.logMessage("Service: __VAMarketLib__on_download_succeeded");
        // Success is code 4.
        this.state=4;
        this.downloadTask=null;
    }

    @Override
    public void onCancelled(){
        this.logMessage("service: __VAMarketLib__on_download_cancelled");
        // Cancellation is code 6.
        this.state=6;
        this.downloadTask=null;
    }

    @Override
    public void onFinished(){
        this.logMessage("service: __VAMarketLib__on_download_dont_needed");
        // Code 7 is the outcome logged as a download that was not needed.
        this.state=7;
        this.downloadTask=null;
    }

    @Override
    public IBinder onBind(Intent intent){
        // Returns the same binder for every intent.
        return this.binder;
    }
}
