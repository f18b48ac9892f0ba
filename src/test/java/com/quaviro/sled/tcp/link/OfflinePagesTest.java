package com.quaviro.sled.tcp.link;

import com.quaviro.sled.StandInSession;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Messages sent to Alice while she is away come, once her link verifies, in offline pages of what
 * one frame carries: a full page makes the app ask for the next, and the last one ends her first login.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagesTest {

    @Test
    public void moreMessagesThanOnePageAllArriveAndTheLastPageEndsFirstLogin() throws Exception {
        int count = MessageClient.OFFLINE_PAGE_SIZE + 5;
        StandInServer.start();
        try (LinkDevice bob = new LinkDevice("u-bob")) {
            for (int i = 0; i < count; i++)
                bob.send("u-alice", 1, "while you were away " + i);
            for (int i = 0; i < count; i++)
                bob.next(4);
        }

        StandInSession.signIn("alice", "alice123");
        LinkDevice.until("all offline messages stored", 60_000, () -> new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.from_id.eq("u-bob")).queryList().size() == count);
        LinkDevice.until("offline end", 30_000, () -> !MessageClient.isFirstLogin("u-alice"));
    }
}
