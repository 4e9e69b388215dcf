package ac.themusicplayer.pro.widgets;

/**
 * An adapter whose rows can name themselves in the fast-scroll bubble.
 */
public interface BubbleTextGetter {

    /**
     * Takes an adapter position and returns the text the bubble shows for that row.
     */
    String getTextToShowInBubble(int pos);
}
