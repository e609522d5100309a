/*
 * Stand-in for the tower file server (R.string.towerserver, http://localhost:8089/): GET
 * /<mcc>-<mnc>.7z answers a 7z holding <mcc>-<mnc>.db, whose table celldb (lac, cid, lat, lon)
 * holds that operator's towers from stubs/towers.csv. It builds the database with the SQLite of
 * the Robolectric run that starts it.
 */
package standin;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class TowerFileStandIn {
    static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            try {
                String name = exchange.getRequestURI().getPath().replaceAll("^/|\\.7z$", "");
                String[] operator = name.split("-");
                File dir = Files.createTempDirectory("towers").toFile();
                File db = new File(dir, name + ".db"), archive = new File(dir, name + ".7z");
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
                database.execSQL("create table celldb (lac INTEGER, cid INTEGER, lat REAL, lon REAL)");
                for (String[] tower : HttpsStandIn.rows("towers.csv")) {
                    if (tower[0].equals(operator[0]) && tower[1].equals(operator[1])) {
                        database.execSQL("insert into celldb values (?, ?, ?, ?)", new Object[]{tower[2], tower[3], tower[4], tower[5]});
                    }
                }
                database.close();
                try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
                    SevenZArchiveEntry entry = out.createArchiveEntry(db, db.getName());
                    out.putArchiveEntry(entry);
                    out.write(Files.readAllBytes(db.toPath()));
                    out.closeArchiveEntry();
                }
                HttpsStandIn.answer(exchange, "application/x-7z-compressed", Files.readAllBytes(archive.toPath()));
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
