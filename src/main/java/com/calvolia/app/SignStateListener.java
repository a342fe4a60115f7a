package com.calvolia.app;

/**
 * Receives the outcome codes 0 to 3 that MscVerifier.notifyState passes on.
 */
public interface SignStateListener
{
	//$off
	/**
	 * 签名验证结果通知.
	 * <br>
	 * app根据签名验证的结果来提示用户签名验证状态.
	 * 
	 * @param state 签名验证的结果
	 * 			当app验证签名有结果时，中间件会自动调用这个方法取通知app当前签名结果.
	 */
	//$on
	void onStateChanged(byte state);
}
