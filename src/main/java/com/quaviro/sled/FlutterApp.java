/*
 * Holds a one-way readiness flag: prepared() sets it, and ensurePrepared() polls every 50 ms for
 * up to 10 seconds, then throws if the flag is still unset. An interrupt restores the thread's
 * interrupt status and stops the wait early.
 */
package com.quaviro.sled;

public class FlutterApp {



    /**
     * Volatile, so a set on one thread is seen by the polling loop on another.
     */
    static volatile boolean isPrepared = false;

    public static void prepared(){
        isPrepared = true;
    }


    public static void ensurePrepared()  {
        if(!isPrepared) {
            long timeOut = System.currentTimeMillis() + 10 * 1000;
            while (!isPrepared && System.currentTimeMillis() < timeOut) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if(!isPrepared){
                throw new RuntimeException("Wait Prepared Timeout!");
            }
        }
    }

}
