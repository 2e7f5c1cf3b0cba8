package com.lanmera.friends.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.TestApp;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.protocol.message.type.BaseSavableImMessage;
import com.lanmera.usercenter.login.event.LoginFlag;
import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.MsgSdkManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Test support for the friends screens: a signed-in user, friends online on the IM stand-in, the
 * chat store, and reading the rows of a list.
 */
final class FriendsTestSupport {

    private FriendsTestSupport() {
    }

    /**
     * Signs the user in as the login screen does (account, token, then LoginFlag), which signs
     * in to IM too, and waits until the online states can be queried.
     */
    static void signIn(TestApp.Backend backend, long id, String nickname) throws Exception {
        // the key is bound twice: for IM and for voice chat
        String bind = "{\"code\":200,\"data\":{\"ret\":0,\"publickey\":\"k\",\"b2\":\"b2\",\"publicid\":\"p\"}}";
        backend.reply("/im/mixun/bind/account", bind).reply("/im/mixun/bind/account", bind);
        AccountManager.getInstance().setUser(new Gson().fromJson(
                "{\"id\":" + id + ",\"nickname\":\"" + nickname + "\"}", User.class), true);
        AccountManager.getInstance().setToken("tk" + id);
        AccountManager.getInstance().markLoggedIn();
        EventBus.getDefault().post(new LoginFlag(true));
        TestApp.waitFor(() -> ContactService.getInstance().isReady());
        // the online states service asks for the friend ids once
        backend.take("/user/realFriends");
    }

    /**
     * The user signs in to IM on a device of their own, so the app sees them online.
     */
    static void online(String userId) {
        IMXMsgCallback quiet = (IMXMsgCallback) Proxy.newProxyInstance(IMXMsgCallback.class.getClassLoader(),
                new Class<?>[]{IMXMsgCallback.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        new MsgSdkManager(TestApp.app()).init(userId, "k", "1", "b2", "p", quiet);
    }

    /**
     * The newest message between the two users in the chat store, or null, read off the main
     * thread as Room requires.
     */
    static BaseSavableImMessage lastMessage(String userId, String otherId) throws Exception {
        FutureTask<BaseSavableImMessage> query = new FutureTask<>(
                () -> ImMsgDaoHelper.getMessage(TestApp.app(), userId, otherId));
        new Thread(query).start();
        return query.get();
    }

    /**
     * The texts of the view with the given id in each row of the list that has one, in order.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The row of the list whose view with the given id shows the text, or null.
     */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
