package ac.themusicplayer.pro.helpers;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for the folder browser.
 */

public class AudioFilter implements FileFilter {

    /**
     * Known audio file extensions.
     */
    private String[] extension = {
            ".midi", ".3gp", ".m4a", ".amr", ".flac",
            ".mp3", ".mp4", ".aac", ".ogg", ".wav"
    };

    /**
     * @param file the entry to check
     */
    @Override
    public boolean accept(File file) {

        // Any visible directory is accepted right away.
        if (file.isDirectory() && !file.isHidden())
            return true;

        else {
            // Otherwise only accept it if the name ends with a known audio extension
            for (String ext : extension)
                if (file.getName().toLowerCase().endsWith(ext))
                    return true;
        }
        // Reached for files and hidden directories whose lowercased name ends with none of the
        // listed extensions.
        return false;
    }
}
