/*
 * Tests the overlay views and ResultTextView directly, without an activity, to pin down the length
 * and distance formulas, unit conversion, rounding, what a capture draws, and line locking. setUp
 * adds two rulers, "In10" (10, unit 1) and "Mm100" (100, unit 2), which the tests select by name.
 */
package jp.co.talridex.camerameasure.measure;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

/** 長さ・距離の計算式、単位、丸め、ロック */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {
	Context c = RuntimeEnvironment.getApplication();
	ResultTextView result;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
		// Unit 1 is inch and unit 2 is mm, matching how the results below are converted.
		RulerConfigManager.get(c).addRuler(c, "In10", 10f, 1, null);
		RulerConfigManager.get(c).addRuler(c, "Mm100", 100f, 2, null);
		result = new ResultTextView(c);
	}

	String shown() {
		return result.getText().toString();
	}

	/** 長さ = 物差し × 計測線の間隔 ÷ 基準線の間隔 (cm に直して) */
	@Test
	public void lengthWithRulersInCmInchMm() {
		LengthOverlayView v = new LengthOverlayView(c, result);
		// Bars 0 and 1 form the reference pair (gap 100) and bars 2 and 3 the measured pair (gap
		// 50): 29.7 × 50 / 100 = 14.85.
		v.barX = new float[] {0, 100, 100, 150};
		assertEquals(14.85f, v.calculate(), 1e-4); // A4(Long) 29.7cm
		v.setRuler("In10");
		// 10 inch is 25.4cm, and half of that is 12.7.
		assertEquals(12.7f, v.calculate(), 1e-4);
		v.setunit(1);
		v.calculate();
		// 12.7cm / 2.54 = 5.0inch.
		assertEquals("5.0inch", shown());
		v.setRuler("Mm100");
		v.setunit(2);
		v.setAxis(1);
		// The reference gap is 40 and the measured gap 10: 100mm = 10cm, × 10 / 40 = 2.5cm, shown
		// as 25.0mm.
		v.barY = new float[] {0, 40, 0, 10};
		v.calculate();
		assertEquals("25.0mm", shown());
	}

	/** 距離 = 物差し × 画面幅 ÷ 線の間隔 ÷ 2 ÷ tan(画角) */
	@Test
	public void distanceFromRulerWidthAndAngle() {
		DistanceOverlayView v = new DistanceOverlayView(c, result);
		v.layout(0, 0, 480, 800);
		// The 480px width gives the factor 4.8, the same as in the activity test.
		assertEquals(29.7 * 4.8 / 2 / Math.tan(Math.toRadians(26.5)), v.calculate(), 1e-3);
		v.setAngle(45);
		v.setRuler("In10");
		// At 45° tan is 1, so only ruler × 4.8 / 2 remains: 25.4 × 2.4 = 60.96.
		assertEquals(25.4 * 4.8 / 2, v.calculate(), 1e-3);
		v.setRuler("Mm100");
		assertEquals(10 * 4.8 / 2, v.calculate(), 1e-3);
	}

	/** 小数1桁に四捨五入、単位を付ける。無限大・NaN は前の表示のまま */
	@Test
	public void resultRoundsHalfUpAndKeepsOnInfinite() {
		result.setResult(0.25f, 0);
		// 0.25 rounds half up to 0.3.
		assertEquals("0.3cm", shown());
		result.setResult(Float.POSITIVE_INFINITY, 0);
		result.setResult(Float.NaN, 2);
		assertEquals("0.3cm", shown());
	}

	/** 保存する絵: 「基準線なし」なら Y 軸でも基準線 1, 2 を描かず、ロック番号はどの向きでも描かない */
	@Test
	public void capturedPictureLeavesOutLockNumbersAndReferenceLines() {
		MeasureOverlayView[] views = {new LengthOverlayView(c, result), new LengthOverlayView(c, result),
				new DistanceOverlayView(c, result), new DistanceOverlayView(c, result)};
		for (int i = 0; i < 4; i++) {
			views[i].setAxis(i % 2);
			views[i].setColor(0xFFFFFFFF);
			views[i].layout(0, 0, 480, 800);
			views[i].set4Capture(true);
			Bitmap plain = lines(views[i]);
			views[i].setShowLockNo(View.VISIBLE);
			// With capture mode on, showing lock numbers must leave the drawn bitmap unchanged.
			assertTrue(plain.sameAs(lines(views[i])));
		}
		// On the Y-axis length view, a pixel at mid-width near the top stays fully transparent,
		// while one at the left edge lower down is painted.
		assertEquals(0, lines(views[1]).getPixel(240, 50));
		assertNotEquals(0, lines(views[1]).getPixel(5, 150));
	}

	Bitmap lines(MeasureOverlayView v) {
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.drawLines(new Canvas(b));
		return b;
	}

	/** ロックした線は掴めず、外せばまた掴める */
	@Test
	public void lockedLineIsNotCaught() {
		DistanceOverlayView v = new DistanceOverlayView(c, result);
		v.setAxis(1);
		v.setLock(0, true);
		// setCatchingBar returns -1 when the line is locked and the line's index once it is
		// unlocked.
		assertEquals(-1, v.setCatchingBar(0, 55));
		v.setLock(0, false);
		assertEquals(0, v.setCatchingBar(0, 55));
	}
}
