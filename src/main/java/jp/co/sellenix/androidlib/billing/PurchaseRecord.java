/*
 * A SavableItem holding one purchase: a GoogleBillingService status, an order id, a purchase time,
 * a token and the inherited tag. writeTo emits an int status, a long time and three modified-UTF
 * strings for tag, order id and token, and readFrom reads them back in the same order. A record
 * counts as empty when its tag is empty or its status or order id is null, and an empty record
 * writes nothing but still reports success. reset clears every field and sets mode back to
 * MANAGED.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.billing.google.GoogleBillingService;

//---------------------------------------------------------------------------

/**
*
* 購入情報を保持するクラスです。
*
**/
public class PurchaseRecord extends SavableItem
{
	//---------------------------------------------------------------------------
	/**
	*
	* 購入状態です。
	*
	**/
	public GoogleBillingService	result = null;

	//---------------------------------------------------------------------------
	/**
	*
	* Order ID です。
	*
	**/
	public String	orderId = null;

	//---------------------------------------------------------------------------
	/**
	*
	* 購入日時です。
	*
	**/
	public long	purchaseTime = 0;

	//---------------------------------------------------------------------------
	/**
	*
	* トークンです。
	*
	**/
	public String	token = null;

	//---------------------------------------------------------------------------
	/**
	*
	* コンストラクタです。
	*
	**/
	public PurchaseRecord()
	{
		super();

		orderId			= new String();
		result			= null;
		purchaseTime	= 0;
		token			= new String("");
	}

	//---------------------------------------------------------------------------
	/**
	*
	* @param _tag タグ名
	* @param _orderId 購入時に返ったOrderID
	* @param _result 購入結果
	* @param _purchaseTime 購入日時
	* @param _token トークン(null の場合は空文字)
	*
	**/
	public PurchaseRecord( String _tag , String _orderId , GoogleBillingService _result , long _purchaseTime , String _token)
	{
		super();
		tag	= new String( _tag );
		orderId		= new String( _orderId );
		result		= _result;
		purchaseTime	= _purchaseTime;
		// A null token is stored as an empty string, so the record always has a token to write.
		token = new String( (_token == null) ? "" : _token);

		mode		= ManagementMode.MANAGED;

	}


	@Override
	public int getTypeId()
	{
		// Written as the header of every saved buffer and compared on load, so changing it makes
		// existing files fail to load.
		return 268439552;
	}

	/**
	*
	* このクラスではタグは変更しません。
	*
	**/
	@Override
	public void	setTag( String _tag )
	{
	}

	@Override
	public boolean readFrom(DataInputStream dataIn, int typeId)
	{
		boolean result = true;

		reset();

		// Kept at -1 when the first read fails; the conversion after the try then still sets the
		// status field.
		int purchaseStatus = -1;

		try {
			purchaseStatus = dataIn.readInt();
			purchaseTime = dataIn.readLong();
			tag = dataIn.readUTF();
			orderId = dataIn.readUTF();
			token = dataIn.readUTF();
			if (token.equals("")) {	// save済みのトークンは null で使用する
				token = null;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		this.result =  GoogleBillingService.fromInt(purchaseStatus);

		return result;
	}

	@Override
	public boolean writeTo(DataOutputStream dataOut)
	{
		boolean result = true;
		int status = -1;
		String token2 = "";

		if (dataOut == null) {
			result = false;
		} else if (this.isEmpty() == true) {
			result = true;
		} else if (tag.length() == 0) {
			result = false;
		} else {
			// Only statuses equal to fromInt(0), fromInt(1) or fromInt(2) are written as 0, 1 or
			// 2; any other value, including null, is written as -1.
			if (this.result == GoogleBillingService.fromInt(0)) {
				status = 0;
			} else if (this.result == GoogleBillingService.fromInt(1)) {
				status = 1;
			} else if (this.result == GoogleBillingService.fromInt(2)) {
				status = 2;
			} else {
				status = -1;
			}

			try {
				dataOut.writeInt(status);
				dataOut.writeLong(purchaseTime);
				dataOut.writeUTF(tag);
				dataOut.writeUTF(orderId);
				if (token == null) {
					dataOut.writeUTF(token2);		// 何かしらのデータを出力しないと、readUTFでErrorとなる
				} else {
					dataOut.writeUTF(token);
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	@Override
	public void reset()
	{
		super.reset();

		result			= null;

		// Order id and tag become empty strings; a non-null token becomes null, while a null token
		// becomes an empty string.
		if (orderId == null) {
			orderId = new String();
		} else {
			orderId = "";
		}
		if (token == null) {
			token = new String();
		} else {
			token = null;
		}
		if (tag == null) {
			tag = new String();
		} else {
			tag = "";
		}
		purchaseTime	= 0;

		mode = ManagementMode.MANAGED;
	}

	@Override
	public boolean isEmpty()
	{
		// A null tag does not make the record empty on its own; only an empty tag, a null status
		// or a null order id does.
		if (((tag != null) && (tag.length() == 0))
			|| (result == null)
			|| (orderId == null))
		{
			return true;
		} else {
			return false;
		}
	}
}
