/*
 * Checks LianmaiAccountManager.applyAuth. A forced call asks the bind path and answers the caller
 * with the public key, b2 and public id. An unforced call answers from what the last forced call
 * stored, without a request. A forced call with no callback still refreshes that store, which the
 * last step polls for by repeating unforced calls until one reports the new key.
 */
package com.lanmera.lianmai.gme;

import com.lanmera.app.TestApp;
import com.lanmera.game.BattleTestSupport;
import com.lanmera.im.auth.AuthCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LianmaiAccountManagerTest {

    private static final String PATH = "/im/mixun/bind/account";

    private TestApp.Backend backend;
    /**
     * A copy-on-write list, because answers may be added from another thread while the test reads
     * them.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    private AuthCallback recorder() {
        return new AuthCallback() {
            @Override
            public void onResponse(String... auth) {
                // For example, the values k1, b2 and p1 are recorded as "[k1, b2, p1]".
                answers.add(Arrays.toString(auth));
            }

            @Override
            public void onError(int code, String error) {
                answers.add("error " + code);
            }
        };
    }

    private static String bound(String key) {
        // The key goes in publickey, with b2 and publicid fixed, so an answer reads [key, b2, p1].
        return "{\"code\":200,\"data\":{\"ret\":0,\"publickey\":\"" + key + "\",\"b2\":\"b2\",\"publicid\":\"p1\"}}";
    }

    @Test
    public void aForcedAuthAsksTheServerAndAnswersTheCallerAndOtherwiseTheCacheAnswers() throws Exception {
        backend = TestApp.startBackend();
        BattleTestSupport.signIn();
        LianmaiAccountManager auth = LianmaiAccountManager.getInstance();
        backend.reply(PATH, bound("k1"));
        auth.applyAuth(TestApp.app(), "31", true, recorder());
        TestApp.waitFor(() -> answers.size() == 1);
        assertEquals("[k1, b2, p1]", answers.get(0));

        auth.applyAuth(TestApp.app(), "31", false, recorder());
        // Asserted without waiting, so the answer from the store must come before applyAuth
        // returns.
        assertEquals("[k1, b2, p1]", answers.get(1));
        // Only one request so far: the unforced call did not reach the backend.
        assertEquals(1, backend.count(PATH));

        // the login forces a fresh auth without a callback of its own
        backend.reply(PATH, bound("k2"));
        auth.applyAuth(TestApp.app(), "31", true, null);
        backend.take(PATH);
        backend.take(PATH);
        // Each poll makes another unforced call, which adds another answer; the poll ends once the
        // newest answer shows k2.
        TestApp.waitFor(() -> {
            auth.applyAuth(TestApp.app(), "31", false, recorder());
            return answers.get(answers.size() - 1).equals("[k2, b2, p1]");
        });
    }
}
