/*
 * Declares native methods of this class that JNI binds to native code; every one returns an int,
 * and the two buffer calls take a short or byte array together with a length.
 */
package cn.zalravan.libtmfe.test;

public class JNI
{
	
	public	native int	mfeInit(int mode, int srate);
	public	native int	mfeOpen();
	public	native int	mfeStart();
	public	native int	mfeDetect();
	public	native int	mfeSendData(short [] buf, int len);
	public	native int	mfeGetCallbackData(byte [] buf, int len);
	public	native int	mfeStop();
	public	native int	mfeClose();
	public	native int	mfeExit();
	
	public	native int	mfeSetParam(int item, int value);
	public	native int	mfeGetParam(int item);
	public	native int	mfeEnableNoiseDetection(boolean enable);
	public	native int	mfeGetStartFrame();
	public	native int	mfeGetEndFrame();
	

}
