package com.alvetix.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1, the start: also the README's start command, which prints what the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartUnpacksTheTimetableOnceAndShowsTheFields() {
        home screen = Robolectric.setupActivity(home.class);
        System.out.println("== The launcher shows ==\n" + TestSupport.texts(screen));
        File timetable = new File(screen.getDir("filesdir", Context.MODE_PRIVATE), "minfile.db");
        assertTrue(timetable.length() > 0);
        assertTrue(timetable.setLastModified(1000));
        Robolectric.setupActivity(home.class);
        assertEquals(1000, timetable.lastModified());
        assertTrue(screen.findViewById(R.id.srccode) instanceof EditText);
        assertTrue(screen.findViewById(R.id.destcode) instanceof EditText);
        assertTrue(screen.findViewById(R.id.stncode) instanceof EditText);
    }
}
