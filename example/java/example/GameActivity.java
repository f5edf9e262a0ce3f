/*
 * Example game screen that wires the platform to the activity lifecycle. It creates the platform
 * object with the activity, starts it in onCreate, and then forwards every lifecycle step,
 * activity result, permission answer, new intent, configuration change and saved state to it.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;

/**
 * The example game's activity: it starts the platform when it is created and hands it its
 * lifecycle, results and permission answers, as a game does.
 */
public class GameActivity extends Activity {
    /**
     * The field is public so StartGame can call login, pay and the other platform calls on the
     * same instance the activity drives.
     */
    public final GameAccessImpl platform = new GameAccessImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platform.init(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume(this);
    }

    @Override
    protected void onPause() {
        // In the callbacks that wind the activity down, the platform is told before super runs.
        // This is the reverse of the starting callbacks, where super runs first.
        platform.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        platform.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        platform.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // StartGame calls this directly with a granted answer after setup, then waits for the
        // receiver to get callBackInit.
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        platform.onSaveInstanceState(outState);
    }
}
