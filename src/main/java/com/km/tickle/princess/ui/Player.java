/*
 * Plays a touch-driven animation with sound. onCreate picks one of two frame sets at random,
 * decodes its frames, and loads a sound clip and a banner ad. A touch sets the shared bottomActive
 * flag and starts the sound. While the flag is set, a Timer task started in onStart advances
 * currentBottom every 250 ms and posts a message so the Handler swaps the frame on the UI thread.
 * onStop cancels the timer and stops the sound, and onDestroy frees the ad, the clip and the
 * bitmaps.
 */
package com.km.tickle.princess.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.common.AudioClip;
import com.km.tickle.princess.R;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends Activity {

	private static final String TAG = "KM";
	AdView adView = null;	
	
	/**
	 * Index of the frame to show. The timer thread writes it and the UI-thread handler reads it,
	 * hence volatile.
	 */
	volatile int currentBottom = 0;
	int times = 0;
	
	Handler handler = null;
	Bitmap[] bitmaps = null;
	ImageView bottomImgView;
	/**
	 * Static so that AudioClip's completion listener can clear it; true means the sound is running
	 * and frames advance.
	 */
	public static volatile boolean bottomActive = false;	

	ImageView topView;
	AudioClip dance;
	Timer timing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   
    	
        setContentView(R.layout.player);    
        
        adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

        // Reset here because the static flag outlives any earlier instance of this screen.
        bottomActive = false;
        
    	int[][] bottomAniAll = {{R.drawable.pleg001,  
    		  							 R.drawable.pleg002,
    		  							 R.drawable.pleg003, 
    		  							 R.drawable.pleg004, 
    		  							 R.drawable.pleg005, 
    		  							 R.drawable.pleg006},
    		  					    	{R.drawable.pbody001, 
    		  							 R.drawable.pbody002,
    		  							 R.drawable.pbody003, 
    		  							 R.drawable.pbody004, 
    		  							 R.drawable.pbody005, 
    		  							 R.drawable.pbody006, 
    		  							 R.drawable.pbody007, 
    		  							 R.drawable.pbody008,
    		  							 R.drawable.pbody009,
    		  							 R.drawable.pbody010}};
    	            		
        Random r = new Random();
        
        // pick one of the two animations at random
        int[] bottomAni = bottomAniAll[r.nextInt(bottomAniAll.length)];
                                
        // Frames are decoded once up front so the timer only swaps bitmaps; for example, choosing
        // the second set holds ten bitmaps.
        bitmaps = new Bitmap[bottomAni.length];
        
        for(int i = 0; i < bottomAni.length; i++) {
        	bitmaps[i] = BitmapFactory.decodeResource(getResources(), bottomAni[i]);
        }
        
        bottomImgView = findViewById(R.id.catPlayerView);
        bottomImgView.setOnTouchListener(
                new View.OnTouchListener() {
                     @Override
                     public boolean onTouch(View v, MotionEvent event) {
                    	if(!bottomActive) {
                    		bottomActive = true;
                    		dance.play();
                    	}
                        // Returns false so the event isn't consumed and the view's own handling
                        // still runs.
                        return(false);
                     }
        });
       
        handler =
             new Handler() {
                  public void handleMessage(Message msg) {

                	  Log.v(TAG, "Bottom Active in Handler = " + currentBottom);

                       if(bottomActive)
                       {
                          try
                          {
                               bottomImgView.setImageBitmap(bitmaps[currentBottom]);
                               bottomImgView.invalidate();
                          } catch(Exception exception) { }
                       }
                  }
        };
 
        	try {
			    dance = getAudioClip(R.raw.tickle);
			} catch (Throwable e) {
				Log.i(TAG, "Error Creating Sounds", e);
			}
        
    }


    protected AudioClip getAudioClip(int id) {
        return new AudioClip(this, id);
	}
    
	public void onStart()
    {
         super.onStart();
         
         // A new Timer is made on each start because a Timer cancelled in onStop can't be
         // scheduled again.
         timing = new Timer();
         
         // Runs once at once, then every 250 ms, which is four frames per second while active.
         timing.schedule(new Updater(), new Date(), 250);         
    }
    
    public void onStop() {
        super.onStop();
        
        try {
		      timing.cancel();
        } catch (Throwable t) {
        } 
        
     	 try {
    		  	// Pause followed by stop clears both the playing and loop flags in the clip, so
    		  	// the next touch resumes it from where it paused.
    		  	dance.pause();
    		  	dance.stop();
        } catch (Throwable t) {
     	} 
     	 bottomActive = false;
     
    }
	  
	@Override
	public void onPause() {
	  if (adView != null) {
	    adView.pause();
	  }
	  super.onPause();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (adView != null) {
	    adView.resume();
	  }
	}

	@Override
	public void onDestroy() {
	  if (adView != null) {
	    adView.destroy();
	  }
	  if (dance != null) {
	    dance.release();
	  }
    	 // Bitmaps are only decoded in onCreate, so they are recycled only when the screen is done.
    	 try {
		      for(int i = 0; i < bitmaps.length; i++) {
		    	 bitmaps[i].recycle();
		    	 bitmaps[i] = null;
		      }
        } catch (Throwable t) {
        } 
	  super.onDestroy();
	}	
	
        
    private class Updater extends TimerTask         {
	public void run() {
	
	        Log.v(TAG, "Bottom Active = " + bottomActive);
   		if(bottomActive)  {
	      try {
	        	  currentBottom++;
	        	  // Wraps to 0 after the last frame; with six frames the index runs 0 to 5 and
	        	  // then back to 0.
	        	  if(currentBottom >= bitmaps.length) currentBottom = 0;    
	       	      // Only the handler touches the view, because this runs on the Timer's background
	       	      // thread.
	       	      handler.sendMessage(handler.obtainMessage());    
	      } catch(Exception e) {
	          Log.v(TAG, "Error", e);       
	      }
   		}
      }
     }
}
