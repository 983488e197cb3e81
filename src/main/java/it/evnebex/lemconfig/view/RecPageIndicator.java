/*
 * Draws a horizontal row of page markers, one per rec, using the active bitmap at index activeRec
 * and the normal bitmap for the rest. Both bitmaps are decoded in each constructor. onMeasure and
 * drawRec use the same per-slot stride, so the measured width matches the drawn row. Setters that
 * change the count or spacing request a new layout as well as a redraw.
 */
package it.evnebex.lemconfig.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import it.evnebex.lemconfig.R;

public class RecPageIndicator extends View {

	int totalNoOfRecs;
	int activeRec;
	int recSpacing;
	int horizontalSpace = 5;
	int x = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Bitmap activeRecBitmap;
	Bitmap normalRecBitmap;

    public RecPageIndicator(Context context) {
        super(context);

        activeRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_active);
        normalRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_normal);
    }

    public RecPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        activeRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_active);
        normalRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_normal);
    }

    public RecPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        activeRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_active);
        normalRecBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_normal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRec(canvas);
        super.onDraw(canvas);
    }

    /**
     * Draw indicators for total No Of Recs depending on active rec
     */
    private void drawRec(Canvas canvas) {
        x = 0;
        
    	for(int i = 0; i < totalNoOfRecs; i++) {
            // An activeRec outside 0 to totalNoOfRecs-1 leaves every slot drawn with the normal
            // bitmap.
            if (i == activeRec) {
                canvas.drawBitmap(activeRecBitmap, x, 0, paint);
            } else {
                canvas.drawBitmap(normalRecBitmap, x, 0, paint);
            }
            // Every slot advances by the active bitmap's width plus 5 px plus recSpacing; with
            // width 20 and spacing 3, bitmaps land at x 0, 28, 56, 84.
            x = x + activeRecBitmap.getWidth() + horizontalSpace + recSpacing;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers every slot including its trailing gap, so 4 recs at width 20 and spacing 3
        // request 112 px; height is one bitmap tall.
        setMeasuredDimension(resolveSize(totalNoOfRecs * (activeRecBitmap.getWidth() + horizontalSpace + getRecSpacing()), widthMeasureSpec),
                             resolveSize(activeRecBitmap.getHeight(), heightMeasureSpec));
    }

    public void refresh() {
    	x = 0;
    	
    	invalidate();
    }
    
    public int getTotalNoOfRecs() {
        return totalNoOfRecs;
    }

    public void setTotalNoOfRecs(int totalNoOfRecs) {
        this.totalNoOfRecs = totalNoOfRecs;
        x = 0;
        requestLayout();
        invalidate();
    }

    public int getActiveRec() {
        return activeRec;
    }

    /**
     * Only the highlight moves, so a redraw is enough without a new layout pass.
     */
    public void setActiveRec(int activeRec) {
        this.activeRec = activeRec;
        x = 0;
        invalidate();
    }

    public int getRecSpacing() {
    	return recSpacing;
    }
    
    public void setRecSpacing(int recSpacing) {
    	this.recSpacing = recSpacing;
    	x = 0;
    	requestLayout();
    	invalidate();
    }
}
