package tt.suc.dexunapp;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, not the app's: a phone's media framework knows each sound's
 * length, Robolectric's fake MediaPlayer has to be told (or MediaPlayer.create gives null). Then the
 * app's own DxApplication starts as the manifest names it.
 */
public class HostApplication extends DxApplication {
    @Override
    public void onCreate() {
        // Every sound reports 250 ms. This must happen before super.onCreate, because
        // DxApplication creates its players there.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        super.onCreate();
    }
}
