/*
 * Reads and writes the rows of the edge table, each an id, a name and an ARGB colour int, and maps
 * them to and from EdgeEntity objects. createTable builds and seeds the table once, when the
 * database is first created; the instance methods then fetch the database's writable handle on
 * each call. insert writes the new row id back onto the entity, and update and delete find their
 * row by that id, so an entity must come from queryEdges or insert before it is changed or
 * removed.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.music.entity.EdgeEntity;

import java.util.ArrayList;
import java.util.List;

import app.settings2.EdgeColorUtils;
import data.MusicDatabase;

/**
 * The edge lighting colours, in the "edge" table of the music database. Callers run it off the
 * main thread, as the database's other calls.
 */
public class EdgeEntityStore {
    /**
     * Created eagerly; the class has no fields of its own, so the one instance is only a handle.
     */
    private static final EdgeEntityStore instance = new EdgeEntityStore();

    public static EdgeEntityStore getInstance() {
        return instance;
    }

    /**
     * Called from MusicDatabase.onCreate. The two first colours are the ones the screen never
     * offers to delete, so the gradient always has colours.
     */
    public static void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so ordering by _id keeps
        // the order in which colours were added.
        db.execSQL("CREATE TABLE edge (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color INTEGER)");
        String name = EdgeColorUtils.getEdgeColorName();
        // The values are bound as arguments: the name is the shared base name with " 1" or " 2"
        // appended, and the colour is stored as a plain ARGB int.
        db.execSQL("INSERT INTO edge (name, color) VALUES (?, ?)", new Object[]{name + " 1", 0xFF00E5FF});
        db.execSQL("INSERT INTO edge (name, color) VALUES (?, ?)", new Object[]{name + " 2", 0xFFFF4081});
    }

    /**
     * Asked for on every call rather than kept in a field.
     */
    private SQLiteDatabase getDatabase() {
        return MusicDatabase.getInstance().getWritableDatabase();
    }

    /**
     * In the order they were added.
     */
    public List<EdgeEntity> queryEdges() {
        List<EdgeEntity> edges = new ArrayList<>();
        // The column order here fixes the indexes 0, 1 and 2 read below.
        Cursor cursor = getDatabase().rawQuery("SELECT _id, name, color FROM edge ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                EdgeEntity edge = new EdgeEntity();
                edge.setId(cursor.getInt(0));
                edge.setName(cursor.getString(1));
                edge.setColor(cursor.getInt(2));
                edges.add(edge);
            }
        } finally {
            // Closed in finally, so a failing getter still releases the cursor.
            cursor.close();
        }
        return edges;
    }

    public boolean containsName(String name) {
        // The name is bound, not spliced into the SQL; the column has default binary collation, so
        // the match is exact and case counts.
        Cursor cursor = getDatabase().rawQuery("SELECT 1 FROM edge WHERE name = ? LIMIT 1", new String[]{name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insert(EdgeEntity edge) {
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, and that value
        // is cast to int and stored on the entity.
        edge.setId((int) getDatabase().insert("edge", null, toValues(edge)));
    }

    public void update(EdgeEntity edge) {
        // Matches on _id only; with an id that has no row, nothing is updated.
        getDatabase().update("edge", toValues(edge), "_id = ?", new String[]{String.valueOf(edge.getId())});
    }

    public void delete(EdgeEntity edge) {
        getDatabase().delete("edge", "_id = ?", new String[]{String.valueOf(edge.getId())});
    }

    /**
     * _id is left out, so insert lets the database choose it and update never changes it.
     */
    private static ContentValues toValues(EdgeEntity edge) {
        ContentValues values = new ContentValues();
        values.put("name", edge.getName());
        values.put("color", edge.getColor());
        return values;
    }
}
