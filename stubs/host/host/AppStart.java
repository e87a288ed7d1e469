/*
 * The start: stands in for the device that launches the app. Starts the stub server, then
 * MBApplication and MainActivity under Robolectric with Urls pointed at the server, and prints
 * what the home screen shows. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.task.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer server = StubServer.start(0, "stubs/server/seed.json");
        try {
            AppHost.connect(server);
            System.out.println("stub server at " + server.base());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.zListView)).getWrappedList();
            AppHost.idleUntil("the home list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            System.out.println("home screen (" + activity.getTitle() + "):");
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + texts(row, new StringBuilder()));
            }
        } finally {
            server.stop();
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
