package ac.themusicplayer.pro.listeners;

/**
 * Told by the hosting activity when the player's state changes.
 */
public interface MusicStateListener {

    /**
     * The track, or its playing state, changed.
     */
    void onMetaChanged();

    /**
     * The library changed and the list should be loaded again.
     */
    void restartLoader();

    /**
     * Called when a playlist changes.
     */
    void onPlaylistChanged();
}
