package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.PDServer;

/**
 * The start of the SDK on this machine, which has no Android device: under Robolectric, with the
 * server replacement running, a game's activity calls PDManager.login as a game does, and the
 * login screen that opens is drawn to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLogin {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PDServer.start(Uri.parse(PropertiesUtil.getCommPro(app, "pd_base_url")).getPort());
        PDManager.getInstance().init(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().login(game);
        PDSDKMainActivity main = Robolectric.buildActivity(PDSDKMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment screen = (DialogFragment) main.getSupportFragmentManager().getFragments().get(0);
        View root = screen.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen " + screen.getClass().getName() + " drawn to target/login-screen.png");
    }
}
