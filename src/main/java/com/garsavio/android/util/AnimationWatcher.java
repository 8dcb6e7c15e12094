/*
 * Lets callers wait for animations: SetAnimation stamps the current time, and
 * BlockUntilAnimationFinished polls in 50 ms sleeps until 1000 ms have passed since that stamp.
 */
package com.garsavio.android.util;

public class AnimationWatcher {

	static long time = 0;
	static long waitTime = 1000L;

	public static void SetAnimation()
	{
		// Before any call the stamp is zero, so waiting returns at once.
		time = System.currentTimeMillis();
	}
	
	public static void BlockUntilAnimationFinished()
	{
		while(System.currentTimeMillis() - time < waitTime) TrySleep(50);		
	}

	private static void TrySleep(int i) {
		try {
			// Interruption is swallowed, so the loop simply keeps polling.
			Thread.sleep(i);
		} catch (InterruptedException e1) {
		}
	}

}
