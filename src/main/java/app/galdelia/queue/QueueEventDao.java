/*
 * Data-access contract for queue events: insert, read or purge by date, delete by id, and lookup
 * by params text.
 */
package app.galdelia.queue;

import java.util.Date;
import java.util.List;

public interface QueueEventDao {
      long insert(QueueEvent queueEvent);

      List<QueueEvent> getEventsSince(Date cutoffDate);

      void deleteOlderThan(Date cutoffDate);

      void delete(QueueEvent queueEvent);

      List<QueueEvent> getEventsByParams(String params);
}
