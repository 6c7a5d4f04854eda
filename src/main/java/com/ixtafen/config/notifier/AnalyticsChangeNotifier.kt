package com.ixtafen.config.notifier

/** The listeners registered for one kind of change. */
class AnalyticsChangeNotifier<T> {
    private val listeners = mutableListOf<T>()
    /**
     * notifyListeners iterates over a copy, so a listener may change the list while being
     * notified.
     */
    fun notifyListeners(action: (T) -> Unit) { listeners.toList().forEach(action) }
}
