package nl.wellevik.kampvuur.data.push

/** Platform-sleutel voor push-endpoints. */
object PushPlatform { const val ANDROID = "android" }
