/*
 * Tests the information pages. 睡眠知识 on the home screen opens a web view on the URL stored under
 * sleep_url. The Mine screen opens 常见问题 and 免责声明 pages that show their string resources, and 联系我们
 * fires a view intent for the tel_text resource. Each page is built from the intent its screen
 * actually started, so the tests also check which activity was targeted.
 */
package com.velvabex.sleepjane;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvabex.sleepjane.ui.activity.WebViewActivity;
import com.velvabex.sleepjane.ui.activity.home.HomeActivity;
import com.velvabex.sleepjane.ui.activity.home.KnowledgeActivity;
import com.velvabex.sleepjane.ui.activity.home.LiabilityActivity;
import com.velvabex.sleepjane.ui.activity.home.MineActivity;
import com.velvabex.sleepjane.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home → 睡眠知识 (web page), Mine → 常见问题, 免责声明, 联系我们. */
public class InfoPagesTest extends AppTestBase {

    @Test
    public void sleepKnowledgeOpensTheConfiguredPage() {
        String sleepUrl = server.baseUrl() + "pages/sleep.html";
        // The URL goes into preferences before the app starts, and the test expects the page to
        // load exactly this value.
        PreferenceUtils.getInstance().put("sleep_url", sleepUrl);
        HomeActivity home = startApp();
        home.findViewById(R.id.home_knowledge_txt).performClick();

        // The web page activity is built from the intent the home screen started.
        Activity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(sleepUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("睡眠知识", title(page));
    }

    @Test
    public void mineShowsQuestionsDisclaimerAndContact() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();

        Activity questions = open(mine, R.id.me_question_rrl, KnowledgeActivity.class);
        assertEquals("常见问题", title(questions));
        // The body text may sit anywhere in the content tree, so it is searched for rather than
        // looked up by id.
        assertTrue(hasText(questions.findViewById(android.R.id.content),
                questions.getString(R.string.question_content)));

        Activity disclaimer = open(mine, R.id.me_liability_rrl, LiabilityActivity.class);
        assertEquals("免责声明", title(disclaimer));
        assertTrue(hasText(disclaimer.findViewById(android.R.id.content),
                disclaimer.getString(R.string.liability_content)));

        click(mine, R.id.me_contact_rrl);
        Intent contact = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // The contact row opens a view intent whose data is the tel_text string parsed as a URI.
        assertEquals(Uri.parse(mine.getString(R.string.tel_text)), contact.getData());
    }

    private static Activity open(Activity from, int id, Class<? extends Activity> type) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the click started some other activity before the page is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.toolbar_center_title_tv)).getText().toString();
    }

    private static boolean hasText(android.view.View view, String text) {
        // contentEquals compares the shown CharSequence with the string by content, whatever the
        // text's type.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first search: it returns true at the first descendant TextView that matches,
            // and false if none does.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
