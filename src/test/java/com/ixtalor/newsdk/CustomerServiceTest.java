package com.ixtalor.newsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.paysdk.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer service (G1–G4, and G5's empty-text rule): the menu's xt_rb_waiter tab — question types, question list
 * and detail, the contact dialog, the feedback dialog. A feedback that is sent (G5) is followed into the message
 * centre in MessageCentreTest.
 */
public class CustomerServiceTest extends XTTestBase {

    /** The customer-service tab of the menu of a new player, once its question types have arrived. */
    private Activity openCustomerService() {
        loginNewPlayer();
        MenuActivity menu = startMenu("xt_rb_waiter");
        final ListView types = find(menu, "xt_question_list_view");
        waitFor("the question types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getCount() > 0;
            }
        });
        return (Activity) types.getContext();
    }

    // G1, G2, G3; paging end of the question list, and a page whose loading failed comes at the next pull
    @Test
    public void questionTypesListAndDetail() {
        Activity customer = openCustomerService();
        ListView types = view(customer, "xt_question_list_view");
        assertEquals(4, types.getCount());
        assertEquals("账号问题", text(find(row(types, 0), "xt_question_item_name")));

        clickRow(types, 0);
        assertEquals("账号问题", text(find(customer, "xt_tv_title")));
        ListView questions = find(customer, "xt_question_info_list_view");
        waitForRows(questions, 10);
        View spring = find(customer, "xt_question_info_spring_view");
        failedPullUp(spring, "getQuestion");
        pull(spring, true);
        waitForRows(questions, 12);
        pull(spring, true);
        waitForToast("没有更多啦~");
        assertEquals(12, questions.getCount());

        clickRow(questions, 11);
        waitForText(find(customer, "xt_question_info_title"), "账号问题：常见问题12");
        waitForPage(find(customer, "xt_question_info_tv_content"), "/page/question/12");
        click(find(customer, "xt_tv_back"));
        assertEquals(View.INVISIBLE, find(customer, "xt_activity_question_info_frame_layout").getVisibility());
    }

    // closing the menu ends the customer-service page and the question list that it shows
    @Test
    public void closingTheMenuEndsItsPages() {
        loginNewPlayer();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        settle();
        MenuActivity menu = controller.get();
        click(view(menu, "xt_rb_waiter"));
        ListView types = waitForRows(find(menu, "xt_question_list_view"), 4);
        clickRow(types, 0);
        Activity questions = (Activity) find(menu, "xt_question_info_list_view").getContext();
        click(view(menu, "view_close_menu"));
        controller.pause().stop().destroy();
        assertTrue(((Activity) types.getContext()).isDestroyed());
        assertTrue(questions.isDestroyed());
    }

    // G4
    @Test
    public void contactByQqOrWechat() {
        Activity customer = openCustomerService();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        click(view(customer, "xt_ll_customer"));
        Dialog contact = waitForDialog(customer, "xt_ll_customer_item");
        waitForText(view(contact, "xt_customer_item_title"), "QQ客服：800012345");
        assertEquals("微信客服：xt_kefu", text(view(contact, "xt_customer_item_title_two")));

        click(view(contact, "xt_ll_customer_item"));
        Dialog confirm = waitForDialog(customer, "xt_tv_confirm_submit");
        assertEquals("即将打开QQ联系客服", text(view(confirm, "xt_tv_content")));
        click(view(confirm, "xt_tv_confirm_submit"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", chat.getDataString());

        click(view(contact, "xt_ll_customer_item_two"));
        assertEquals("成功复制微信号", toast());
        assertEquals("xt_kefu", clipboard());
    }

    // G5's rule: an empty feedback is not sent
    @Test
    public void emptyFeedbackIsRefused() {
        Activity customer = openCustomerService();
        click(view(customer, "xt_ll_feedback"));
        Dialog feedback = waitForDialog(customer, "xt_tv_feedback_submit");
        type(view(feedback, "xt_et_feedback"), "   ");
        click(view(feedback, "xt_tv_feedback_submit"));
        settle();
        assertEquals("请输想反馈的问题", toast());
        assertTrue(feedback.isShowing());
    }
}
