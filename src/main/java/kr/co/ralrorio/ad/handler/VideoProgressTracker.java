/*
 * A Runnable given a context, an AdOvenMediaPlayer and a VideoTrackingController at construction.
 * run only sets the public isRun flag to true.
 */
package kr.co.ralrorio.ad.handler;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.ralrorio.ad.oven.AdOvenMediaPlayer;

public class VideoProgressTracker implements Runnable {
    /**
     * Set to true by run and never reset in this class, so other code can read it to see whether
     * run has executed.
     */
    public boolean isRun = false;

    private Map<String, Integer> callbacks;
    private Map<String, List<String>> events;
    private Map<String, Map<String, Integer>> totalDurationCallbacks;
    private Date startTime;
    private Context context;
    private AdOvenMediaPlayer player;
    private boolean isMergedDuration;
    private int totalDuration;
    private VideoTrackingController controller;

    /**
     * Only stores the references; nothing runs until run is called.
     */
    public VideoProgressTracker(Context context, AdOvenMediaPlayer player, VideoTrackingController controller) {
        this.context = context;
        this.player = player;
        this.controller = controller;
    }


    @Override
    public void run() {
        isRun = true;
    }
}
