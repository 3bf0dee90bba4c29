package example;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static com.dorbetor.intecom.vtc.SdkTestCase.handBack;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.DeviceSetup;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.qualelio.game.channel.ChannelManager;
import com.qualelio.game.channel.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountServer;

/**
 * Does the game's part under Robolectric: starts the channel from the game's activity, signs up
 * and signs in on the SDK's screens against the server replacement, and prints what the game
 * receives. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        AccountServer server = AccountServer.start();
        GameInfo.realServer = server.url();
        GameInfo.googleTokenServer = server.url() + "/oauth2/v4/token";
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            DeviceSetup.prepare(game);
            ChannelManager.start(game, new ChannelManager.GameReceiver() {
                @Override
                public void onInitResult(boolean success) {
                    System.out.println("Game received init result: " + success);
                }

                @Override
                public void onMessage(Message msg) {
                    System.out.println("Game received message: " + msg);
                }

                @Override
                public void onLogoutSuccess() {
                    System.out.println("Game received logout");
                }
            });

            ChannelManager.login();
            Intent loginRequest = shadowOf(game).getNextStartedActivityForResult().intent;
            final Login login = Robolectric.buildActivity(Login.class, loginRequest).setup().get();

            login.findViewById(R.id.tv_Register).performClick();
            Intent registerRequest = shadowOf(login).getNextStartedActivityForResult().intent;
            final Register register = Robolectric.buildActivity(Register.class, registerRequest).setup().get();
            ((EditText) register.findViewById(R.id.txt_Register_UserName)).setText("ngoisao01");
            ((EditText) register.findViewById(R.id.txt_Register_Password)).setText("thoitrang01");
            register.findViewById(R.id.btn_Register).performClick();
            waitFor(() -> register.isFinishing());
            handBack(login, register);

            login.findViewById(R.id.btn_Login).performClick();
            waitFor(() -> login.isFinishing());
            handBack(game, login);
        } finally {
            server.stop();
        }
    }
}
