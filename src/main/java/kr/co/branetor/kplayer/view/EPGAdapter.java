/*
 * Supplies content to an EPG view: how many time slots, channels and programs per channel there
 * are, plus a View and RelativeLayout.LayoutParams for each item. Time and channel items are
 * indexed by position, and programs by channel index plus program index within that channel.
 */
package kr.co.branetor.kplayer.view;

import android.view.View;
import android.widget.RelativeLayout;

public interface EPGAdapter{
	public int getTimeCount();
	public int getChannelCount();
	public int getProgramCount(int channelIndex);
	
	public View getTimeView(int at); 
	public View getChannelView(int at); 
	/**
	 * Gives the program view together with its time-position variant, each with matching layout
	 * params below.
	 */
	public View getTimePositionProgramView(int channelIndex, int programIndex); 
	public View getProgramView(int channelIndex, int programIndex); 

    public RelativeLayout.LayoutParams getTimeViewParams(int at);                                                          
    public RelativeLayout.LayoutParams getChannelViewParams(int at);                                                       
    public RelativeLayout.LayoutParams getTimePositionProgramViewParams(int channelIndex, int programIndex);                
    public RelativeLayout.LayoutParams getTimePositionChannelViewParams(int at);                                      
    public RelativeLayout.LayoutParams getProgramViewParams(int channelIndex, int programIndex);	
}
