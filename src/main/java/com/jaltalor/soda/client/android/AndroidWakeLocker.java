/*
 * Keeps one wake lock for the whole process that brightens the screen, wakes the device and holds
 * it on. acquire releases any lock still held and creates a new one, timed or not; release frees
 * it at once or from a new thread after a delay.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.os.PowerManager;

public class AndroidWakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context ctx) {
        acquire(ctx, 0);
    }

    public static void acquire(Context ctx, int timeInMilli) {
        if (wakeLock != null && wakeLock.isHeld()) {
        	try{
        		wakeLock.release();
        	}catch(Exception e) {      	

        	}
        }

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE |
                        PowerManager.FULL_WAKE_LOCK, "SODA");

        // Zero means no timeout: the lock stays held until release.
        if (timeInMilli == 0){
            wakeLock.acquire();
        }
        else {
            wakeLock.acquire(timeInMilli);
        }
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
        wakeLock = null;
    }

    public static void release(final int milli){
        Thread thread = new Thread() {
            @Override
            public void run(){
                try {
                    // After the sleep it releases whatever lock is current then, even one acquired
                    // after this call.
                    sleep(milli);
                } catch (InterruptedException e) {

                }
                release();
            }
        };

        thread.start();
    }
}
