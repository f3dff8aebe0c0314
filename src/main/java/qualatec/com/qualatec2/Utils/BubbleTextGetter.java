package qualatec.com.qualatec2.Utils;

/**
 * Interface if you need a custom text to be shown in a scrollBar's bubble
 */
public interface BubbleTextGetter {
    /**
     * Maps a list position to the text shown in the bubble.
     */
    String getTextToShowInBubble(int pos);
}
