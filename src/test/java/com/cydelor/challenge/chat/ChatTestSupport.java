/*
 * Base class for the chat tests. Before each test it starts the server, signs in u1 and adds u2;
 * every page opened through start is recorded, so tearDown can close the remaining pages before
 * stopping the server. The static helpers build polling conditions for settle and reach
 * RecyclerView rows, scrolling a row into view when it is not yet bound.
 */
package com.cydelor.challenge.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.server.SocialServerStandIn;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.cydelor.challenge.SocialTestSupport.await;
import static com.cydelor.challenge.SocialTestSupport.signIn;
import static com.cydelor.challenge.SocialTestSupport.startServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of the chat tests: Ann (u1) signed in, matched with Bob (u2) on the social server stand-in,
 * and the pages a test starts, closed after it.
 */
public abstract class ChatTestSupport {
    /**
     * Seconds since the epoch, taken once when the class loads, so all server times and push send
     * times in a test share one reference.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * Controllers in start order. stopFirst removes index 0, so tearDown never closes that page a
     * second time.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();
    final UserInfo mAnn = user("u1", "Ann");
    final UserInfo mBob = user("u2", "Bob");
    SocialServerStandIn mServer;

    /**
     * The token is "t" followed by the uid, for example "tu1". Re-adding an account built here
     * restores the token the signed-in app holds.
     */
    static UserInfo user(String uid, String name) {
        UserInfo info = new UserInfo();
        info.uid = uid;
        info.token = "t" + uid;
        info.userName = name;
        return info;
    }

    @Before
    public void setUpChat() throws Exception {
        // The server is started before signIn because signIn is given the server.
        mServer = startServer();
        signIn(mServer, mAnn);
        mServer.addAccount(mBob);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
    }

    <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup() drives the page through create, start and resume, so its views exist when the
        // page is returned.
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    /** Closes the page started first. */
    void stopFirst() {
        mStarted.remove(0).pause().stop().destroy();
    }

    /** Runs the looper and layout until the condition holds. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // Passes the condition and the limit 20 to SocialTestSupport.await, which fails the test
        // if the condition never holds.
        await(condition, 20);
    }

    /**
     * True once the adapter holds exactly count rows; the list must already have its adapter.
     */
    static Callable<Boolean> count(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // An unbound position is scrolled to, and the main looper is idled for 50 ms so layout
        // binds it. A position past the adapter's end still yields no holder and throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static CharSequence text(RecyclerView list, int position, int id) {
        // The id must name a TextView inside the row.
        return ((TextView) row(list, position).findViewById(id)).getText();
    }
}
