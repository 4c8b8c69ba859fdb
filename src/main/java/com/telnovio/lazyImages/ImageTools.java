/*
 * Scales bitmaps and video layout sizes to a target width while keeping the source aspect ratio,
 * and converts between dp and pixels using the screen density. The "CareWithHeight" variants cap
 * the height at nine tenths of the target width when the source is nearly square or taller.
 */
package com.telnovio.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public class ImageTools {
	
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		
		
		    
		    float aspectRatio = (float)bm.getWidth() / (float)bm.getHeight();
		    // A 400x200 bitmap gives a ratio of 2.0, so a new width of 300 yields a height of 150.
		    int newHeight = (int) (newWidth / aspectRatio);
		    
		    
		    return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		}
	
public static Bitmap getResizedBitmapCareWithHeight(Bitmap bm, int newWidth) {
		
		int width = bm.getWidth();
		int height = bm.getHeight();
		    
		    float aspectRatio = (float)bm.getWidth() / (float)bm.getHeight();
		    
		    int newHeight;
		    
		    // A source counts as tall when its height is above 90% of its width. For example,
		    // 100x95 qualifies and a new width of 200 gives a height of 180, after which the width
		    // is rebuilt from the ratio.
		    if( height > (width - width/10))
		    {
		    	newHeight = newWidth - newWidth/10;
			    newWidth = (int) (newHeight * aspectRatio);
		    }
		    else
		    {
		    	newHeight = (int) (newWidth / aspectRatio);
		    }
		    
		    
		    
		    
		    
		     
		    
		    return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		}
public static void setResizedParamsCareWithHeight(MediaPlayer mMediaPlayer, int newWidth, ViewGroup.LayoutParams mParams ) {
	
	
	
	
    int videoWidth = mMediaPlayer.getVideoWidth(); 
    int videoHeight = mMediaPlayer.getVideoHeight(); 
    float videoProportion = (float)videoWidth / (float)videoHeight; 
 
    int newHeight;
    if ( videoHeight > ( videoWidth - videoWidth/10))
    {
    	// Here the width stays at newWidth, so only the height is capped.
    	newHeight = newWidth - newWidth/10;
    }
    else
    {
        newHeight = (int)((float)newWidth / videoProportion);
    }
    
    mParams.width = newWidth; 
    mParams.height = newHeight; 


}

	    public static int dpTopx(Context mContext, int dp)
	    {
	      DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
	      // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
	      // density 1.5 gives 15.
	      return (int)(0.5D + dp * displayMetrics.density);
	    }

	    public static int pxTodp(Context mContext, int px)
	    {
	      DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
	      return (int)(0.5D + px / displayMetrics.density);
	    }
}
