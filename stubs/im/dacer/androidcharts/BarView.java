/*
 * Stand-in for dacer's AndroidCharts BarView: a small working bar chart. Each value of the data
 * list is drawn as a bar whose height is its share of the given maximum, with the text of the
 * bottom list under it.
 */
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class BarView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;
    private final float textMargin;

    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<Integer> dataList = new ArrayList<>();
    private int max = 1;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = dp(22);
        barGap = dp(8);
        textMargin = dp(4);
        barPaint.setColor(Color.parseColor("#FF4081"));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    public void setDataList(ArrayList<Integer> dataList, int max) {
        this.dataList = dataList;
        this.max = max > 0 ? max : 1;
        requestLayout();
        invalidate();
    }

    private int barCount() {
        return Math.max(bottomTextList.size(), dataList.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (barGap + barCount() * (barWidth + barGap));
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec),
                resolveSize((int) dp(200), heightMeasureSpec));
    }

    /**
     * Each bar is drawn at its full height on the first draw. The library's BarView instead grows
     * the bars step by step in an animation after setDataList.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float chartBottom = getHeight() - textHeight - textMargin;
        for (int i = 0; i < barCount(); i++) {
            float left = barGap + i * (barWidth + barGap);
            if (i < dataList.size()) {
                float share = Math.min(1f, Math.max(0f, dataList.get(i) / (float) max));
                canvas.drawRect(left, chartBottom - share * chartBottom, left + barWidth, chartBottom, barPaint);
            }
            if (i < bottomTextList.size()) {
                canvas.drawText(bottomTextList.get(i), left + barWidth / 2,
                        getHeight() - metrics.descent, textPaint);
            }
        }
    }
}
