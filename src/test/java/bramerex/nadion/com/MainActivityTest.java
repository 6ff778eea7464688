package bramerex.nadion.com;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsTheMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        Class<? extends android.app.Activity> start =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(start).setup().get();
        assertNotNull(activity.findViewById(R.id.video_container));
        assertNotNull(activity.findViewById(R.id.chat_recycler_view));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.video_container).getView());
    }
}
