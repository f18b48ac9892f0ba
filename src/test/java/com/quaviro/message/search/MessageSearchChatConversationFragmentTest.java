/*
 * Signs in and saves six messages that all contain "budget", each with a different conversation
 * partner. It then opens MessageSearchChatConversationFragment in a NormalFragmentActivity with
 * searchValue "budget". The adapter fills asynchronously, so the test waits up to thirty seconds
 * for the first rows and then requires all six.
 */
package com.quaviro.message.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.tcp.link.LinkDevice;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full list of chat history results, opened from the "more" row of the search. */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchChatConversationFragmentTest {

    @Test
    public void theFullListShowsEveryConversationThatMatches() throws Exception {
        AuthManager.loginSuccess("user1", "user1", "");
        // Six distinct talkWithIds make six conversations, and their send times run one minute
        // apart from 1_600_000_000_000 ms.
        for (int i = 0; i < 6; i++) {
            DMessageModel msg = new DMessageModel();
            msg.setMsgId("m" + i);
            msg.setTalkWithId("u" + i);
            msg.setTalkWithType(1);
            msg.setTalkWithName("User " + i);
            msg.setMsgType(1);
            msg.setContent("budget " + i);
            msg.setKeyword("budget " + i);
            msg.setSendTime(new Date(1_600_000_000_000L + i * 60_000L));
            // initHistory is run on each message before it is saved, so all six are stored before
            // the screen opens.
            msg.initHistory();
            msg.save();
        }
        Intent intent = NormalFragmentActivity.makeIntent(RuntimeEnvironment.getApplication(), MessageSearchChatConversationFragment.class)
                .putExtra("searchValue", "budget");
        NormalFragmentActivity screen = Robolectric.buildActivity(NormalFragmentActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // The wait ends at the first non-empty count, and asserting exactly six then checks that
        // no matching conversation was left out.
        LinkDevice.until("the results", 30_000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
