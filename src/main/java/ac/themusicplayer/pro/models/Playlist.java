/*
 * Immutable pair of a playlist's id and name.
 */
package ac.themusicplayer.pro.models;

public class Playlist {

    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
