/*
 * Runs TrackerService.getTrack off the calling thread and posts one Message to the Handler. The
 * message carries the response in obj, or a null obj and arg1 0 when the request throws.
 */
package com.obbevel.blocks.master.tracker;

import android.os.Handler;
import android.os.Message;

public class TrackerThread extends Thread{
	Handler mHandler;
	TrackerService service;

	public TrackerThread(Handler handler, TrackerService s){
		mHandler=handler;
		service=s;
	}
	
    public void run() {
        Message msg=mHandler.obtainMessage();
 
         
         try {
             msg.obj=service.getTrack();
      } catch (Exception e) {
    	  msg.arg1=0;
      }      
         
         //here we have answer

         mHandler.sendMessage(msg);
    }
}
