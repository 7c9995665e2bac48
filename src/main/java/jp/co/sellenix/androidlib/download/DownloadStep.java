package jp.co.sellenix.androidlib.download;

/**
 * The number after each step matches its ordinal, so keep the order.
 */
public enum DownloadStep {

	None,			// 0
	INIT,			// 1: 初期化
	WIFI,           // 2: Wifi接続
	NOTSELECTLISTFILE,// 3: リストファイルなし　リストダウンロード
	SELECTLISTFILE, // 4: リストファイルのサーバーと言語選択
	SELECTDIRECTORY,// 5: 保存先の選択
	DOWNLOADADMIT,	// 6: ダウンロードの確認
	DELTEDOWNLOADDATA,// 7: ダウンロード済みファイルの削除
	DOWNLOADCOMPLETE,// 8: ダウンロード完了画面
	NOTDETELE,		// 9: 削除否認
	MEMORYLACK,     // 10: 記憶媒体容量不足
	END,
}
