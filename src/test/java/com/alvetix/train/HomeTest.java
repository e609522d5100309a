/*
 * Drives the launcher activity under Robolectric and checks how the timetable archive is unpacked.
 * The first test starts the launcher twice and uses the database file's modification time to show
 * that the second start leaves an existing file alone. The second test writes its own
 * DEFLATE-compressed 7z archive, large enough to span several reads, and compares the extracted
 * bytes with the source.
 */
package com.alvetix.train;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import app.celltower.TowerDatabase;

import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** J1, the start: also the README's start command, which prints what the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartUnpacksTheTimetableOnceAndShowsTheFields() {
        // Setting up the activity runs its first start, which must leave a non-empty minfile.db in
        // the private filesdir directory.
        home screen = Robolectric.setupActivity(home.class);
        System.out.println("== The launcher shows ==\n" + TestSupport.texts(screen));
        File timetable = new File(screen.getDir("filesdir", Context.MODE_PRIVATE), "minfile.db");
        assertTrue(timetable.length() > 0);
        // This marks the file with a time of 1000 ms. If the next start rewrote the file,
        // lastModified would move and the assert after it would fail.
        assertTrue(timetable.setLastModified(1000));
        Robolectric.setupActivity(home.class);
        assertEquals(1000, timetable.lastModified());
        assertTrue(screen.findViewById(R.id.srccode) instanceof EditText);
        assertTrue(screen.findViewById(R.id.destcode) instanceof EditText);
        assertTrue(screen.findViewById(R.id.stncode) instanceof EditText);
    }

    @Test
    public void anEntryThatTakesSeveralReadsIsUnpackedWhole() throws Exception {
        home screen = Robolectric.setupActivity(home.class);
        // extractArchive gets only bare names, and the assert reads its output from this
        // directory, so the archive and the result both live here.
        File dir = screen.getDir("filesdir", Context.MODE_PRIVATE), data = new File(dir, "data");
        StringBuilder rows = new StringBuilder();
        // Each row looks like "1,27.7919\n", with the second number spread by multiplying by 7919.
        // 20000 such rows make a few hundred kilobytes of varied text, so the compressed entry is
        // not tiny and the test can rely on it taking more than one read.
        for (int i = 0; i < 20000; i++) rows.append(i).append(",27.").append(i * 7919 % 10000).append('\n');
        Files.write(data.toPath(), rows.toString().getBytes());
        try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "big.7z"))) {
            out.setContentCompression(SevenZMethod.DEFLATE);
            out.putArchiveEntry(out.createArchiveEntry(data, "big.db"));
            out.write(Files.readAllBytes(data.toPath()));
            out.closeArchiveEntry();
        }
        TowerDatabase.extractArchive("big.7z", "big.db");
        assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(dir, "big.db").toPath()));
    }
}
