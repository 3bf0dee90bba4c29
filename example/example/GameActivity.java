package example;

import android.app.Activity;
import android.content.Intent;

import com.qualelio.game.channel.ChannelManager;

/**
 * The game's activity, as far as the channel needs it: it hands its activity results on.
 */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelManager.onActivityResult(requestCode, resultCode, data);
    }
}
