/*
 * A dialog factory and the background download of one operator's tower database. downloadTowers
 * streams the archive from the towerserver URL into filesdir, unpacks it with TowerDatabase, and
 * only then records the .db path in the "paths" preferences. StringHelper.getSavedPath reads that
 * path, so no path exists before unpacking has finished. The downloading set keeps the same
 * operator from being fetched twice at once.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvetix.train.R;

import app.celltower.StringHelper;
import app.celltower.TowerDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Dialogs and the per-operator tower files of the offline cell tower lookup.
 */
public class CryptoHelper {

    /**
     * Operators whose tower file is being fetched, so that one file is fetched once at a time.
     */
    public static final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    /**
     * An empty dialog for the caller to fill and show.
     */
    public static AlertDialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity).create();
    }

    /**
     * On a new thread, fetches <mcc>-<mnc>.7z from the tower file server, unpacks <mcc>-<mnc>.db
     * into filesdir and records its path under "tower<mcc>-<mnc>". When a lookup is waiting for
     * the file (background false) the user is told that it is being fetched.
     */
    public static void downloadTowers(Activity activity, int mcc, int mnc, boolean background) {
        String name = mcc + "-" + mnc;
        // This comes before the duplicate check, so the toast also shows while a fetch of the same
        // file is already running.
        if (!background) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "Fetching offline towers, try again shortly", Toast.LENGTH_LONG).show());
        }
        // add returns false when the name is already present. For example, a second call for
        // 404-10 during its fetch returns without starting a thread.
        if (!downloading.add(name)) {
            return;
        }
        new Thread(() -> {
            try {
                new TowerDatabase(activity);
                // getDir creates the private directory if needed; the archive and the .db both
                // live there.
                File archive = new File(activity.getDir("filesdir", Context.MODE_PRIVATE), name + ".7z");
                // The towerserver string is joined directly to "404-10.7z"-style names, so it has
                // to end with a separator.
                try (InputStream in = new URL(activity.getString(R.string.towerserver) + name + ".7z").openStream();
                     OutputStream out = new FileOutputStream(archive)) {
                    in.transferTo(out);
                }
                TowerDatabase.extractArchive(name + ".7z", name + ".db");
                String path = new File(activity.getDir("filesdir", Context.MODE_PRIVATE), name + ".db").getPath();
                // commit writes synchronously, so the path is stored before finally frees the
                // name.
                activity.getSharedPreferences(StringHelper.PATHS, Context.MODE_PRIVATE).edit().putString("tower" + name, path).commit();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after failures too, so a later call can try again.
                downloading.remove(name);
            }
        }).start();
    }
}
