/*
 * Callback pair for uncaught thread exceptions and other reported throwables, with EMPTY as a
 * handler that ignores both.
 */
package com.weldevia.virtual.client.core;

public interface ExceptionHandler {

   ExceptionHandler EMPTY = new ExceptionHandler() {
      @Override
      public void onUncaught(Thread t, Throwable e) {
      }

      @Override
      public void onException(Throwable t) {
      }
   };

   void onUncaught(Thread thread, Throwable throwable);

   void onException(Throwable th);
}
