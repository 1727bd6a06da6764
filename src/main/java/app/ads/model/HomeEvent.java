package app.ads.model;

/**
 * EventBus event posted by HomeReceiver.
 */
public class HomeEvent {
}
