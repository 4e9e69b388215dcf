/*
 * Background task whose work step returns null and assigns nothing to newVersion.
 */
package ac.themusicplayer.pro.helpers;

import android.os.AsyncTask;

public class VersionChecker extends AsyncTask<String, String, String> {

    String newVersion;

    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
