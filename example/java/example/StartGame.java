package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.PDServer;

/**
 * The start of the program on this machine, which has no Android device: under Robolectric, with
 * the server replacement running, the example game starts the platform and plays its part. The
 * player allows the microphone, logs in as a guest on the real chooser of the configured area
 * (PD_DOMAIN_AREA; the screen is drawn to target/login-screen.png), the game starts, asks for the
 * goods, pays (and does not), logs out and exits. Each result the game's receiver gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    /** Runs the game's main thread until the condition holds, for at most ten seconds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 2000 rounds of a 5 ms sleep, about ten seconds plus the time spent
        // running tasks. When the condition never holds it returns without failing, and the test
        // goes on.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            // Robolectric's paused main looper runs nothing by itself. idle runs the tasks posted
            // to it so far, including the platform's callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static boolean gameGot(String result) {
        // A synchronized list must be locked by hand while it is streamed, because the receiver
        // may add to it from another thread.
        synchronized (GameReceiver.received) {
            return GameReceiver.received.stream().anyMatch(entry -> entry[0].equals(result));
        }
    }

    /** The PD screen the platform opened on the game, once it is open. */
    private static PDSDKMainActivity pdScreen(GameActivity game) throws InterruptedException {
        Intent[] opened = new Intent[1];
        until(() -> {
            // Each call takes the next started intent off the queue, so intents for other screens
            // are dropped while waiting.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && PDSDKMainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        // Robolectric does not launch started activities, so the PD screen is built from its
        // intent and made visible here.
        return Robolectric.buildActivity(PDSDKMainActivity.class, opened[0]).setup().visible().get();
    }

    private static View shownView(FragmentActivity screen, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        // This expects the screen's first fragment to be the dialog on show. The looper runs first
        // so that the dialog is attached.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        return dialog.getDialog().findViewById(ResourcesUtil.getId(id));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server replacement listens on the port of pd_base_url. It must be up before the game
        // is created, because creating the game starts the platform.
        PDServer.start(Uri.parse(PropertiesUtil.getCommPro(app, "pd_base_url")).getPort());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The platform asked for a permission while the game was created; here the player allows
        // it.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // There is one grant answer, matching a single requested permission.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> gameGot("callBackInit"));

        game.platform.login(game, false);
        PDSDKMainActivity login = pdScreen(game);
        View chooser = ((DialogFragment) login.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        // The decor view has a size only after setup and visible, and createBitmap refuses a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(chooser.getWidth(), chooser.getHeight(), Bitmap.Config.ARGB_8888);
        chooser.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("login screen drawn to target/login-screen.png");
        shownView(login, "pd_sdk_dialog_login_gu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The guest confirmation may not show; when it does, it is confirmed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm")).performClick();
        }
        until(() -> gameGot("callBackLogin"));

        ChannelGameInfo player = new ChannelGameInfo();
        // The player's uid is that of the account the guest login just saved on the device.
        player.setGameUid(PDDBManager.getInstance().getLoginAcc().getmUserID());
        player.setRoleId("hero-1");
        player.setServerId("1");
        game.platform.gameStarted(game, player);
        game.platform.goodsData(game);
        until(() -> gameGot("callBackProductData"));

        game.platform.pay(game, new GoodsItem("1", "1", "60 Gems", "com.obvanix.demo.gems60", 0.99), "chest-7");
        // The pay screen opens on the game. Cancelling there gives the game a pay result without
        // paying.
        shownView(pdScreen(game), "pd_sdk_guest_cancel").performClick();
        until(() -> gameGot("callBackPay"));

        game.platform.logout(game);
        game.platform.exit(game);
        // Runs whatever logout and exit posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
