/*
 * Gives callers access to stored queue events, creating one shared Room database and its DAO on
 * first use and reading a setting from the galdeliaInstallPreferences file. Each call goes
 * straight to the DAO, which rejects the main thread, so callers must already be on a background
 * thread. Loaded lists are handed to QueueEventCallback on that same thread. loadEvents returns
 * events at or after cutoffDate and then purges the older ones.
 */
package app.galdelia.queue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.google.gson.Gson;
import com.galdelia.android.store.QueueEventDatabase;
import com.galdelia.android.store.QueueEventDatabase_Impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueueEventRepository {
    public interface QueueEventCallback {
          void onEventsLoaded(List<QueueEvent> events);
    }

    public final QueueEventDao dao;
    public final ExecutorService executor;
    /**
     * Fixed at the moment of construction, 604,800,000 ms before it; the window does not move
     * forward over time unless this field is reassigned.
     */
    public Date cutoffDate = new Date(System.currentTimeMillis() - 604_800_000L); // Default: Past 7 days
    public final SharedPreferences prefs;

    public QueueEventRepository(Context context) {
          // Lazily create the shared database instance
          if (QueueEventDatabase.instance == null) {
              // Double-checked locking: the outer test skips the lock once the database exists,
              // and the inner test stops two threads that both passed it from building two
              // databases.
              synchronized (QueueEventDatabase.class) {
                  if (QueueEventDatabase.instance == null) {
                      QueueEventDatabase.instance = Room.databaseBuilder(context.getApplicationContext(),
                              QueueEventDatabase.class, "queue_event_database").build();
                  }
              }
          }
          // The cast requires the built instance to be the generated QueueEventDatabase_Impl
          // class.
          QueueEventDatabase_Impl db = (QueueEventDatabase_Impl) QueueEventDatabase.instance;
          QueueEventDao queueEventDao;
          if (db.queueEventDao != null) {
              queueEventDao = db.queueEventDao;
          } else {
              // Locking on the database object makes concurrent constructors share a single
              // QueueEventDaoImpl.
              synchronized (db) {
                  if (db.queueEventDao == null) {
                      db.queueEventDao = new QueueEventDaoImpl(db);
                  }
                  queueEventDao = db.queueEventDao;
              }
          }
          dao = queueEventDao;
          executor = Executors.newSingleThreadExecutor();
          prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
    }

    public Boolean isCacheEnabled() {
        // A missing key reads as false, so the cache counts as off until the flag is written.
        return prefs.getBoolean("GALDELIA_EVENT_CACHE_ENABLED", false);
    }

    public void save(QueueEvent event) {
        dao.insert(event);
    }

    public void loadEvents(QueueEventCallback callback) {
        // Reading before the purge does not change the result: the read takes rows at or after the
        // cutoff, while the purge removes only rows strictly before it.
        List<QueueEvent> events = dao.getEventsSince(cutoffDate);
        dao.deleteOlderThan(cutoffDate);
        callback.onEventsLoaded(events);
    }

    public void loadEventsByParams(Map params, QueueEventCallback callback) {
        callback.onEventsLoaded(dao.getEventsByParams(serializeParams(params)));
    }

    public void remove(QueueEvent event) {
        dao.delete(event);
    }

    // Serialize the params map as JSON
    public static String serializeParams(Map<String, String> params) {
        // A null map stays null, which getEventsByParams then matches against no rows.
        return params == null ? null : new Gson().toJson(params);
    }
}
