package signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in screens of the login providers (LINE, VK, Facebook, Twitter, Naver,
 * VTC), whose SDKs are not served here. Started for a result, it answers at once as the
 * provider's screen would: RESULT_OK with a token, an id and a name for the account that the test
 * or the run chose for that provider, or RESULT_CANCELED when none is chosen. The same account
 * always gets the same token and id. Twitter's compose screen is the same: it posts for the
 * chosen account, or cancels.
 */
public class ProviderSignIn extends Activity {
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";

    private static final Map<String, String> chosen = new HashMap<>();

    /** Chooses the account that signs in to provider; null takes the choice back. */
    public static void choose(String provider, String accountName) {
        if (accountName == null) {
            chosen.remove(provider);
        } else {
            chosen.put(provider, accountName);
        }
    }

    public static Intent intent(Context context, String provider) {
        return new Intent(context, ProviderSignIn.class).putExtra(EXTRA_PROVIDER, provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        String name = chosen.get(provider);
        if (name == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_TOKEN, provider + "-token-" + name)
                    .putExtra(EXTRA_ID, provider + "-" + name)
                    .putExtra(EXTRA_NAME, name));
        }
        finish();
    }
}
