package com.altebex.samwaitersung;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SdModeTest extends AppBase {
	static final String BASKET = "11;1;Kava;1.25; ;2\n12;5;Rezen;2.50; ;1\n";
	File card;

	@Before
	public void writeCard() throws Exception {
		card = card();
	}

	void basket(String lines) throws Exception {
		Files.writeString(new File(card, "kosik.csv").toPath(), lines);
		prefs("hodnota", "5.0", "mnozstvo", "3.0", "doklad", "5", "cislostola", "3", "userid", "7");
	}

	String read(String name) throws Exception {
		return Files.readString(new File(card, name).toPath());
	}

	@Test
	public void categoryOpensItsFirstProduct() {
		prefs("userpsw", "tajne");
		VyberKatSDActivity a = start(VyberKatSDActivity.class);
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent i = started();
		assertEquals("4", i.getStringExtra("pid"));
		assertEquals("0", i.getStringExtra("ONEPLU"));
		ObrazokTovSDActivity o = start(i);
		assertEquals("Polievka", text(o, R.id.inputName));
		assertEquals(200, picture(o, R.id.obrtov).getWidth());
		assertFalse(text(o, R.id.inputEdiUser).contains("tajne"));
	}

	@Test
	public void pictureMovesAlongTheCategoryAndThePictureSets() {
		ObrazokTovSDActivity o = start(ObrazokTovSDActivity.class, "pid", "4", "ONEPLU", "0", "IMGCIS", "1");
		assertEquals("2.50", text(o, R.id.inputPrice));
		click(o, R.id.btnnext);
		assertEquals("5", started().getStringExtra("pid"));
		click(o, R.id.btnprev);
		assertEquals("6", started().getStringExtra("pid"));
		swipe(o, -300, 0);
		assertEquals("5", started().getStringExtra("pid"));
		swipe(o, 300, 0);
		assertEquals("6", started().getStringExtra("pid"));
		swipe(o, 0, 300);
		Intent down = started();
		assertEquals("4", down.getStringExtra("pid"));
		assertEquals("2", down.getStringExtra("IMGCIS"));
		swipe(o, 0, -300);
		assertEquals("4", started().getStringExtra("IMGCIS"));
		click(o, R.id.btnSave);
		Intent save = started();
		assertEquals(UlozTovSDActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("4", save.getStringExtra("pid"));
		ObrazokTovSDActivity b = start(ObrazokTovSDActivity.class, "pid", "1", "ONEPLU", "1", "IMGCIS", "2");
		assertEquals(200, picture(b, R.id.obrtov).getHeight());
		assertFalse(shown(b.findViewById(R.id.btnnext)));
	}

	@Test
	public void addToBasketAppendsALineAndRaisesTheTotals() throws Exception {
		prefs("hodnota", "1.0", "mnozstvo", "1.0");
		UlozTovSDActivity a = start(UlozTovSDActivity.class, "pid", "5");
		assertEquals("Rezen", text(a, R.id.inputName));
		click(a, R.id.btnPlus);
		click(a, R.id.btnPlus);
		click(a, R.id.btnMinus);
		click(a, R.id.btnSave);
		assertTrue(read("kosik.csv").matches("\\d+;5;Rezen;6.90; ;2\n"));
		assertEquals("14.8", pref("hodnota"));
		assertEquals("3.0", pref("mnozstvo"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void basketListsTheLinesAndOrders() throws Exception {
		basket(BASKET);
		MojKosikSDActivity a = start(MojKosikSDActivity.class);
		assertEquals(2, a.getListView().getAdapter().getCount());
		assertEquals("Hodnota 5.0 €, Množstvo 3.0", text(a, R.id.obsahKosika));
		click(a, R.id.btnObjednaj);
		assertEquals(ObjednajKosikSDActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void emptyBasketShowsTheMessage() {
		MojKosikSDActivity a = start(MojKosikSDActivity.class);
		click(a, R.id.btnObjednaj);
		assertEquals(str(R.string.okprazdnykosik), title(dialog()));
		assertNull(started());
	}

	@Test
	public void deleteFromTheContextMenuRemovesTheLine() throws Exception {
		basket(BASKET);
		MojKosikSDActivity a = start(MojKosikSDActivity.class);
		contextMenu(a.getListView(), 1, 0);
		assertEquals("1", started().getStringExtra("cat"));
		start(ZmazTovSDActivity.class, "cat", "1");
		assertEquals("11;1;Kava;1.25; ;2\n", read("kosik.csv"));
		assertEquals("2.5", pref("hodnota"));
		assertEquals("2.0", pref("mnozstvo"));
		assertEquals(MojKosikSDActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void orderWritesTheOrderFileAndEmptiesTheBasket() throws Exception {
		basket(BASKET);
		start(ObjednajKosikSDActivity.class);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5;3;7;\n" + BASKET, read("order5.csv"));
		assertEquals("", read("kosik.csv"));
		assertEquals("6", pref("doklad"));
		assertEquals("0", pref("hodnota"));
		// a document number that is no number: the basket stays and the user is told
		basket(BASKET);
		prefs("doklad", "x");
		Activity a = start(ObjednajKosikSDActivity.class);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(str(R.string.chybaobj), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(BASKET, read("kosik.csv"));
	}

	@Test
	public void newOrderEmptiesTheBasket() throws Exception {
		basket(BASKET);
		NewObjSDActivity a = start(NewObjSDActivity.class);
		assertEquals("5", text(a, R.id.inputAll));
		answer(DialogInterface.BUTTON_POSITIVE);
		follow();
		assertEquals("", read("kosik.csv"));
		assertEquals("0", pref("mnozstvo"));
		assertEquals("6", pref("doklad"));
		Activity ok = follow();
		assertEquals(str(R.string.oknewobj), title(dialog()));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ok.isFinishing());
	}
}
