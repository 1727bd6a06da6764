/*
 * One level's progress, read column by column from a Cursor that must already be on a row and must
 * contain every named column. Fields stay plain ints as stored, and the class is Serializable.
 */
package app.progress;

import android.database.Cursor;

import java.io.Serializable;

public class LevelRecord implements Serializable {
    public int id;
    public int imageNr;
    public int score;
    public int maxScore;
    public int completed;
    public int locked;
    public int orderId;
    public int timeSpent;
    public int chapterId;
    public int wasCompleted;
    public int noHearts;
    public int noHints;
    public int position;

    public LevelRecord(Cursor cursor) {
        // getColumnIndex gives -1 for a column the query left out, and getInt then fails, so the
        // query must select all of these.
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        imageNr = cursor.getInt(cursor.getColumnIndex("image_nr"));
        score = cursor.getInt(cursor.getColumnIndex("score"));
        // The stored column is named "max".
        maxScore = cursor.getInt(cursor.getColumnIndex("max"));
        completed = cursor.getInt(cursor.getColumnIndex("completed"));
        noHearts = cursor.getInt(cursor.getColumnIndex("no_hearts"));
        noHints = cursor.getInt(cursor.getColumnIndex("no_hints"));
        locked = cursor.getInt(cursor.getColumnIndex("locked"));
        orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        wasCompleted = cursor.getInt(cursor.getColumnIndex("wascompleted"));
        timeSpent = cursor.getInt(cursor.getColumnIndex("time_spent"));
        chapterId = cursor.getInt(cursor.getColumnIndex("chapter_id"));
        // The list replaces it with the row's position; until then it holds the image number.
        position = imageNr;
    }
}
