/*
 * Keeps a synchronized stack of back-button actions, and handleBack runs only the newest one.
 */
package jp.co.sellenix.androidlib;

import java.util.Stack;

/**
 * Back動作をフックできる仕組みです。
 *
 */
public class BackStack {
	final Activity activity;
	private Stack stack;
	
	public BackStack(Activity a){
		this.activity = a;
		stack = new Stack();
	}
	
	/**
	 * スタックにBack動作を積みます。
	 * @param action
	 */
	synchronized public void push(BackAction action){
		stack.push(action);
	}
	
	/**
	 * Back動作を行います。
	 * @return Back動作を実行したか否か。
	 * <p>スタックが空の場合は、常にfalse.
	 * スタックが空でなければ、最新のBack動作を実行してtrue.
	 */
	synchronized public boolean handleBack(){
		if (stack.isEmpty()){
			return false;
		}
		// Peek rather than pop, so the same action runs again on each back press until remove
		// takes it out.
		BackAction action = (BackAction)stack.peek();
		action.onBack();
		return true;
	}

	/**
	 * 登録されたBack動作を削除します。
	 * @param action
	 */
	synchronized public void remove(BackAction action){
		stack.remove(action);
	}
}
