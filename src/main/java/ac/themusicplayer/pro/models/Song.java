/*
 * Immutable record of one song's media store fields, set once in the constructor.
 * ArtistMusicFragment shows the title, the album name and the duration, dividing duration by 1000
 * to get whole seconds for display.
 */
package ac.themusicplayer.pro.models;

/**
 * One song of the media store.
 */
public class Song {

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    /**
     * In milliseconds.
     */
    public final int duration;
    public final int trackNumber;
    /**
     * The song's file path.
     */
    public final String data;

    public Song(long id, long albumId, long artistId, String title, String artistName,
                String albumName, int duration, int trackNumber, String data) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.data = data;
    }
}
