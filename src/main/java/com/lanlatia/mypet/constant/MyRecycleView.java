/*
 * A RecyclerView that measures itself twice, capping the second pass's height at 1000 pixels with
 * an AT_MOST spec.
 */
package com.lanlatia.mypet.constant;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecycleView extends RecyclerView {
    public MyRecycleView(@NonNull Context context) {
        super(context);
    }

    public MyRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //hàm này để ghi đè hàm set chiều cao kích thước của Recycle view
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // AT_MOST lets the view be shorter than 1000 but never taller, whatever height its parent
        // allowed.
        int expandSpec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
