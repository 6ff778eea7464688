/*
 * A CardView whose height always equals its measured width, because its measure step passes the
 * width spec in place of the height spec; the constructors only forward to CardView.
 */
package bramerex.nadion.com.nasamultimedialibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class SquareRelativeLayout extends CardView {

    public SquareRelativeLayout(Context context) {

        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr) {

        super(context, attr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr, int defStyle) {

        super(context, attr, defStyle);
    }

    /**
     * The four-argument View constructor exists from the Lollipop API level on, so this one is
     * marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the width is used for both dimensions to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
