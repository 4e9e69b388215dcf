/*
 * Immutable record of one album; AlbumDetailFragment matches its argument against id and shows
 * title and artistName.
 */
package ac.themusicplayer.pro.models;

public class Album {

    public final long id;
    public final String title;
    public final String artistName;
    public final long artistId;

    public Album(long id, String title, String artistName, long artistId) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
    }
}
