package com.dallalix.krtcdemo.adapter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the video tiles of the live room, keyed by an int (0 for the local preview, a user's key
 * for a subscribed stream), and lays them out as an even grid: the local tiles first, then the
 * remote ones in the order they were added.
 */
public class VideoGridContainer extends RelativeLayout {

    private final Map<Integer, GLSurfaceView> mLocalViews = new LinkedHashMap<>();
    private final Map<Integer, GLSurfaceView> mRemoteViews = new LinkedHashMap<>();

    public VideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tile already under that key (local or remote as given) is replaced by the new view.
     */
    public void addUserVideoSurface(int key, GLSurfaceView surfaceView, boolean isLocal) {
        Map<Integer, GLSurfaceView> views = isLocal ? mLocalViews : mRemoteViews;
        GLSurfaceView old = views.remove(key);
        if (old != null) {
            removeView(old);
        }
        views.put(key, surfaceView);
        addView(surfaceView, new LayoutParams(0, 0));
    }

    /**
     * Does nothing when no tile of that kind is under the key.
     */
    public void removeUserVideo(int key, boolean isLocal) {
        GLSurfaceView view = (isLocal ? mLocalViews : mRemoteViews).remove(key);
        if (view != null) {
            removeView(view);
        }
    }

    /**
     * The keys of the remote (subscribed) tiles, in the order they were added; the local preview
     * is not counted.
     */
    public List<Integer> getList() {
        return new ArrayList<>(mRemoteViews.keySet());
    }

    /**
     * Sizes and places every tile before RelativeLayout measures it. n tiles take
     * ceil(sqrt(n)) columns and as many rows as needed, e.g. 1 fills the area, 2 sit side by
     * side, 3 or 4 make a 2 x 2 grid, 5 a 3 x 2 grid.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<GLSurfaceView> tiles = new ArrayList<>(mLocalViews.values());
        tiles.addAll(mRemoteViews.values());
        int count = tiles.size();
        if (count > 0) {
            int columns = (int) Math.ceil(Math.sqrt(count));
            int rows = (count + columns - 1) / columns;
            int tileWidth = MeasureSpec.getSize(widthMeasureSpec) / columns;
            int tileHeight = MeasureSpec.getSize(heightMeasureSpec) / rows;
            for (int i = 0; i < count; i++) {
                LayoutParams lp = (LayoutParams) tiles.get(i).getLayoutParams();
                lp.width = tileWidth;
                lp.height = tileHeight;
                lp.leftMargin = (i % columns) * tileWidth;
                lp.topMargin = (i / columns) * tileHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
