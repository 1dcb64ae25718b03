/*
 * Hands one outcome from a producing thread to a waiting caller. getObject blocks on a SyncEvent
 * until setObject or setException stores the outcome, sets the status and signals the event. The
 * status starts at STATUS_IN_PROGRESS and moves to STATUS_OK or STATUS_EXCEPTION. A later setter
 * call overwrites an earlier outcome.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.fw.thread.SyncEvent;

public class AsyncResult
{
   public static final int STATUS_IN_PROGRESS = 0;
   public static final int STATUS_OK = 1;
   public static final int STATUS_EXCEPTION = -1;

   //-----------------------------------
   // Private data
   //-----------------------------------

   private int status;
   private Object result;
   private XRefException exception;
   private SyncEvent sync;

   //-----------------------------------
   // Constructor
   //-----------------------------------

   public AsyncResult()
   {
      this.status = STATUS_IN_PROGRESS;
      this.sync   = new SyncEvent();
   }

   //-----------------------------------
   // Public functions
   //-----------------------------------

   public synchronized int getStatus()
   {
      return this.status;
   }

   public Object getObject()
      throws XRefException
   {
      try {
         // Waits outside the monitor. Both setters are synchronized, so holding the lock here
         // would keep them from running and the wait would never end.
         this.sync.waitForEvent(false);

         synchronized(this) {
            if (this.status == STATUS_EXCEPTION)
               throw this.exception;

            return this.result;
         }
      }
      catch(InterruptedException ie) {
         // An interrupted wait reaches the caller as an XRefException that wraps the
         // InterruptedException.
         throw new XRefException(ie);
      }
   }

   public synchronized void setObject(Object obj)
   {
      this.result = obj;
      this.status = STATUS_OK;
      sync.signal();
   }

   public synchronized XRefException getException()
   {
      return this.exception;
   }

   public synchronized void setException(XRefException exception)
   {
      this.exception = exception;
      this.status    = STATUS_EXCEPTION;
      sync.signal();
   }
}
