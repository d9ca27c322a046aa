// Stand-in for the Weex SDK's CenterImageSpan (the app maker's addition): an ImageSpan centred on its line.
package com.taobao.weex.ui.component.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        canvas.translate(x, (top + bottom - d.getBounds().height()) / 2f);
        d.draw(canvas);
        canvas.restore();
    }
}
