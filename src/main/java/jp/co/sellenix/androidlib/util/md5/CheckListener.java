package jp.co.sellenix.androidlib.util.md5;

/**
 * MD5値チェック処理から呼び出し元に制御を返すためのインターフェース
 */
public interface CheckListener {

	/**
	 * MD5値チェック処理の完了、もしくは中断で呼び出されるメソッド
	 * <p><br>
	 * 注)このメソッドは処理結果と状態にかかわらず、処理完了あるいは中断時に必ず呼び出されます。
	 * MD5値チェックのエラー発生などでアプリケーションの中断など実施する場合は、
	 * どういった理由で終了したのかを把握して、適切なUI処理を実装すること
	 * (キャンセル以外に何も処理も実施しないで、警告だけ出すとしても)
	 * <p><br>
	 * @param status MD5値を算出する処理のステータス
	 */
	public abstract void onCheckFinished(CheckStatus status);

}
