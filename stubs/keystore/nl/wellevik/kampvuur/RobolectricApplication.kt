/*
 * The app as Robolectric starts it (named in robolectric.properties): the real MusicListApplication,
 * with the keystore stand-in installed before its first line runs.
 */
package nl.wellevik.kampvuur

class RobolectricApplication : MusicListApplication() {
    override fun onCreate() {
        NepAndroidKeyStore.installeer()
        super.onCreate()
    }
}
