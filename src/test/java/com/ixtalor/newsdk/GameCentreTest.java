package com.ixtalor.newsdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtalor.paysdk.activity.MenuActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Game centre jobs F1–F8: the menu's game tab (xt_rb_game) with its gift, activity, news and recommended-game
 * tabs, against the stand-in's catalogues (12 gifts, 6 activities, 12 news, 12 games; pages of 10).
 */
public class GameCentreTest extends XTTestBase {

    // F1, and the paging rule: load-more appends pages until an empty one ends it; a pull-down starts again from page 1
    @Test
    public void giftListLoadsMoreUntilTheEndAndRefreshes() {
        MenuActivity menu = openGameCentre();
        ListView list = waitForRows(find(menu, "xt_gift_list_view"), 10);
        assertEquals("新手礼包", text(view(rowOnScreen(list, 0), "xt_gift_name")));
        pull(find(menu, "xt_gift_spring_view"), true);
        waitForRows(list, 12);
        assertEquals("独家礼包", text(view(rowOnScreen(list, 11), "xt_gift_name")));
        pull(find(menu, "xt_gift_spring_view"), true);
        waitForToast("没有更多礼包数据");
        assertEquals(12, list.getCount());
        pull(find(menu, "xt_gift_spring_view"), false);
        waitForRows(list, 10);
    }

    // F2 and F4: a claim from the row shows the code, copies it, and the refreshed row offers the code for copying
    @Test
    public void claimFromTheListShowsTheCodeAndTheRowTurnsToCopy() {
        MenuActivity menu = openGameCentre();
        ListView list = waitForRows(find(menu, "xt_gift_list_view"), 10);
        int left = remaining(rowOnScreen(list, 0));
        AlertDialog dialog = claim(view(rowOnScreen(list, 0), "xt_gift_receive"));
        String code = text(view(dialog, "xt_gift_code"));
        assertTrue(code, code.startsWith("XT01"));
        click(view(dialog, "xt_gift_receive"));
        assertEquals("成功复制礼包码", toast());
        assertEquals(code, clipboard());
        assertFalse(dialog.isShowing());
        View claimed = waitForClaimedRow(list, 0);
        assertEquals(View.INVISIBLE, view(claimed, "xt_gift_receive").getVisibility());
        assertEquals(left - 1, remaining(claimed));
        clipboardManager().setText("");
        click(view(claimed, "xt_gift_copy"));
        assertEquals(code, clipboard());
    }

    // F3 and F4: the gift's detail page claims it, then offers the code for copying; back closes the page
    @Test
    public void giftDetailClaimsAndCopies() {
        MenuActivity menu = openGameCentre();
        ListView list = waitForRows(find(menu, "xt_gift_list_view"), 10);
        clickRow(list, 1);
        View page = find(menu, "xt_fl_activity_game_full");
        assertEquals("登录礼包", text(find(page, "xt_gift_name")));
        assertEquals("测试游戏", text(find(page, "xt_game_name")));
        AlertDialog dialog = claim(find(page, "xt_gift_receive"));
        String code = text(view(dialog, "xt_gift_code"));
        dialog.dismiss();
        idle();
        assertEquals(View.INVISIBLE, find(page, "xt_gift_receive").getVisibility());
        click(find(page, "xt_gift_copy"));
        assertEquals("成功复制礼包码", toast());
        assertEquals(code, clipboard());
        click(find(page, "xt_tv_back"));
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    // the already-claimed rule: a claim from a list that is out of date gets the code the account already holds
    @Test
    public void aGiftClaimedElsewhereGivesTheSameCodeAgain() {
        MenuActivity stale = openGameCentre();
        ListView list = waitForRows(find(stale, "xt_gift_list_view"), 10);
        int left = remaining(rowOnScreen(list, 2));
        // the player's other screen claims the gift first
        MenuActivity other = startMenu("xt_rb_game");
        AlertDialog first = claim(view(rowOnScreen(waitForRows(find(other, "xt_gift_list_view"), 10), 2), "xt_gift_receive"));
        String code = text(view(first, "xt_gift_code"));
        first.dismiss();
        AlertDialog second = claim(view(rowOnScreen(list, 2), "xt_gift_receive"));
        assertEquals(code, text(view(second, "xt_gift_code")));
        second.dismiss();
        assertEquals(left - 1, remaining(waitForClaimedRow(list, 2)));
    }

    // F5: the activities tab lists the stand-in's activities; a tap opens the activity's page
    @Test
    public void activitiesTabOpensAnActivityPage() {
        MenuActivity menu = openGameCentre();
        click(find(menu, "xt_rb_movable"));
        ListView list = waitForRows(find(menu, "xt_movable_list_view"), 6);
        assertEquals("限时活动1", text(view(rowOnScreen(list, 0), "xt_tv_title")));
        clickRow(list, 0);
        View page = find(menu, "xt_fl_activity_game_full");
        waitForPage(find(page, "xt_movable_web_view"), "/page/movable/1");
        click(find(page, "xt_tv_back"));
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    // F6 and F7: the news list loads a second page, and a tap on one of its rows opens that item (a secure page of it
    // loads no plain-HTTP content)
    @Test
    public void newsListLoadsMoreAndOpensTheTappedItem() {
        MenuActivity menu = openGameCentre();
        click(find(menu, "xt_rb_advisory"));
        ListView list = waitForRows(find(menu, "xt_advisory_list_view"), 10);
        pull(find(menu, "xt_advisory_spring_view"), true);
        waitForRows(list, 12);
        clickRow(list, 10);
        View page = find(menu, "xt_fl_activity_game_full");
        WebView web = find(page, "xt_advisory_web_view");
        waitForPage(web, "/page/news/11");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    // F8: five games fill the banner and the rest the list; a banner page and a row open their game's url
    @Test
    public void recommendedGamesOpenTheirUrl() {
        MenuActivity menu = openGameCentre();
        click(find(menu, "xt_rb_recommend"));
        ListView list = waitForRows(find(menu, "xt_recommend_list_view"), 5);
        assertEquals("梦幻仙途", text(view(rowOnScreen(list, 0), "xt_tv_game_name")));
        ViewGroup banner = find(menu, "xt_image_banner_fl");
        assertEquals(5, banner.getChildCount());
        click(banner.getChildAt(0));
        assertViewOf(menu, "/page/game/1");
        clickRow(list, 0);
        assertViewOf(menu, "/page/game/6");
    }

    private MenuActivity openGameCentre() {
        loginNewPlayer();
        return startMenu("xt_rb_game");
    }

    /** Taps a claim button and waits for the gift-code dialog it brings. */
    private AlertDialog claim(View button) {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(button);
        waitFor("the gift code dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog != before && dialog.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until the list's refresh shows the gift in this row as claimed (its copy button), and returns the row. */
    private View waitForClaimedRow(final ListView list, final int position) {
        waitFor("the claimed row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(rowOnScreen(list, position), "xt_gift_copy").getVisibility() == View.VISIBLE;
            }
        });
        return rowOnScreen(list, position);
    }

    /** The count of a gift row's "剩余N". */
    private int remaining(View row) {
        return Integer.parseInt(text(view(row, "xt_gift_last")).substring(2));
    }

    /** The last activity started is a browser for the page at this path on the stand-in. */
    private void assertViewOf(MenuActivity menu, String path) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().endsWith(path));
    }
}
