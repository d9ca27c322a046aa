// Stand-in for the NodeMedia player's NodePlayerView: the frame that holds the render surface (nothing is drawn).
package cn.nodemedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

public class NodePlayerView extends FrameLayout {
    public enum RenderType { SURFACEVIEW, TEXTUREVIEW }

    public enum UIViewContentMode { ScaleToFill, ScaleAspectFit, ScaleAspectFill }

    private UIViewContentMode contentMode = UIViewContentMode.ScaleAspectFit;

    public NodePlayerView(Context context) {
        super(context);
    }

    public NodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderType(RenderType type) {
        removeAllViews();
        addView(type == RenderType.SURFACEVIEW ? new SurfaceView(getContext()) : new TextureView(getContext()),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This mode is only stored, and nothing here is scaled by it.
     */
    public void setUIViewContentMode(UIViewContentMode mode) {
        contentMode = mode;
    }
}
