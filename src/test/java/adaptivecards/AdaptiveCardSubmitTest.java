/*
 * Checks that clicking a parsed card's Approve button sends the action's params to its url: a
 * local JDK HttpServer records each request's method and body in a queue, and the test parses the
 * recorded body as JSON and compares its fields.
 */
package adaptivecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.ContactTestSession;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A card as the chat and the developer preview show it: its Submit button sends the submit's inputs to the submit's address. */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveCardSubmitTest {

    /**
     * Depth-first search of the view tree for the first Button whose text equals title; null when
     * there is none.
     */
    private static Button button(View view, String title) {
        if (view instanceof Button && title.contentEquals(((Button) view).getText()))
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), title);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void submitSendsItsInputsThroughTheActionHandler() throws Throwable {
        // Cards come in the chat of a signed-in user, whose app has its server configuration.
        ContactTestSession.save();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back when the card's url is
        // built.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/approve", exchange -> {
            // Method and body are joined by one space, so cutting the first five characters of
            // "POST {...}" leaves the JSON body.
            received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            // close ends the exchange, so the client gets its whole answer.
            exchange.close();
        });
        listener.start();
        try {
            FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            String url = "http://127.0.0.1:" + listener.getAddress().getPort() + "/approve";
            // The card JSON uses unquoted names and single quotes; the submit's data carries the
            // url, the method and the params the request must contain.
            String card = "{type:'AdaptiveCard',body:[{type:'TextBlock',text:'Leave request'}],actions:[{type:'Action.Submit',"
                    + "title:'Approve',data:{url:'" + url + "',method:'POST',params:{id:'42',decision:'yes'}}}]}";
            View cardView = new AdaptiveCardParser(chat, chat.getSupportFragmentManager(), false).parseView(card, null, null);

            Button approve = button(cardView, "Approve");
            assertNotNull("the card shows its Submit button", approve);
            // performClick returns true only when a click listener ran.
            assertTrue(approve.performClick());

            // poll waits up to 30 seconds, so a request sent later from another thread is still
            // caught; null means none arrived.
            String request = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("the submit reached its address", request);
            assertTrue(request, request.startsWith("POST "));
            JSONObject inputs = new JSONObject(request.substring(5));
            assertEquals("42", inputs.getString("id"));
            assertEquals("yes", inputs.getString("decision"));
        } finally {
            // stop(0) frees the port at once, also when an assertion failed.
            listener.stop(0);
        }
    }
}
