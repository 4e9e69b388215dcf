/*
 * Browses folders on disk, listing subfolders before audio files. A tapped folder is shown next. A
 * tapped file is played together with the folder's other files that the media store knows. show
 * sets the folder field and writes it to preferences each time, so the next view creation starts
 * where the user left off. goUp moves to the parent and is called from outside. show rebuilds
 * files and the adapter's names together, so one list position indexes both.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.MusicPlayer;
import ac.themusicplayer.pro.helpers.AudioFilter;
import ac.themusicplayer.pro.utils.PreferencesUtility;
import ac.themusicplayer.pro.utils.TimberUtils;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Library page 3: browses the folders, from the last one shown. The stored directory folder is
 * the top of the browsing: MainActivity's back calls goUp until the last folder is that one.
 */
public class FoldersFragmentMain extends Fragment {

    /**
     * Assigned in onCreateView, so show and goUp must not run before the view has been created.
     */
    private PreferencesUtility preferences;
    private ArrayAdapter<String> adapter;
    /**
     * Null until the first show call at the end of onCreateView.
     */
    private File folder;
    /**
     * Same order and length as the adapter's names; a click position is used to index it directly.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = PreferencesUtility.getInstance(getActivity());
        File start = new File(preferences.getLastFolder());
        // java.io.File normalises the path, dropping a trailing separator, so the stored top
        // compares equal to a start path written without one.
        String top = new File(preferences.getDirectoryFolder()).getPath();
        // Back must reach the top by going up, so a start outside it becomes the top.
        if (!start.getPath().equals(top) && !start.getPath().startsWith(top + File.separator)) {
            preferences.storeLastDirectoryFolder(start.getPath());
        }

        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    playFolderFrom(file);
                }
            }
        });
        show(start);
        return listView;
    }

    public void goUp() {
        // Call only after the view exists and while the current folder has a parent; getParentFile
        // returns null at a filesystem root.
        show(folder.getParentFile());
    }

    /**
     * Lists the folder's subfolders, then its audio files, each by name.
     */
    private void show(File newFolder) {
        folder = newFolder;
        // The folder is stored before it is listed, so even a folder that cannot be read becomes
        // the restart point.
        preferences.storeLastFolder(folder.getPath());
        files.clear();
        // listFiles returns null when the folder cannot be read or is not a directory; the page
        // then shows an empty list.
        File[] found = folder.listFiles(new AudioFilter());
        if (found != null) {
            Arrays.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // [b.mp3, Rock, a.mp3, jazz] sorts to [jazz, Rock, a.mp3, b.mp3]: folders come
                    // first, then each group by name ignoring case.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            files.addAll(Arrays.asList(found));
        }
        // The adapter is cleared and refilled from files in the same order, which keeps positions
        // aligned.
        adapter.clear();
        for (File file : files) {
            adapter.add(file.getName());
        }
    }

    /**
     * Plays the folder's files that the media store knows, in the listed order, from the tapped one.
     */
    private void playFolderFrom(File tapped) {
        List<Long> ids = new ArrayList<>();
        // Stays -1 unless the tapped file is found in the media store.
        int start = -1;
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            // One query per file, matching the DATA column exactly against the file's path.
            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{file.getPath()}, null);
            if (cursor.moveToFirst()) {
                // start takes ids.size() before the add, which is the index the tapped id
                // receives. With files [a, b, c] where only a and c are in the store, tapping c
                // gives start 1.
                if (file.equals(tapped)) {
                    start = ids.size();
                }
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        // A tapped file the media store does not know starts no playback.
        if (start < 0) {
            return;
        }
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        // The queue has no source id, so -1 and IdType.NA are passed.
        MusicPlayer.playAll(getActivity(), list, start, -1, TimberUtils.IdType.NA, false);
    }
}
