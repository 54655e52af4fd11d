package com.ixtalor.newsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.bean.FeedBackBean;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message centre (H1–H6): the menu's xt_rb_message tab — notices, activities and the replies to the player's
 * feedback, each with its detail page and read flags.
 */
public class MessageCentreTest extends XTTestBase {

    /** The message centre of a new player's menu (notices first). */
    private MenuActivity openMessageCentre() {
        loginNewPlayer();
        return startMenu("xt_rb_message");
    }

    /** Waits until the list's row shows this text in the view named (the list reloads from the stand-in). */
    private void waitForRowText(final ListView list, final int position, final String idName, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(find(row(list, position), idName)).equals(text);
            }
        });
    }

    // H1, H2; the notices' paging end, and a page whose loading failed comes at the next pull
    @Test
    public void noticesPageOpenAndStayRead() {
        MenuActivity menu = openMessageCentre();
        ListView notices = find(menu, "xt_notice_list");
        waitForRows(notices, 10);
        assertEquals("未读", text(find(row(notices, 0), "xt_notice_tv_status")));
        View spring = find(menu, "xt_notice_spring");
        failedPullUp(spring, "getMessageList");
        pull(spring, true);
        waitForRows(notices, 12);

        clickRow(notices, 10);
        waitForText(find(menu, "xt_notice_det_tv_title"), "系统公告11");
        waitForPage(find(menu, "xt_notice_det_tv_content"), "/page/notice/11");
        click(find(menu, "xt_notice_det_ll_back"));
        waitForRows(notices, 10);
        pull(spring, true);
        waitForRows(notices, 12);
        assertEquals("已读", text(find(row(notices, 10), "xt_notice_tv_status")));
        assertEquals("未读", text(find(row(notices, 9), "xt_notice_tv_status")));
        pull(spring, true);
        waitForToast("已经到底了~");
        assertEquals(12, notices.getCount());
    }

    // H3, H4: a row still opens after the list has reported its end
    @Test
    public void activitiesOpenAfterTheListEnds() {
        MenuActivity menu = openMessageCentre();
        click(find(menu, "xt_rb_active"));
        ListView activities = find(menu, "xt_active_list");
        waitForRows(activities, 5);
        pull(find(menu, "xt_active_spring"), true);
        waitForToast("已经到底了~");

        clickRow(activities, 1);
        waitForText(find(menu, "xt_active_det_tv_title"), "精彩活动2");
        waitForPage(find(menu, "xt_active_det_tv_content"), "/page/activity/2");
        click(find(menu, "xt_active_det_ll_back"));
        waitForRowText(activities, 1, "xt_active_tv_status", "已读");
    }

    // G5, H5, H6: feedback sent from customer service is listed here, and opens once the staff have replied
    @Test
    public void feedbackIsListedAndItsReplyOpens() {
        loginNewPlayer();
        MenuActivity menu = startMenu("xt_rb_waiter");
        View open = find(menu, "xt_ll_feedback");
        Activity customer = (Activity) open.getContext();
        click(open);
        Dialog feedback = waitForDialog(customer, "xt_tv_feedback_submit");
        type(view(feedback, "xt_et_feedback"), "充值后没有到账");
        click(view(feedback, "xt_tv_feedback_submit"));
        waitForToast("反馈成功");
        assertFalse(feedback.isShowing());

        click(view(menu, "xt_rb_message"));
        click(find(menu, "xt_rb_feedback"));
        ListView list = find(menu, "xt_feedback_list");
        waitForRows(list, 1);
        assertEquals("充值后没有到账", text(find(row(list, 0), "xt_feedback_tv_message")));
        assertEquals("未回复", text(find(row(list, 0), "xt_feedback_tv_status")));
        clickRow(list, 0);
        assertEquals("该问题暂无回复！", toast());

        assertTrue(server.replyFeedback(((FeedBackBean) list.getItemAtPosition(0)).getId(), "已为您补发，请查收"));
        pull(find(menu, "xt_feedback_spring"), false);
        waitForRowText(list, 0, "xt_feedback_tv_status", "已回复");
        clickRow(list, 0);
        waitForText(find(menu, "xt_feedback_det_tv_replymessage"), "已为您补发，请查收");
        assertEquals("充值后没有到账", text(find(menu, "xt_feedback_det_tv_message")));
    }
}
