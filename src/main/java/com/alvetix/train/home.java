/*
 * The start screen. onCreate copies the packed timetable from assets and unpacks minfile.db only
 * when it is missing, on the UI thread and before the buttons are wired. The buttons then start
 * newtrainlist with the two route codes, or livestn with the station code.
 */
package com.alvetix.train;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.celltower.TowerDatabase;

import java.io.IOException;

/**
 * The launcher: unpacks the timetable at the first start, then opens the trains between two
 * stations or the live board of one station.
 */
public class home extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        new TowerDatabase(this).copyAssetToFiles("minfile.7z");
        try {
            // An IOException is only printed, and the buttons are wired regardless.
            TowerDatabase.extractArchiveIfMissing("minfile.7z", "minfile.db");
        } catch (IOException e) {
            e.printStackTrace();
        }
        EditText source = findViewById(R.id.srccode), dest = findViewById(R.id.destcode), station = findViewById(R.id.stncode);
        // The fields are read at click time. The same normalized codes go out under both src/dest
        // and srccode/destcode.
        findViewById(R.id.findtrains).setOnClickListener(v -> startActivity(new Intent(this, newtrainlist.class)
                .putExtra("src", code(source)).putExtra("dest", code(dest))
                .putExtra("srccode", code(source)).putExtra("destcode", code(dest))));
        findViewById(R.id.livestation).setOnClickListener(v -> startActivity(new Intent(this, livestn.class).putExtra("stn", code(station))));
    }

    static String code(EditText field) {
        // For example, " ndls " becomes "NDLS".
        return field.getText().toString().trim().toUpperCase();
    }
}
