/*
 * Saves one history address, opens the fragment inside a NormalAppContainerActivity, and checks
 * that clicking the row's delete view empties both the stored table and the list's adapter.
 */
package bingo.link.appcontainer.dev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import bingo.link.appcontainer.LightAppSession;
import bingo.link.appcontainer.NormalAppContainerActivity;

import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The adaptive card page's address history, kept in its own table: a deleted address leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDevelopRemoteUrlAdaptiveCardMainFragmentTest {

    @Test
    public void deletedAddressLeavesTheHistory() throws Throwable {
        // Sign-in sets up the user's session and server configuration before the history row is
        // saved.
        LightAppSession.signIn();
        DRemoteUrlHistoryAdaptiveCardModel used = new DRemoteUrlHistoryAdaptiveCardModel();
        used.setUrl("http://127.0.0.1:8080/card.json");
        used.setLastUsedDate(new Date());
        used.save();
        NormalAppContainerActivity page = Robolectric.buildActivity(NormalAppContainerActivity.class,
                NormalAppContainerActivity.makeIntent(RuntimeEnvironment.getApplication(),
                        LinkDevelopRemoteUrlAdaptiveCardMainFragment.class)).setup().get();
        // Idling runs the main thread's pending tasks, so the list has laid out its rows before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        RecyclerView list = shown.getView().findViewById(com.quaviro.appcontainer.R.id.recycler_view);
        // One child row shows the saved address reached the list.
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).findViewById(com.quaviro.appcontainer.R.id.del_view).performClick();
        // Idle again so any work the delete posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Checking both the table and the adapter proves the deletion reached storage and the
        // display alike.
        assertEquals(0, DRemoteUrlHistoryAdaptiveCardModel.getHistorys().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
