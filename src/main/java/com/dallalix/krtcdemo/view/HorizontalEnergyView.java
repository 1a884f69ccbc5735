/*
 * Draws a horizontal level meter of 15 square cells. setWaveData marks the first N cells as
 * enabled and redraws. layout computes each cell's square rectangle once the view's bounds are
 * known. onDraw outlines every cell in light gray and fills the enabled ones in blue. The per-cell
 * beans share a rectangle and an enabled flag between these three steps.
 */
package com.dallalix.krtcdemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dallalix.krtcdemo.R;
import com.dallalix.krtcdemo.model.HorizontalEnergyViewBean;
import com.dallalix.krtcdemo.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalEnergyView  extends View {

    /**
     * layout also divides by the literal 15, so both must change together.
     */
    private final int count = 15;
    private final int clearance = NumberFormatUtil.dp2px(5f);
    private final List<HorizontalEnergyViewBean> list = new ArrayList<HorizontalEnergyViewBean>();
    private final Paint backgroundPaint = new Paint();
    private final Paint paint = new Paint();

    public HorizontalEnergyView(Context context) {
        super(context);
        init();
    }

    public HorizontalEnergyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalEnergyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化数据
     */
    private void init(){
        list.clear();
        for (int i = 0; i < count; i++){
            HorizontalEnergyViewBean bean = new HorizontalEnergyViewBean();
            list.add(bean);
        }

        backgroundPaint.setStrokeWidth(3);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));

        paint.setAntiAlias(true);

    }


    /**
     * 设置数据
     */
    public void setWaveData(int value) {
        for (int i = 0; i < list.size(); i++) {
            // Values of 0 or less light no cells and values of 15 or more light all of them; a
            // value of 4 lights indexes 0 to 3.
            list.get(i).enable = i < value;
        }
        invalidate();
    }

    /**
     * 计算各方块位置
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Example: 300 px wide with a clearance of 10 px gives (300 - 149) / 15 = 10 px per cell,
        // so cell i starts at 20 * i + 4.
        int width = (r - l - (clearance * 15 - 1)) / 15;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).rect.left = (clearance + width) * i + 4;
            list.get(i).rect.right = list.get(i).rect.left + width;
            // The height is set equal to the width, which keeps each cell square and centred
            // vertically in the view.
            list.get(i).rect.top = ((b - t) / 2f - ((list.get(i).rect.right - list.get(i).rect.left) / 2f));
            list.get(i).rect.bottom = ((b - t) / 2f + ((list.get(i).rect.right - list.get(i).rect.left) / 2f));
        }

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < list.size(); i++) {
            HorizontalEnergyViewBean locationBean = list.get(i);
            canvas.drawRect(list.get(i).rect, backgroundPaint);
            if (locationBean.enable) {
                // The color is looked up on every draw for every enabled cell.
                paint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
                canvas.drawRect(list.get(i).rect, paint);
            }
        }
    }
}
