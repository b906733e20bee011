/*
 * Sets up the crash screen at app start. An uncaught crash shows a custom error screen with
 * details and a restart button that reopens Splash. A crash within 2000 ms of the previous one
 * does not reopen that screen.
 */
package dba.ir.moviehouse;

import android.app.Application;

import cat.ereza.customactivityoncrash.config.CaocConfig;

public class App extends Application {


        @Override
        public void onCreate() {
            super.onCreate();
            CaocConfig.Builder.create()
                    .enabled(true)
                    .showErrorDetails(true)
                    .showRestartButton(true)
                    .logErrorOnRestart(true)
                    .trackActivities(false)
                    .minTimeBetweenCrashesMs(2000)
                    .restartActivity(Splash.class)
                    .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                    .apply();

        }


}
