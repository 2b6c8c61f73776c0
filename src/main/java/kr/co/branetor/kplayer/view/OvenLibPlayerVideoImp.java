package kr.co.branetor.kplayer.view;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

/**
 * 영상 재생기(OvenMediaPlayer)가 그림을 그리는 SurfaceView.
 * PlayerService, KPlayerService가 getHolder()를 재생기의 setDisplay에 넘긴다.
 * 높이는 ImagePlayerView처럼 너비의 9/16을 따르고, 부모가 높이를 정해 주면 그 높이를 쓴다.
 */
public class OvenLibPlayerVideoImp extends SurfaceView
{
    float mRatio = 9f / 16f;

    public OvenLibPlayerVideoImp(Activity activity)
    {
        super(activity);

        // 재생 중에는 화면이 꺼지지 않게 한다.
        setKeepScreenOn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // 1080 px 너비는 607 px 높이가 된다. AT_MOST는 주어진 높이를 넘지 않는다.
        int playerHeight = (int) (getMeasuredWidth() * mRatio);

        if (heightMode == View.MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(getMeasuredWidth(), Math.min(heightSize, playerHeight));
        }
        else if (heightMode == View.MeasureSpec.UNSPECIFIED)
        {
            setMeasuredDimension(getMeasuredWidth(), playerHeight);
        }
    }
}
