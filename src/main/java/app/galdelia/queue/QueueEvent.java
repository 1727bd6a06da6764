/*
 * Mutable row object that QueueEventDaoImpl writes to, and fills from, the QueueEvent table.
 */
package app.galdelia.queue;

import java.util.Date;
import java.util.Map;

public class QueueEvent {
      public int id;
      public Map<String, String> params; // stored as JSON text
      public Date date;
      public String endpoint;
}
