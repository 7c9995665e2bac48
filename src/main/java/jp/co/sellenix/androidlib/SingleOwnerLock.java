package jp.co.sellenix.androidlib;

/**
 * Utility class to keep track of which GLThread is the current owner.
 */
 class SingleOwnerLock {
     /**
      * Records the current owner; release() also marks the thread as exited and wakes all waiters.
      */
     private GLThread owner;

     public synchronized void release(GLThread glThread) {
         glThread.exited = true;
         if (owner == glThread) {
             owner = null;
         }
         notifyAll();
     }

     /**
      * オーナーが未設定か自身と同じ場合にオーナーとなる
      * @param glThread GLThreadスレッド
      * @return オーナーになれた場合はtrue
      */
     public boolean tryAcquire(GLThread glThread) {
         // Must be called while holding this object's monitor, because notifyAll requires it.
         // Re-acquiring by the current owner succeeds.
         if (owner == glThread || owner == null) {
             owner = glThread;
             notifyAll();
             return true;
         }
         return false;
     }

     /**
      * 今のオーナーがthreadと同じならクリアする
      * @param glThread GLThreadスレッド
      */
     public void clearOwner(GLThread glThread) {
         // Must be called while holding this object's monitor; waiters are woken even when the
         // owner is unchanged.
         if (owner == glThread) {
             owner = null;
         }
         notifyAll();
     }


}
