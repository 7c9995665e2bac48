/*
 * Collects the storage roots listed in ExternalStorage.candidatePaths that are available, keeping
 * a root only when compareFileSystems returns true against every root already kept. Each kept root
 * becomes a ListItem holding its free bytes, the sizes a DownloadFileList reports for its
 * Android/data/<package> folder, and a label and sub-label. The constructor runs findPaths once
 * and keeps the result in paths. A ChoiceListAdapter placed in selector then takes over as the
 * source of getCurrentItem. The public flags are state for subclasses and listeners, and reset()
 * returns all of them to the ready state together.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SDCardCheckActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.storage.ExternalStorage;
import jp.co.sellenix.androidlib.storage.StorageSpace;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * Subclasses supply buildDialog. In the format strings, xxx is replaced by free megabytes and yyy
 * by used megabytes.
 */
public abstract class DownloadDialogBase {

	/** 空き容量ラベル */
	public final String freeSpaceFormat="空き容量 xxxMB";
	/** 使用中容量ラベル */
	public final String usedFormat = " (yyyMB 使用中)";
	/** ダウンロード中容量ラベル */
	public final String downloadingFormat = " (yyyMB ダウンロード中)";
	/** 利用可能なパスが無い時に表示されるメッセージ */
	public final String noDirMessage="ディレクトリが存在しません";
	/** 全てのパスで既にダウンロード済みの時のメッセージ */
	public final String allDownloadedMessage="全てダウンロード済み";
	/** メモリが不足したときのメッセージ */
	public final String lowMemoryMessage="メモリが不足しています。";
	/** ストレージが存在しない時のメッセージ */
	public final String noStorageMessage="ストレージが存在しません";

	/**
	 * 親のコンテキスト
	 */
	protected Context context=null;
	/**
	 * デフォルトのダイアログ
	 */
	protected AlertDialog dialog=null;
	/**
	 * ダイアログの雛形
	 */
	public AlertDialog.Builder builder=null;

	/**
	 * None of these flags is read in this class; reset() sets flagReady and clears the rest.
	 */
	public boolean flagReady=false;
	public boolean flagDownloading=false;
	public boolean flagCancelled=false;
	public boolean flagFailed=false;
	public boolean flagSkipped=false;
	public boolean flagConfirmed=false;

	/**
	 * Overwritten by each findPaths or listStoragePaths call with the number of items that call
	 * returned.
	 */
	public int count=0;
	/**
	 * reset() sets this to -1; getCurrentItem passes it to selector unchanged.
	 */
	public int selectedIndex=0;

	/**
	 * When non-null, getCurrentItem reads from this instead of paths; reset() drops it.
	 */
	ChoiceListAdapter selector=null;

	/**
	 * Filled once by findPaths in the constructor; listStoragePaths never updates it.
	 */
	private ArrayList paths=null;

	/**
	 * コンストラクター
	 */
	DownloadDialogBase(Context context){
		paths=null;
		this.context=context;

		// findPaths runs before any subclass constructor body and already sets count, so count and
		// paths.size() agree here.
		paths=findPaths();
		count=paths.size();

	}

	/**
	 * ファイルリストのファイル名を取得する
	 */
	public static String getListFileName() {
		// Takes AdvActivity's list file name when it is non-empty; otherwise it uses the version
		// code, so versionCode 12 gives list12.txt.
		String listFileName=AdvActivity.getListFile();
		if(listFileName==null || listFileName.length()==0) {
			listFileName="list"+EngineCore.versionCode+".txt";
		}
		return listFileName;
	}

	/**
	 * ダウンロードの設定で指定されているターゲットのディレクトリを取得する.
	 * @return ターゲットのディレクトリ名
	 */
	public static String getTargetFolder() {
		return AdvActivity.getTargetFolder();
	}

	/**
	 * Builds an unlabelled ListItem for the default path. key is the path, startOffset is its free
	 * bytes, readBytes is the list's newSize and fileSize is its usedSize, so these ListItem
	 * fields carry sizes, not stream positions.
	 */
	public static ListItem getCurrentPathInfo(){

		// 保存先のパス取得
		String pathStr = ExternalStorage.getDefaultPath();

		DownloadFileList fileList=new DownloadFileList();

		// データファイルがあることの確認
		fileList.loadAndCheck(SDCardCheckActivity.getDefaultPath(), pathStr + EngineCore.packageName, getListFileName());


		ListItem outItem=new ListItem();

		outItem.key=pathStr;
		outItem.startOffset=StorageSpace.getAvailableBytes(outItem.key);
		outItem.readBytes=fileList.newSize;
		outItem.fileSize=fileList.usedSize;
		return outItem;
	}

	/**
	 * バイト数をメガバイトに変換
	 * @param s バイト数
	 * @return メガバイト数
	 */
	public long formatSize(long s){
		// Every MB figure in the sub-labels goes through this conversion.
		return ListDownloader.bytesToMegabytes(s);
	}

	/**
	 * ダイアログを準備する
	 * @return  ダイアログ
	 */
	public abstract AlertDialog buildDialog();

	/**
	 * After this, getCurrentItem falls back to paths until a new selector is assigned.
	 */
	public void reset(){
		selectedIndex=-1;
		flagReady=true;
		flagDownloading=false;
		flagCancelled=false;
		flagFailed=false;
		flagSkipped=false;
		flagConfirmed=false;
		selector=null;
	}


	/**
	 * 現在のプラットフォームとAndroidの機能で分かるストレージのパスを一覧する。
	 * @return パスのリストですぐに使える形式
	 */
	public ArrayList listStoragePaths() {
		// Like findPaths, but it tests availability of every candidate including index 0, and it
		// returns only roots with some progress. The sub-label starts with the literal free-space
		// template instead of freeSpaceFormat.
		ArrayList results=new ArrayList();
		ArrayList pathList=new ArrayList();

		// 実際に使用が可能なパスを一覧する
		String[] sectionList=ExternalStorage.candidatePaths;
		for(int i=0;i<ExternalStorage.candidatePaths.length;i++){
			LogUtil.error("Check Exsist["+sectionList[i]+"]");
			if(ExternalStorage.checkStorageAvailable(sectionList[i])){
				boolean addable=true;

				// 既に同じ領域が存在する場合は追加しない
				for(int j=0;j<pathList.size();j++){
					LogUtil.error("ある？["+sectionList[i]+"] ["+sectionList[((Integer)pathList.get(j)).intValue()]+"]");
					// pathList holds the indexes of roots kept so far; one false result against
					// any of them drops the candidate.
					if(ExternalStorage.compareFileSystems(sectionList[i], sectionList[((Integer)pathList.get(j)).intValue()]) == false){
						addable = false;
					}

				}
				if(addable){
					pathList.add(Integer.valueOf(i));

					ListItem newItem=new ListItem();
					// Only index 0 is labelled internal memory; every later candidate is labelled
					// external.
					if(i==0) {
						newItem.label="内部メモリ(内部ストレージ)";
					}else {
						newItem.label="外部メモリ(外部ストレージ)";
					}

					String subLabel="空き容量 xxxMB";

					long space=StorageSpace.getAvailableBytes(sectionList[i].toString());


					// ファイルリストを読み込んで、ダウンロード済みサイズを取得する
					String zipPath=sectionList[i]+ "/Android/data/" ;
					// For root R, the list file is checked under R + "/Android/data/" +
					// packageName, which fills newSize, usedSize and totalSize.
					DownloadFileList fileList=new DownloadFileList();
					fileList.loadAndCheck(SDCardCheckActivity.getDefaultPath(), zipPath+EngineCore.packageName, getListFileName());

					newItem.key=sectionList[i];
					newItem.startOffset=space;
					newItem.readBytes=fileList.newSize;
					newItem.fileSize=fileList.usedSize;

					// 残り容量（※ターゲットフォルダ形式）
					long diff=(fileList.totalSize-fileList.usedSize);//残りダウンロードサイズ[byte]
					long progress=0;
					String targetFolder=getTargetFolder();
					// With a non-empty target folder, fileList is reloaded against it and progress
					// takes that usedSize. With a null target, progress is the list's usedSize.
					// With an empty target, progress stays 0. After a reload, the usedSize read
					// below refers to the target-folder check.
					if(targetFolder!=null) {
						if(targetFolder.length()>0) {
							fileList.loadAndCheck(SDCardCheckActivity.getDefaultPath(), zipPath+EngineCore.packageName, targetFolder);
							progress=fileList.usedSize;
						}
					}else {
						progress=fileList.usedSize;
					}

					// If formatSize(progress) gives 300, the sub-label becomes 全てダウンロード済み (300MB
					// 使用中) with no free-space part.
					if(diff<=0){
						//全てダウンロード済み
						subLabel=allDownloadedMessage+usedFormat;
						subLabel=subLabel.replace("yyy", ""+formatSize(progress));
					}
					else{
						// The downloading suffix is added only when some bytes are already used.
						// Otherwise only the free-space text remains.
						long down=fileList.usedSize;
						if(down>0){
							subLabel += downloadingFormat;
							subLabel=subLabel.replace("yyy", ""+formatSize(progress));
						}
					}

					// xxx survives only in the free-space prefix, so the all-downloaded label is
					// left unchanged.
					subLabel =subLabel.replace("xxx",""+ formatSize(newItem.startOffset));
					subLabel =subLabel.replace("yyy",""+ formatSize(newItem.fileSize));
					newItem.subLabel=subLabel;
					// Roots with zero progress are left out, including every root when the target
					// folder is an empty string.
					if(progress>0){
						results.add(newItem);
					}
					boolean debug=EngineCore.debugMode;
				}
			}
		}
		// count follows this filtered list even though paths still holds the constructor's result.
		count=results.size();

		for(int i=0;i<count;i++){
			ListItem newItem =( ListItem)results.get(i);
			LogUtil.info("["+i+"] AddPath["+newItem.key+"]\n["+newItem.label+" "+newItem.subLabel+"]");
		}

		return results;
	}

	/**
	 * 現在のプラットフォームとAndroidの機能で分かるストレージのパスを一覧する。
	 * @return パスのリストですぐに使える形式
	 */
	public ArrayList findPaths() {
		// Used by the constructor. Unlike listStoragePaths, it keeps every root that passes the
		// availability and file-system checks, whatever its download progress.
		ArrayList result=new ArrayList();
		ArrayList pathList=new ArrayList();
		String[] sectionList=ExternalStorage.candidatePaths;

		// Index 0 is checked once here, and candidatePaths must have at least one entry.
		boolean noStorage=!ExternalStorage.checkStorageAvailable(sectionList[0]);

		// 実際に使用が可能なパスを一覧する
		for(int i=0;i<sectionList.length;i++){
			// For i == 0 this test reduces to !noStorage, and for i > 0 to checkStorageAvailable.
			// With three candidates and index 0 unavailable, only indexes 1 and 2 are tested.
			if((!noStorage||i!=0)  && (i<=0 || ExternalStorage.checkStorageAvailable(sectionList[i])) ){

				LogUtil.info("FoundPath ["+sectionList[i]+"]");


				// 同じファイルシステムの領域はまとめる
				boolean addable=true;

				// 既に同じ領域が存在する場合は追加しない
				for(int j=0;j<pathList.size();j++){

					// A candidate is dropped when comparing it with any kept root's index returns
					// false.
					if((ExternalStorage.compareFileSystems(sectionList[i], sectionList[((Integer)pathList.get(j)).intValue()]) == false)){
						addable = false;
					}
				}
				if(addable){
					LogUtil.error("知らないパスなので追加する["+sectionList[i]+"]");

					pathList.add(Integer.valueOf(i));
					ListItem item = new ListItem();
					if(i==0) {
						item.label="内部メモリ(内部ストレージ)";
					}else {
						item.label="外部メモリ(外部ストレージ)";
					}

					long space=StorageSpace.getAvailableBytes(sectionList[i].toString());

					// ファイルリストを読み込んで、ダウンロード済みサイズを取得する
					String zipPath=sectionList[i]+ "/Android/data/" ;
					DownloadFileList fileList=new DownloadFileList();
					fileList.loadAndCheck(SDCardCheckActivity.getDefaultPath(), zipPath+EngineCore.packageName, getListFileName());

					item.key=sectionList[i];
					item.startOffset=space;
					item.readBytes=fileList.newSize;
					item.fileSize=fileList.usedSize;
					long diff=(fileList.totalSize-fileList.usedSize);//残りダウンロードサイズ[byte]

					// 残り容量（※ターゲットフォルダ形式）
					long progress=0;
					String targetFolder= getTargetFolder();

					if(targetFolder!=null) {
						if(targetFolder.length()>0) {
							fileList.loadAndCheck(SDCardCheckActivity.getDefaultPath(), zipPath+EngineCore.packageName, targetFolder);
							progress=fileList.usedSize;
						}
					}else {
						progress=fileList.usedSize;
					}


					// Free space is filled in first, for example 空き容量 120MB when formatSize gives
					// 120. The all-downloaded branch below replaces the whole text.
					String subLabel=freeSpaceFormat.replace("xxx", formatSize(space)+"");
					if(diff<=0){
						//全てダウンロード済み
						subLabel=allDownloadedMessage+usedFormat;
						subLabel=subLabel.replace("yyy", ""+formatSize(progress));
					}
					else{
						long down=fileList.usedSize;
						if(down>0){
							subLabel += downloadingFormat;
							subLabel=subLabel.replace("yyy", ""+formatSize(progress));

						}
					}
					item.subLabel=subLabel;

					// Added without a progress filter, so an untouched root still appears in the
					// list.
					result.add(item);
					boolean debug=EngineCore.debugMode;
				}
			}
		}
		count=result.size();

		for(int i=0;i<count;i++){
			ListItem newItem =( ListItem)result.get(i);
			LogUtil.info("["+i+"] AddPath["+newItem.key+"]\n["+newItem.label+" "+newItem.subLabel+"]");
		}

		return result;

	}

	/**
	 * 現在選択されているパスの情報を返す
	 * @return パス
	 */
	public ListItem getCurrentItem() {
		// With a selector, the result is whatever getItemAt returns for selectedIndex. Without
		// one, it is the first root found at construction, which requires findPaths to have found
		// at least one. paths is assigned a list in the constructor, so the null branch is reached
		// only if paths is never set there.
		if(selector!=null) {
			return selector.getItemAt(selectedIndex);
		}else if(paths!=null){
			ListItem i=(ListItem)paths.get(0);
			return i;
		}else{
			return null;
		}
	}

}
