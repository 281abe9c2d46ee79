/*
 * Exercises the feedback conversation opened from the about screen. A typed message, or a photo
 * picked from the album, must appear in the conversation list, followed by an answer row of "收到："
 * plus the message, or "[图片]" for a photo. After six such exchanges, a reopened conversation must
 * hold ten items and load the two oldest when pulled from the top. rows() collects the shown text
 * of each laid-out row after the header.
 */
package com.pridatra.umeng.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.ui.Activity4AboutApp;
import com.umeng.fb.model.Reply;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTestCase {

    @Test
    public void sentMessageStaysInTheConversationWithTheAnswer() {
        Activity4AboutApp about = Robolectric.buildActivity(Activity4AboutApp.class).setup().get();
        click(about, R.id.rl_asabout_feedback);
        UMengFeedbackActivity feedback = next(about, UMengFeedbackActivity.class);
        type(feedback, R.id.inputBox_editText, "希望增加夜间模式");
        click(feedback, R.id.sendMsg_button);

        ListView list = (ListView) feedback.findViewById(R.id.fb_conversation_listView);
        waitFor("answer", () -> rows(list).contains("收到：希望增加夜间模式"));
        assertEquals("[希望增加夜间模式, 收到：希望增加夜间模式]", rows(list).toString());
    }

    @Test
    public void photoFromTheAlbumIsSent() throws Exception {
        Activity4AboutApp about = Robolectric.buildActivity(Activity4AboutApp.class).setup().get();
        click(about, R.id.rl_asabout_feedback);
        UMengFeedbackActivity feedback = next(about, UMengFeedbackActivity.class);
        click(feedback, R.id.sendPhoto_imageView);
        UMengFeedbackPhotoActivity photo = next(feedback, UMengFeedbackPhotoActivity.class);
        // peekNextStartedActivityForResult leaves the pick request in place; its intent is handed
        // back below with the result.
        Intent pick = shadowOf(photo).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40x30 PNG written to the cache dir acts as the picked photo, and its file Uri is
        // returned as the result's data.
        File png = new File(feedback.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ListView list = (ListView) feedback.findViewById(R.id.fb_conversation_listView);
        waitFor("answer", () -> rows(list).contains("收到：[图片]"));
        // Child 1 is the first row after the single greeting header, which is the sent photo's
        // row.
        ImageView sent = (ImageView) list.getChildAt(1).findViewById(R.id.photoMsg_imageView);
        assertTrue(sent.isShown());
        assertNotNull(sent.getDrawable());
    }

    @Test
    public void pullOnAReopenedConversationBringsBackItsOlderReplies() {
        Activity4AboutApp about = Robolectric.buildActivity(Activity4AboutApp.class).setup().get();
        click(about, R.id.rl_asabout_feedback);
        UMengFeedbackActivity feedback = next(about, UMengFeedbackActivity.class);
        for (int i = 1; i <= 6; i++) {
            String text = "意见" + i;
            type(feedback, R.id.inputBox_editText, text);
            click(feedback, R.id.sendMsg_button);
            ListView list = (ListView) feedback.findViewById(R.id.fb_conversation_listView);
            waitFor("answer " + i, () -> showsText(list, "收到：" + text));
        }

        UMengFeedbackActivity again = Robolectric.buildActivity(UMengFeedbackActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.fb_conversation_listView);
        // Six messages and six answers make twelve items, but the reopened list holds ten, so the
        // oldest pair, "意见1" and its answer, is left for the pull to bring back.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount());
        list.setSelection(0);
        // The pull is made only once the list cannot scroll further up, that is, when its top row
        // is fully in view.
        waitFor("top", () -> !list.canScrollVertically(-1));
        pull(again.findViewById(R.id.swipe_container));
        waitFor("first message", () -> list.getCount() - list.getHeaderViewsCount() == 12);
        assertEquals("意见1", ((Reply) list.getItemAtPosition(list.getHeaderViewsCount())).content);
        // Loading older replies must leave the list in ALWAYS_SCROLL transcript mode.
        assertEquals(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, list.getTranscriptMode());
    }

    /** The texts of the shown conversation rows, the greeting header left out. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Walks laid-out children rather than adapter items, so only rows currently on screen are
        // read, starting after the header views.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.textMsg_textView);
            // When a row has no textMsg_textView, its text is taken from dev_textMsg_textView
            // instead.
            if (text == null) {
                text = (TextView) row.findViewById(R.id.dev_textMsg_textView);
            }
            // Hidden text views add nothing, so a row counts only when its text is actually shown.
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
