/*
 * Non-reentrant lock: lock blocks until the flag clears, so a second lock from the same thread
 * waits forever.
 */
package com.selvenex.monitor.struct;

public class Mutex {  
    private boolean syncLock = false;
  
    public synchronized void lock() {      
        while (syncLock) {
            try {
                wait();
            } catch (Exception e) {
            }
        }

        syncLock = true;
    }
  
    /**
     * Any thread may release it.
     */
    public synchronized void unlock() {  	
        syncLock = false; 
        notifyAll();
    }
}
