package com.altebex.samwaitersung;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

public class WebModeTest extends AppBase {

	@Before
	public void serverAndUser() throws Exception {
		startServer();
		prefs("userid", "1", "nickname", "jano", "cislostola", "4");
	}

	void addLine(String pid, String qty) throws Exception {
		call("uloz_tov", "pid=" + pid + "&mnozstvo=" + qty + "&userx=Nick/jano/ID/1");
	}

	void order() throws Exception {
		addLine("1", "2");
		call("objednaj_kosik", "stol=4&userx=Nick/jano/ID/1");
	}

	static ListView list(Activity a) {
		return a instanceof android.app.ListActivity ? ((android.app.ListActivity) a).getListView()
				: (ListView) a.findViewById(android.R.id.list);
	}

	static String row(ListView list, int pos, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(pos)).get(key).toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void connectStoresTheUserAndRefusesAnEmptyNick() {
		prefs("userid", "0");
		Pripojv2Activity a = start(Pripojv2Activity.class);
		assertEquals(host, text(a, R.id.inputConServer));
		click(a, R.id.btnPripoj);
		assertEquals(str(R.string.oknepripojeny), title(dialog()));
		assertEquals("0", pref("userid"));
		type(a, R.id.inputConNick, "fero");
		type(a, R.id.inputConMail, "fero@pinkl.sk");
		click(a, R.id.btnPripoj);
		assertEquals(str(R.string.okpripojpinkla), title(dialog()));
		assertEquals("1", pref("userid"));
		assertEquals("1", pref("fir"));
		assertEquals("fero", pref("nickname"));
		assertEquals("fero@pinkl.sk", pref("mojmail"));
	}

	@Test
	public void categoryPictureFollowsTheChosenOrder() {
		prefs("order_by", "1");
		VyberKatActivity a = start(VyberKatActivity.class);
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		ObrazokTovActivity o = follow();
		assertEquals("Polievka", text(o, R.id.inputName));
		assertEquals(200, picture(o, R.id.obrtov).getWidth());
		// by name, descending: Rezen, Polievka, Palacinky
		click(o, R.id.btnnext);
		assertEquals("6", started().getStringExtra("pid"));
		click(o, R.id.btnprev);
		assertEquals("5", started().getStringExtra("pid"));
		click(o, R.id.btnSave);
		assertEquals(UlozTovv2Activity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void productIsFetchedInTheBackgroundWithoutThePassword() throws Exception {
		prefs("userpsw", "tajne");
		ObrazokTovActivity o = Robolectric.buildActivity(ObrazokTovActivity.class, new Intent()
				.putExtra("pid", "5").putExtra("ONEPLU", "0").putExtra("IMGCIS", "1")).setup().get();
		tasks.runAll();
		// the server goes once the task ran: the screen shows what the task fetched
		server.destroy();
		server.waitFor();
		settle();
		assertEquals("Rezen", text(o, R.id.inputName));
		assertFalse(text(o, R.id.inputEdiUser).contains("tajne"));
	}

	@Test
	public void addToBasketSendsTheProductAndQuantity() throws Exception {
		UlozTovv2Activity a = start(UlozTovv2Activity.class, "pid", "5");
		assertEquals("Rezen", text(a, R.id.inputName));
		click(a, R.id.btnPlus);
		click(a, R.id.btnPlus);
		click(a, R.id.btnMinus);
		click(a, R.id.btnSave);
		assertTrue(a.isFinishing());
		click(start(UlozTovv2Activity.class, "pid", "1"), R.id.btnSave);
		String kosik = call("get_moj_kosik", "userx=ID/1");
		assertTrue(kosik, kosik.contains("\"Rezen\",\"price\":\"6.90\",\"mnozstvo\":\"2\""));
		assertTrue(kosik, kosik.contains("\"Kava\",\"price\":\"1.20\",\"mnozstvo\":\"1\""));
	}

	@Test
	public void basketListsDeletesAndOrders() throws Exception {
		addLine("1", "2");
		addLine("5", "1");
		MojKosikActivity a = start(MojKosikActivity.class);
		assertEquals(2, list(a).getAdapter().getCount());
		assertTrue(text(a, R.id.obsahKosika).contains("9.30"));
		contextMenu(list(a), 1, 0);
		assertEquals(1, list(a).getAdapter().getCount());
		assertTrue(text(a, R.id.obsahKosika).contains("2.40"));
		click(a, R.id.btnObjednaj);
		assertEquals(str(R.string.okobjednajkosik), title(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(call("get_moje_obj", "userx=ID/1").contains("jano, stol 4"));
	}

	@Test
	public void emptyBasketShowsTheMessage() {
		click(start(MojKosikActivity.class), R.id.btnObjednaj);
		assertEquals(str(R.string.okprazdnykosik), title(dialog()));
	}

	@Test
	public void newOrderEmptiesTheBasket() throws Exception {
		addLine("1", "1");
		start(NewObjActivity.class);
		assertEquals(str(R.string.oknedok), title(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(OkNewObjActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(call("get_moj_kosik", "userx=ID/1").contains("\"success\":0"));
	}

	@Test
	public void myOrderShowsItsDetailAndAnUnknownOneIsRefused() throws Exception {
		order();
		VladciActivity v = start(VladciActivity.class);
		ListView list = list(v);
		assertEquals("1", row(list, 0, "pid"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertTrue(text(v, R.id.details).contains("Kava 2 x 1.20"));
		assertFalse(shown(v.findViewById(R.id.btnPrepare)));
		v.getSupportFragmentManager().beginTransaction()
				.replace(R.id.detail, DetailFragment.newInstance(42)).commit();
		settle();
		assertEquals(NodokladActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void anOrderTheServerDoesNotFindOpensTheNoOrderScreen() throws Exception {
		// a server that answers "not found" with no products
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		none.createContext("/", x -> {
			byte[] reply = "{\"success\":0,\"message\":\"Objednavka nenajdena\"}".getBytes();
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		none.start();
		prefs("servername", "127.0.0.1:" + none.getAddress().getPort());
		VladciActivity v = start(VladciActivity.class);
		v.getSupportFragmentManager().beginTransaction()
				.replace(R.id.detail, DetailFragment.newInstance(42)).commit();
		settle();
		none.stop(0);
		assertEquals(NodokladActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void ordersAndTheirDetailLoadWhileTheScreenTurns() throws Exception {
		order();
		ActivityController<VladciActivity> c = Robolectric.buildActivity(VladciActivity.class).setup();
		// each request is answered, then the screen turns before the answer is shown
		tasks.runAll();
		c.recreate();
		settle();
		ListView list = list(c.get());
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(getMainLooper()).idle();
		tasks.runAll();
		c.recreate();
		settle();
		assertTrue(text(c.get(), R.id.details).contains("Kava 2 x 1.20"));
	}

	@Test
	public void staffServesAnOrderAndItLeavesTheList() throws Exception {
		prefs("druhid", "99");
		order();
		VladciActivity v = start(VladciActivity.class);
		list(v).performItemClick(list(v).getChildAt(0), 0, 0);
		settle();
		click(v, R.id.btnPrepare);
		assertTrue(v.isFinishing());
		ObsluzitActivity o = follow();
		assertEquals("Kava", row(o.getListView(), 0, "name"));
		click(o, R.id.btnFinish);
		assertTrue(o.isFinishing());
		assertEquals(0, list(start(VladciActivity.class)).getAdapter().getCount());
	}

	@Test
	public void productListFollowsTheChosenOrder() {
		prefs("order_by", "2");
		AllProductsActivity a = start(AllProductsActivity.class);
		ListView list = a.getListView();
		assertEquals("Rezen", row(list, 0, "name"));
		assertEquals("Caj", row(list, 5, "name"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent i = started();
		assertEquals("5", i.getStringExtra("pid"));
		assertEquals("1", i.getStringExtra("ONEPLU"));
	}

	@Test
	public void newProductIsAddedAndAnEmptyNameRefused() throws Exception {
		NewProductv2Activity a = start(NewProductv2Activity.class);
		type(a, R.id.inputPrice, "1.50");
		click(a, R.id.btnCreateProduct);
		assertEquals(new JSONObject(call("create_product", "name=&price=1.50")).getString("message"),
				text(a, R.id.resultNewProduct));
		type(a, R.id.inputName, "Cola");
		click(a, R.id.btnCreateProduct);
		prefs("order_by", "0");
		ListView list = start(AllProductsActivity.class).getListView();
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Cola", row(list, 0, "name"));
	}

	@Test
	public void winsListTheThirdOrder() throws Exception {
		order();
		order();
		assertEquals(0, start(VyhryActivity.class).getListView().getAdapter().getCount());
		order();
		ListView list = start(VyhryActivity.class).getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("3", row(list, 0, "pid"));
	}
}
