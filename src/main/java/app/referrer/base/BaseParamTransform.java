/*
 * Abstract base that declares ParamTransform but leaves transform for subclasses to implement.
 */
package app.referrer.base;

public abstract class BaseParamTransform implements ParamTransform { }
