/*
 * Single-method contract that maps one string parameter map to another.
 */
package app.referrer.base;

import java.util.Map;

public interface ParamTransform {
    Map<String, String> transform(Map<String, String> params);
  }
