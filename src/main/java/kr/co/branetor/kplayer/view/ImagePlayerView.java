/*
 * Shows a rotating series of images from a list of URLs, loading each one through WebImageView and
 * advancing on a delayed handler message at the rolling interval of the default app environment.
 * The height is the width times mRatio unless the parent fixes the height. The OvenMediaPlayer
 * passed in is not driven by the rotation; only onResume, onPause and onDestroy are forwarded to
 * it.
 */
package kr.co.branetor.kplayer.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

import java.util.List;

import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.tab.R;

public class ImagePlayerView extends WebImageView 
{
	public static final int NEXT_IMAGE = 1;

    List<String> mUrls;
    float mRatio = 9f/16f;

    int position = 0;

    OvenMediaPlayer mAudio;

    /**
     * Each message shows the next image, which schedules the following one, so the rotation
     * continues until its messages are removed.
     */
    Handler mHandler = new Handler()
    {
	    @Override
	    public void handleMessage(Message msg)
	    {
		    super.handleMessage(msg);
		    showNextImage();
	    }
    };

    public ImagePlayerView(Activity activity, OvenMediaPlayer audio) 
    {
        super(activity);

        mAudio = audio;
        setLoadingImage(R.drawable.loading_img_type_02);
    }
    
    public void setURLs(final List<String> urls) 
    {
    	// A list with equal contents leaves the running rotation undisturbed.
    	if(mUrls == null || !mUrls.equals(urls)) {
    		setURL(null);
    		mHandler.removeMessages(NEXT_IMAGE);
    		
    		mUrls = urls;
    		
    		// Set to -1 so that the increment in showNextImage starts at index 0.
    		position = -1;
    		showNextImage();
    	}
    }
    
    private void showNextImage()
    {
	    if(mUrls == null) 
	    {
		    return;
	    }

        position++;

        // Wraps past the end back to the first image.
        if (position < 0 || position >= mUrls.size()) 
        {
            position = 0;
        }
        
        if(mUrls.size() == 0) 
        {
	        return;
        }
        
        String url = mUrls.get(position);
        // Skips null entries for at most size-1 steps: [null, a, b] from position 0 stops at a, at
        // position 1.
        for (int i = 1; url == null && i < mUrls.size(); i++)
        {
            position = (position + 1) % mUrls.size();
            url = mUrls.get(position);
        }
	    // When every entry is null, nothing is scheduled and the rotation stops.
	    if (url  == null) 
	    {
		    return;
	    }

	    setURL(url);

	    // The interval in seconds, converted to milliseconds.
	    mHandler.sendEmptyMessageDelayed(NEXT_IMAGE, AppEnvironmentFactory.getDefaultEnvironment().getAodRollingSecs() * 1000);
    }

    public void setRatio(final float ratio)
    {

        // Takes effect at the next measure pass.
        mRatio = ratio;

    }

    @Override
    protected void setWebImage(Drawable img)
    {
        super.setWebImage(img);

        // FIT_XY stretches the image to fill the ratio-sized box.
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // For example, a width of 720 with the default 9/16 gives 405 px.
        int mPlayerHeight = (int) (widthSize * mRatio);

        switch (heightMode) 
        {
            case View.MeasureSpec.AT_MOST:
                heightSize = Math.min(heightSize, mPlayerHeight);
                break;

            case View.MeasureSpec.UNSPECIFIED:
                heightSize = mPlayerHeight;
                break;

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Modes other than EXACTLY replace the height: AT_MOST 600 gives min(600, 405) = 405 and
        // UNSPECIFIED gives 405, while EXACTLY keeps the measured height.
        if (heightMode != View.MeasureSpec.EXACTLY) 
        {
            setMeasuredDimension(getMeasuredWidth(), heightSize);
        } 
        else 
        {
            int measuredHeight = getMeasuredHeight();

            if (heightMode == View.MeasureSpec.AT_MOST) 
            {
                if (measuredHeight < heightSize) 
                {
                    setMeasuredDimension(getMeasuredWidth(), measuredHeight);
                } 
                else 
                {
                    setMeasuredDimension(getMeasuredWidth(), heightSize);
                }
            } 
            else if (heightMode == View.MeasureSpec.EXACTLY) 
            {
                setMeasuredDimension(getMeasuredWidth(), measuredHeight);
            }
        }
    }

    public void onResume() {

        if (mAudio != null) mAudio.onResume();
    }

    public void onDestroy() {

        // Drops the pending advance so that the rotation stops.
        mHandler.removeMessages(NEXT_IMAGE);
        if (mAudio != null) mAudio.onDestroy();
    }

    public void onPause() {

        if (mAudio != null) mAudio.onPause();
    }

}
