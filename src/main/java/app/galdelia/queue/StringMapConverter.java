package app.galdelia.queue;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// Type token for a map of string parameters
public class StringMapConverter extends TypeToken<Map<String, String>> {
}
