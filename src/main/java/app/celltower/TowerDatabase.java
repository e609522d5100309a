/*
 * Static helpers around SQLDroid JDBC databases kept in the app's private filesdir directory. Data
 * files arrive either as a copied asset or as a named entry pulled out of a 7z archive.
 * importDatabase then either opens a file directly or copies its schema and rows into
 * defaultConnection. The connection and statement pair set by openDatabase or importDatabase
 * serves queryRows, queryColumn and queryColumnOrDefault, while connect returns a separate
 * connection. The constructor must run first, because every filesdir path is built from the static
 * context it sets.
 */
package app.celltower;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alvetix.train.R;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class TowerDatabase {

    /**
     * Set by the constructor and read by every method that builds a filesdir path.
     */
    public static Context context;
    /**
     * The in-memory import target; this class only reads these two, copying them into connection
     * and statement.
     */
    public static Connection defaultConnection;
    public static Statement defaultStatement;
    /**
     * The current pair, replaced by openDatabase and importDatabase; all query helpers except
     * queryRowsWithStatement run on statement.
     */
    public static Connection connection;
    public static Statement statement;

    /**
     * Writes the bytes of the first entry whose name equals output's file name, then stops; if no
     * entry matches, output is left as it is. The whole entry is held in one array sized from
     * getSize. Afterwards the archive file is deleted and the result of the delete is printed.
     */
    static public void extractEntry(File archive, File output) throws IOException {
        SevenZFile reader = new SevenZFile(archive);
        SevenZArchiveEntry entry;
        while ((entry = reader.getNextEntry()) != null) {
            if (!entry.getName().equals(output.getName())) {
                continue;
            }
            final FileOutputStream fileOutputStream = new FileOutputStream(output);
            final byte[] content = new byte[(int) entry.getSize()];
            InputStream file7zEntryInputStream = reader.getInputStream(entry);
            if(file7zEntryInputStream != null) {
                // One read may deliver only part of the entry, so it is read until full.
                new DataInputStream(file7zEntryInputStream).readFully(content);
                fileOutputStream.write(content);
                fileOutputStream.close();
            } else {
                // A matched entry with no stream aborts here, after the output file was already
                // opened and so truncated.
                throw new IllegalStateException("No current 7z entry");
            }
            break;
        }
        reader.close();
        System.out.println(archive.delete());
    }

    /**
     * Resolves both names inside filesdir and re-extracts every time, replacing any target
     * content.
     */
    static public void extractArchive(String source,String target) throws IOException {
        source = context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source;
        target = context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+target;
        File out = new File(target);
        // createNewFile makes an empty file only when none exists; for an existing zero-length
        // file it returns false and changes nothing.
        if (!out.exists() || out.length() == 0)
            out.createNewFile();
        File archive = new File(source);
        extractEntry(archive,out);
        archive.delete();
    }
    /**
     * Like extractArchive, but unpacks only when the target is missing or empty, so data already
     * extracted is kept.
     */
    static public void extractArchiveIfMissing(String source,String target) throws IOException {
        source = context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source;
        target = context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+target;
        File out = new File(target);
        if (!out.exists() || out.length() == 0) {
            out.createNewFile();
            File archive = new File(source);
            extractEntry(archive, out);
            archive.delete();
        }
    }
    /**
     * Opens filesdir/<source>.db through SQLDroid and makes it the current pair. The driver
     * instance is registered so that DriverManager accepts jdbc:sqldroid: URLs.
     */
    static public void openDatabase(String source) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        String src = "jdbc:sqldroid:"+ context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source+".db";
        Driver driver = (Driver) Class.forName("org.sqldroid.SQLDroidDriver").newInstance();
        DriverManager.registerDriver(driver);
        connection = DriverManager.getConnection(src);
        statement = connection.createStatement();
    }

    /**
     * A connection of its own to "<source>.db" in filesdir, leaving the static pair to other
     * threads.
     */
    static public Connection connect(String source) throws ClassNotFoundException, SQLException {
        // Loads the SQLDroid driver class before the URL is resolved; the caller owns the returned
        // connection and must close it.
        Class.forName("org.sqldroid.SQLDroidDriver");
        return DriverManager.getConnection("jdbc:sqldroid:" + context.getDir("filesdir", Context.MODE_PRIVATE) + "/" + source + ".db");
    }

    /**
     * localtow is opened directly every time. For any other source, a sqlmemory resource of yes
     * copies the file's schema and rows, statement by statement, into the default pair, which
     * becomes current; any other value opens the file directly.
     */
    static public void importDatabase(String source) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        boolean cache = source.equals("localtow");
        if(cache){
            openDatabase(source);
            return;
        }
        if(context.getResources().getString(R.string.sqlmemory).equals("yes")){
            String src = context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source+".db";
            connection = defaultConnection;
            statement = defaultStatement;
            long t1 = new Date().getTime();
            // The import connection and its statement are closed on every path.
            try (Connection importconnection = DriverManager.getConnection("jdbc:sqldroid:" + src);
                 Statement importstatement = importconnection.createStatement()) {
                // sqlite_master columns are type, name, tbl_name, rootpage and sql, so index 1 is
                // the name and index 4 the creating statement.
                ArrayList<String[]> master = queryRowsWithStatement("select * from main.sqlite_master ;",importstatement);
                for(String[] mrow : master){
                    String tablename = mrow[1];
                    String tablecreate = mrow[4];
                    try {
                        statement.executeUpdate(tablecreate);
                    } catch (Exception e){
                        // an automatic index (no statement) or an entry that already exists is
                        // skipped, and the import goes on with the next one
                        continue;
                    }
                    // Only tables hold rows; an index or trigger has its schema alone.
                    if (!mrow[0].equals("table")) {
                        continue;
                    }
                    // A table without rows gives null here, not an empty list.
                    ArrayList<String[]> table  = queryRowsWithStatement("select * from " + tablename+" ;",importstatement);
                    if (table == null) {
                        continue;
                    }
                    for(String[] row : table){
                        String insert = "insert into " + tablename +" values(";
                        for(String val : row){
                            // Every value goes in as a double-quoted literal with inner quotes
                            // doubled, so ab"c becomes "ab""c", and a null value as NULL.
                            insert+= val == null ? ",NULL" : ",\""+val.replace("\"", "\"\"")+"\"";
                        }
                        insert+=");";
                        // Removes the comma before the first value, so insert into t
                        // values(,"a",NULL); becomes insert into t values("a",NULL);. That comma
                        // is the first one only while the table name has none.
                        insert = insert.replaceFirst(",","");
                        statement.executeUpdate(insert);
                    }
                }
            }
            System.out.println("loop over");
            Date end = new Date();
            long time = end.getTime() - t1;
            System.out.println("initing "+source+" : " + time );
        }else{
            openDatabase(source);
        }

    }

    public TowerDatabase(Context c) {
        this.context = c;
    }

    /**
     * Returns each row as a String array in column order, reading each value by its column name. A
     * query with no rows gives null rather than an empty list, so callers must check for it.
     */
    public static ArrayList<String[]> queryRowsWithStatement(String query, Statement s) throws SQLException {
        System.out.println(query);
        ArrayList<String[]> retrow = new ArrayList<>();
        ResultSet temp = s.executeQuery(query);
        ResultSetMetaData metadata = temp.getMetaData();
        int columns = metadata.getColumnCount();
        String[] row = null;
        if (!temp.next()) {
            return null;
        }
        do {
            row = new String[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = temp.getString(metadata.getColumnName(i + 1));
            }
            retrow.add(row);
        } while (temp.next());
        return retrow;
    }


    /**
     * Same as queryRowsWithStatement, but runs on the current statement.
     */
    static public ArrayList<String[]> queryRows(String query) throws SQLException {
        System.out.println(query);
        ArrayList<String[]> retrow = new ArrayList<>();
        ResultSet temp = statement.executeQuery(query);
        ResultSetMetaData metadata = temp.getMetaData();
        int columns = metadata.getColumnCount();
        String[] row = null;
        if (!temp.next()) {
            return null;
        }
        do {
            row = new String[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = temp.getString(metadata.getColumnName(i + 1));
            }
            retrow.add(row);
        } while (temp.next());
        return retrow;
    }

    /**
     * Collects one column from every row. An empty result gives the single entry X, so the list is
     * ["X"] and never empty.
     */
    static public ArrayList<String> queryColumn(String query, String column) throws SQLException {
        ArrayList<String> retval = new ArrayList<String>();
        ResultSet temp = statement.executeQuery(query);
        if (!temp.next()) {
            retval.add("X");
            return retval;
        }
        do {
            retval.add(temp.getString(column));
        } while (temp.next());
        return retval;
    }

    /**
     * As queryColumn, but the caller picks the placeholder: no rows gives [defval].
     */
    static public ArrayList<String> queryColumnOrDefault(String query, String column, String defval) throws SQLException {
        ArrayList<String> retval = new ArrayList<String>();
        ResultSet temp = statement.executeQuery(query);
        if (!temp.next()) {
            retval.add(defval);
            return retval;
        }
        do {
            retval.add(temp.getString(column));
        } while (temp.next());
        return retval;
    }

    /**
     * Copies the named asset into filesdir once, and keeps a file that is already there with
     * content. Errors are logged and swallowed, leaving whatever part was written.
     */
    public void copyAssetToFiles(String source){
        File file = new File(context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source);
        if (file.exists() && file.length() != 0) {
            return;
        }
        try {
            InputStream in = context.getAssets().open(source);
            Environment.getDataDirectory();
            File newDir = new File(context.getDir("filesdir", Context.MODE_PRIVATE)+"/"+source);
            if (!newDir.exists() || newDir.length() == 0) {
                newDir.createNewFile();
            }
            OutputStream fio = new FileOutputStream(newDir);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the copy; each chunk is at most
            // 1024 bytes.
            while ((len = in.read(buf)) >= 0) {
                fio.write(buf, 0, len);
            }
            fio.flush();
            in.close();
            fio.close();
        } catch (Exception e) {
            Log.e("errorgot", e.toString());
            e.printStackTrace();
        }
    }
}
