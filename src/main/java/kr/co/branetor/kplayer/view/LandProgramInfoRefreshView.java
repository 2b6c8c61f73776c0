/*
 * Pull-to-refresh indicator that shows a spinning progress image, an arrow and a status text in a
 * centred vertical stack. Each of the four onReloading* overrides sets the spinner's visibility,
 * the arrow's target angle and the text, forwards to super, then re-measures and lays itself out.
 * The arrow turns toward its target a little on every draw, at 360 degrees per 500 ms, and
 * requests another draw each time. The most recent measure specs are kept so that this re-layout
 * can replay them.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

public class LandProgramInfoRefreshView extends ReloadingView {
    /**
     * Overwritten on every onMeasure, so applyLayout replays the latest specs, not the first ones.
     */
    int firstWidthMeasureSpec;
    int firstHeightMeasureSpec;
    boolean measured = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public LandProgramInfoRefreshView(Context context) {
        this(context, null);
    }

    public LandProgramInfoRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private AutoRotateImage ari;
    ArrowView arrow;
    TextView tv;
    private LinearLayout container;

    class ArrowView extends ImageView {

        /**
         * -1 marks that no frame has been drawn yet, so the first frame adds no rotation.
         */
        long lastDrawTime = -1;
        /**
         * Milliseconds for a full 360-degree turn; for example, 250 ms between frames turns the
         * arrow 180 degrees.
         */
        float interval = 500;
        float centerX;
        float centerY;
        /**
         * Degrees; 270 and 90 are the two resting targets, half a turn apart.
         */
        int angle = 270;
        int goalAngle = 270;





        public ArrowView(Context context) {
            super(context);

            setImageResource(R.drawable.icon_update_arrow_down);




        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Recomputed on every size change so the rotation pivots on the image's middle.
            float centerX = (float)w/2f;
            float centerY = (float)h/2f;
            this.centerX = centerX;
            this.centerY = centerY;

        }

        public void onReloading() {
            // Hidden while reloading, when the spinner shows instead.
            setVisibility(View.GONE);
        }

        public void onReloadingIndicate() {
            setVisibility(View.VISIBLE);
            // Only the target changes, so the arrow animates from its current angle toward 90.
            goalAngle = 90;

        }

        public void onReloadingVisible() {
            setVisibility(View.VISIBLE);
            // Both values snap to 270, so the arrow appears at rest with no animation.
            angle = 270;
            goalAngle = 270;

        }

        public void onReloadingCancel() {
            setVisibility(View.VISIBLE);
            // Only the target changes, so the arrow turns back from wherever it is toward 270.
            goalAngle = 270;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // The rotation wraps only this image's drawing and is undone by restore.
            canvas.rotate(angle, centerX, centerY);
            super.onDraw(canvas);
            long time = System.currentTimeMillis();

            if (lastDrawTime < 0) {
                lastDrawTime = time;
            }
            if (goalAngle > angle) {
                // Elapsed ms divided by interval, times 360; 16 ms gives 11.52, and the compound
                // assignment truncates the sum to int, so 90 becomes 101, then the result is
                // clamped at goalAngle.
                angle   += ((time - lastDrawTime)/interval)*360f;
                if (angle >= goalAngle) {
                    angle = goalAngle;
                }
            }
            else {
                // Equal angles also land here: the step is subtracted and then clamped straight
                // back, so a resting arrow stays put.
                angle   -= ((time - lastDrawTime)/interval)*360f;
                if (angle <= goalAngle) {
                    angle = goalAngle;
                }
            }
            lastDrawTime = time;
            // Requests the next frame on every draw, including at rest, which keeps lastDrawTime
            // close to the current time.
            invalidate();
            canvas.restore();

        }

    }

    public LandProgramInfoRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // ari is created before setProgressImage, which sets its image, so this order is required.
        ari = new AutoRotateImage(context);

        setProgressImage(R.drawable.icon_buffering);

        arrow = new ArrowView(context);
        tv = (TextView)View.inflate(context, R.layout.default_refresh_text, null);
        tv.setGravity(Gravity.CENTER);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.addView(ari);
        container.addView(arrow);
        container.addView(tv);
        // Vertical padding from a dimension resource, applied above and below the stack.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.refresh_padding);
        container.setPadding(0, padding, 0, padding);
        // The container fills the width, wraps its height and is centred vertically by
        // RelativeLayout rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(container, params);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measured = true;
        // Saved on every pass so applyLayout can repeat the last measurement.
        firstWidthMeasureSpec = widthMeasureSpec;
        firstHeightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onReloading() {
        arrow.onReloading();
        ari.setVisibility(View.VISIBLE);
        tv.setText("업데이트 중입니다.");
        super.onReloading();
        // After the visibility and text change, re-measures and lays out at the current size so
        // the new state shows at once.
        applyLayout();
    }

    private void applyLayout() {
        try {
            // Before any onMeasure both specs are 0, which is UNSPECIFIED with size 0; any
            // exception thrown here is caught and dropped.
            measure(firstWidthMeasureSpec, firstHeightMeasureSpec);
            layout(0, 0, getWidth(), getHeight());
        } catch (Exception e) {
        }
    }

    @Override
    public void onReloadingIndicate() {
        // Pull-past state: spinner hidden, arrow turning toward 90.
        ari.setVisibility(View.GONE);
        arrow.onReloadingIndicate();
        tv.setText("정보를 업데이트 합니다.");
        super.onReloadingIndicate();
        applyLayout();
    }

    @Override
    public void onReloadingVisible() {
        ari.setVisibility(View.GONE);
        arrow.onReloadingVisible();
        tv.setText("정보를 업데이트 합니다.");
        super.onReloadingVisible();
        applyLayout();
    }

    @Override
    public void onReloadingCancel() {
        ari.setVisibility(View.GONE);
        arrow.onReloadingCancel();
        tv.setText("정보를 업데이트 합니다.");
        super.onReloadingCancel();
        applyLayout();
    }

    /**
     * Changes only the spinner's image.
     */
    public void setProgressImage(int resId) {
        ari.setImageResource(resId);
    }
}
