package nl.wellevik.kampvuur.data.track

/** The four ways a track can be moved within the queue. */
enum class ReorderDirection { TOP, BOTTOM, UP, DOWN }
