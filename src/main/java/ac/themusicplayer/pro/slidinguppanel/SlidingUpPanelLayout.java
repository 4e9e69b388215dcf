package ac.themusicplayer.pro.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The now-playing panel, with the calls the screens use to open and close it.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void anchorPanel() {
        // Counted as open by isPanelExpanded, like EXPANDED.
        setPanelState(PanelState.ANCHORED);
    }

    public void collapsePanel() {
        // The only state, of the three used here, that isPanelExpanded reports as closed.
        setPanelState(PanelState.COLLAPSED);
    }

    /**
     * True when open, anchored or fully: the screens open the panel by anchoring it, and back
     * has to close it either way.
     */
    public boolean isPanelExpanded() {
        PanelState state = getPanelState();
        return state == PanelState.EXPANDED || state == PanelState.ANCHORED;
    }
}
