/*
 * Robolectric tests of the news screens: categories, a paged news list, news detail with stepping
 * to the next item, a PDF download to external storage, per-stock news and the company section
 * pages. Each test logs in through the delayed service first. It then opens screens either by
 * clicks followed by next or started, or by building activities directly from intents with extras
 * such as "title", "categoryid" and "code". The static helpers tap the ToolBar by x position,
 * press keys and count table rows. The tests wait for those row counts because lists fill in after
 * the server replies.
 */
package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.market.model.NewsDetail;
import com.velverio.cjs.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HttpServerStandIn;

public class NewsTest extends AppTest {

	/** Taps a ToolBar (drawn first, as its hit areas are measured in onDraw) at x pixels. */
	static void tap(View bar, float x) {
		// createBitmap rejects a zero width or height, so the size is floored at 1 for a bar that
		// has not been laid out. Only ACTION_UP is sent, at the bar's vertical middle, and idling
		// the main looper runs whatever the tap posted.
		bar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps tab i of the n tabs of the activity's bottom ToolBar. */
	static void tab(Activity a, int i, int n) {
		View bar = ((ViewGroup) a.findViewById(R.id.bottomLinearLayout)).getChildAt(0);
		// Aims at the middle of tab i. For example, tab 2 of 3 on a 300 px bar gives (2.5 × 300) /
		// 3 = 250.
		tap(bar, (i + 0.5f) * bar.getWidth() / n);
	}

	/** Presses the keys on a screen. */
	static void keys(Activity a, int... codes) {
		// Sends key-down events only, through the activity's onKeyDown; no key-up follows.
		for (int k : codes) a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
	}

	static int rows(TableLayout t) {
		int n = 0;
		// Counts only TableRow children, so other child views in the table do not change the
		// total.
		for (int i = 0; i < t.getChildCount(); i++) if (t.getChildAt(i) instanceof TableRow) n++;
		return n;
	}


	@Test
	public void newsCategoriesPagedListDetailAndPdf() throws Exception {
		MainActivity main = loginDelayed();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 6, 6);
		NewsCategoryActivity cats = next(main, NewsCategoryActivity.class);
		TableLayout ct = cats.findViewById(R.id.Category_TableLayout);
		waitUntil(() -> rows(ct) == 4, 10000);
		ct.findViewById(1).performClick();
		NewsListActivity list = next(cats, NewsListActivity.class);
		TableLayout lt = list.findViewById(R.id.News_TableLayout);
		// The first page gives 21 rows, and the title shows page 1 of 2. Loading more brings the
		// count to 23.
		waitUntil(() -> rows(lt) == 21, 10000);
		assertEquals("市場新聞[1/2]", list.getTitle().toString());
		((ViewGroup) lt.getChildAt(lt.getChildCount() - 1)).getChildAt(0).performClick(); // "more (3 left)"
		// Advances the main looper clock by 2 seconds so delayed posts from the "more" click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil(() -> rows(lt) == 23, 10000);
		lt.findViewById(21).performClick();
		NewsDetailActivity detail = started(list, NewsDetailActivity.class);
		assertEquals("恒生指數2024-12-11收報19308點。", ((TextView) detail.findViewById(R.id.News_Text)).getText().toString());
		tab(detail, 2, 3); // next
		NewsDetailActivity nextDetail = started(detail, NewsDetailActivity.class);
		assertEquals("恒生指數2024-12-10收報19662點。", ((TextView) nextDetail.findViewById(R.id.News_Text)).getText().toString());

		// The download target is deleted before and after, so the byte comparison checks this
		// run's download.
		File pdf = new File("/mnt/sdcard/SMXDown/report.pdf");
		pdf.delete();
		// Reporting storage as mounted lets the download proceed. The section test below sets it
		// to unmounted to get the failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent research = new Intent(main, NewsListActivity.class).putExtra("title", "Research").putExtra("categoryid", 3);
		NewsListActivity reports = Robolectric.buildActivity(NewsListActivity.class, research).setup().get();
		TableLayout rt = reports.findViewById(R.id.News_TableLayout);
		waitUntil(() -> rows(rt) == 1, 10000);
		rt.findViewById(0).performClick();
		waitUntil(() -> shadowOf(reports).peekNextStartedActivity() != null, 10000);
		// After downloading, the list starts a viewer whose "pdf" extra holds the file name. The
		// saved bytes must match the served file.
		assertEquals("report.pdf", shadowOf(reports).getNextStartedActivity().getStringExtra("pdf"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/smx/news/report.pdf")), Files.readAllBytes(pdf.toPath()));
		pdf.delete();

		// D-pad keys pressed before the first reply is handled (no looper idle since resume) are ignored
		NewsCategoryActivity early = Robolectric.buildActivity(NewsCategoryActivity.class).create().start().resume().get();
		TableLayout et = early.findViewById(R.id.Category_TableLayout);
		// No rows yet, because the first reply has not been handled.
		assertEquals(0, rows(et));
		keys(early, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// The early keys must not stop the categories from loading.
		waitUntil(() -> rows(et) == 4, 10000);
		Intent news = new Intent(main, NewsListActivity.class).putExtra("title", "News").putExtra("categoryid", 1);
		NewsListActivity earlyList = Robolectric.buildActivity(NewsListActivity.class, news).create().start().resume().get();
		TableLayout el = earlyList.findViewById(R.id.News_TableLayout);
		assertEquals(0, rows(el));
		keys(earlyList, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		waitUntil(() -> rows(el) == 21, 10000);
	}

	@Test
	public void stockNewsListAndDetail() {
		MainActivity main = loginDelayed();
		Intent i = new Intent(main, NewsMinesActivity.class).putExtra("title", "HSBC").putExtra("code", "E00005");
		NewsMinesActivity mines = Robolectric.buildActivity(NewsMinesActivity.class, i).setup().get();
		TableLayout t = mines.findViewById(R.id.News_TableLayout);
		// The per-stock list for code E00005 has two rows; the row with view id 1 opens a detail
		// whose title is checked.
		waitUntil(() -> rows(t) == 2, 10000);
		t.findViewById(1).performClick();
		NewsDetailActivity detail = started(mines, NewsDetailActivity.class);
		assertEquals("派息日程", ((TextView) detail.findViewById(R.id.News_Title)).getText().toString());

		NewsDetail link = new NewsDetail(); // an item whose text is a web address stays up once its page has loaded
		link.title = "Web";
		link.text = HttpServerStandIn.base() + "smx/mobileServers.xml";
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(detail.getIntent()).putExtra("newsdetail", link)).setup().get();
		WebView web = page.findViewById(R.id.webview);
		// Progress 100 reports the page as loaded, and the screen must then still be open.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(page.isFinishing());
	}

	@Test
	public void companySectionsAndSectionText() {
		MainActivity main = loginDelayed();
		Intent i = new Intent(main, StockSectionActivity.class).putExtra("code", "E00005").putExtra("name", "HSBC").putExtra("accuracy", 3);
		StockSectionActivity f10 = Robolectric.buildActivity(StockSectionActivity.class, i).setup().get();
		// The section web page is loaded with the stock code in its URL.
		assertTrue(shadowOf((android.webkit.WebView) f10.findViewById(R.id.webview)).getLastLoadedUrl().contains("Code=E00005"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // a PDF link with no SD card: a toast
		WebView web = f10.findViewById(R.id.webview);
		// Asking the web view client to load a PDF link while storage is unmounted leads to the
		// no-SD-card toast.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HttpServerStandIn.base() + "smx/news/report.pdf");
		waitUntil(() -> "无SD卡，文件下载失败！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		Robolectric.buildActivity(StockSectionActivity.class).setup(); // opened without a code
		f10.onNetworkResumed(); // the section table loads on refresh
		// The table id is resolved by name at runtime; getIdentifier returns 0 when no such id
		// exists.
		int table = f10.getResources().getIdentifier("Section_TableLayout", "id", f10.getPackageName());
		// Three section rows. The row with id 1 opens SectionDetailActivity, whose text arrives
		// after a reply, so it is polled until non-empty.
		waitUntil(() -> rows(f10.findViewById(table)) == 3, 10000);
		TableLayout t = f10.findViewById(table);
		t.findViewById(1).performClick();
		SectionDetailActivity detail = next(f10, SectionDetailActivity.class);
		TextView text = detail.findViewById(R.id.Section_Text);
		waitUntil(() -> text.getText().length() > 0, 10000);
		assertEquals("2023年收入：661億美元\n2023年盈利：303億美元", text.getText().toString());
	}
}
