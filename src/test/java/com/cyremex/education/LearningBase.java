/*
 * Shared setup and view helpers for the learning tests. Record builders insert into the stub
 * server's store in the shapes the app's own endpoints keep, and they chain: a course takes a
 * farm's record and a video a course's, copying ids and owners from the parent. Other helpers open
 * MainActivity on a tab, find fragments, count and scroll RecyclerViews, fire a refresh, read
 * dialogs and toasts, and fake gallery picks. tap, pullToRefresh and pick end with settle, so the
 * next assertion sees the screen after queued work has run.
 */
package com.cyremex.education;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.CurriculumDetailActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.fragment.LearnSmalloneFragment;
import com.cyremex.education.manage.DataKeeper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** What the learning tests (LearnTest, CourseTest, CourseVideoTest) share: records, lists, pickers. */
abstract class LearningBase extends AppTestCase {

    /**
     * Inserts while holding the store's monitor, so it does not interleave with other code that
     * synchronizes on the same store object.
     */
    JSONObject insert(String table, JSONObject record) {
        synchronized (servers.http.store) {
            return servers.http.store.insert(table, record);
        }
    }

    /** An organisation of the owner, as AddFarm keeps it. */
    JSONObject farm(JSONObject owner, String name) {
        // framName is the key as the app spells it; course reads it back under the same spelling.
        return insert("farm", new JSONObject().fluentPut("framName", name).fluentPut("isaudited", true)
                .fluentPut("createdUser", owner.get("id")));
    }

    /** A course of the organisation's owner, as addCurriculum keeps it. */
    JSONObject course(JSONObject farm, String name) {
        // The course copies the farm's id, name and owner, so it is listed under that farm and
        // that owner. curriculumPpt is a comma-terminated list.
        return insert("curriculum", new JSONObject().fluentPut("curriculumName", name).fluentPut("curriculumLable", name + "介绍")
                .fluentPut("curriculumMoney", "99").fluentPut("curriculumPpt", "2,3,").fluentPut("farmId", farm.getString("id"))
                .fluentPut("farmName", farm.getString("framName")).fluentPut("createdUser", farm.get("createdUser")));
    }

    /** A video of the course with its uploaded file, as addEduVideo keeps it. */
    JSONObject video(JSONObject course, String name, boolean paid) {
        // The key putFile returns is parsed as a long for videoId, so this works only while store
        // keys are numeric; a non-numeric key throws NumberFormatException.
        String file;
        synchronized (servers.http.store) {
            file = servers.http.store.putFile(new byte[]{1, 2, 3});
        }
        return insert("eduvideo", new JSONObject().fluentPut("curriculumId", course.getString("id")).fluentPut("videoName", name)
                .fluentPut("haveMoney", paid).fluentPut("videoId", Long.parseLong(file)).fluentPut("createdUser", course.get("createdUser")));
    }

    void logInAs(JSONObject user) {
        // commit writes synchronously, so a screen opened right after this reads the token.
        DataKeeper.getRootSharedPreferences().edit().putString("token", user.getString("token")).commit();
    }

    MainActivity main() {
        // Uses an explicit component intent, unlike the bare new Intent() some other tests pass.
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    MainActivity personCenter() {
        MainActivity main = main();
        click(main, R.id.llBottomTabTab4);
        return main;
    }

    /** What the person center's button starts. */
    Intent fromPersonCenter(int button) {
        MainActivity main = personCenter();
        click(main, button);
        // This is null when the button starts nothing.
        return nextStarted(main);
    }

    /** The detail of the learn tab's first course, opened from its row. */
    CurriculumDetailActivity detailFromLearnTab() {
        MainActivity main = main();
        click(main, R.id.llBottomTabTab1);
        // Row 0 is the newest course, so callers must insert at least one course first.
        tap(row(fragment(main, LearnSmalloneFragment.class).getView().findViewById(R.id.rv_list), 0), R.id.tvgocurriculumDetail);
        return open(CurriculumDetailActivity.class, started(main, CurriculumDetailActivity.class));
    }

    /**
     * Searches the activity's fragments and one level of their children, in manager order, and
     * returns the first instance of the type; deeper fragments are not found.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // The learn and essay tabs hold their pages in their own (child) fragment manager.
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        // Reaching this line fails the test, so a call to fragment also asserts that the fragment
        // is present.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls to the list's end until no further page comes; the rows then. */
    int scrollToEnd(RecyclerView list) {
        // Each pass touches the last row, which brings it into view and can trigger the next page,
        // then settles and compares counts. For example, 10 rows, then 11, then still 11 ends the
        // loop and returns 11. The 100 cap stops a list that keeps growing.
        int rows;
        do {
            rows = count(list);
            row(list, rows - 1);
            settle();
        } while (count(list) > rows && rows < 100);
        return rows;
    }

    void tap(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    void pullToRefresh(View root) throws Exception {
        // No pull gesture is performed here. The private mListener field is read by reflection and
        // its onRefresh is called directly, so this depends on that field name inside
        // SwipeRefreshLayout.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.mMainRefresh))).onRefresh();
        settle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The toast the button's tap shows. */
    String toastOf(Activity screen, int button) {
        click(screen, button);
        return lastToast();
    }

    static String dialogMessage() {
        // Reads the message view of the most recent dialog, so the call must come after the tap
        // that shows the dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Hands the files to the screen as the PictureSelector gallery its button opens would; the
     * gallery can't run here.
     */
    void pick(Activity screen, int button, File... files) {
        click(screen, button);
        // Each file becomes a LocalMedia carrying only its path.
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            picked.add(media);
        }
        // Skips the gallery: the result goes straight to the screen's onActivityResult with
        // RESULT_OK and the intent PictureSelector builds from the list.
        shadowOf(screen).callOnActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        settle();
    }

    static File file(Activity screen, String name, int size) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        // The file holds size zero bytes in the screen's cache dir and replaces any file of the
        // same name.
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }
}
