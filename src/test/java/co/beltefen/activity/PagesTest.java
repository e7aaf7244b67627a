/*
 * Opens the drawer's three information screens and checks what each one shows. The FAQ list is
 * checked against its two string arrays, and the two web pages are checked against the asset they
 * load. assertShows serves both web pages: it checks the URL the WebView last loaded and that the
 * asset file contains an expected phrase.
 */
package co.beltefen.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import co.beltefen.R;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's information pages: FAQ, How it works and About us. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void faqPairsEachQuestionWithItsAnswer() {
        FAQActivity faq = Robolectric.setupActivity(FAQActivity.class);
        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.faqList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Questions and answers are parallel arrays matched by index, so question i must sit
        // beside answer i.
        String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answers);
        // One group per question, which also keeps the loop below within the adapter's groups.
        assertEquals(questions.length, adapter.getGroupCount());
        for (int i = 0; i < questions.length; i++) {
            // A null convertView makes the adapter build a new view. Both the group and the child
            // layout carry a TextView with the id content.
            TextView question = (TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.content);
            // Child 0 is taken as the group's answer, so each question is checked against exactly
            // one answer row.
            TextView answer = (TextView) adapter.getChildView(i, 0, true, null, list).findViewById(R.id.content);
            assertEquals(questions[i], question.getText().toString());
            assertEquals(answers[i], answer.getText().toString());
        }
    }

    @Test
    public void howItWorksShowsItsPage() throws Exception {
        HowItWork page = Robolectric.setupActivity(HowItWork.class);
        assertShows(page, R.id.how_its_work, "how_its_work.html", "Share my car");
    }

    @Test
    public void aboutUsShowsItsPage() throws Exception {
        about_us page = Robolectric.setupActivity(about_us.class);
        assertShows(page, R.id.webView, "aboutus.html", "About us");
    }

    private static void assertShows(Activity page, int webViewId, String asset, String text) throws Exception {
        WebView webView = (WebView) page.findViewById(webViewId);
        // A WebView reading app assets uses the android_asset file path, so the URL must be that
        // prefix followed by the asset name.
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // The stream is closed by try-with-resources, and the bytes are decoded as UTF-8 before
        // the phrase search.
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains(text));
        }
    }
}
