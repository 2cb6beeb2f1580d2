/*
 * Checks that RulerConfig renumbers rulers from 0 with no gaps after a delete and appends the next
 * addition at the end. The four built-in rulers stay ahead of any user-added ones.
 */
package jp.co.talridex.camerameasure.setting.ruler;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.talridex.camerameasure.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RulerConfigTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
	}

	/** 削除の後も番号は 0 から詰めて振られ、次の追加は末尾に付く */
	@Test
	public void numbersAfterDelete() {
		Context c = RuntimeEnvironment.getApplication();
		RulerConfig rc = RulerConfigManager.get(c);
		rc.addRuler(c, "M1", 1f, 0, null);
		rc.addRuler(c, "M2", 2f, 0, null);
		rc.addRuler(c, "M3", 3f, 0, null);
		// Removing M1 leaves a gap that the renumbering must close, so M2 becomes number 4.
		rc.deleteRuler(c, "M1");
		rc.addRuler(c, "M4", 4f, 0, null);
		String names = "";
		Ruler[] rulers = rc.getRulerList(c);
		for (int i = 0; i < rulers.length; i++) {
			assertEquals(i, rulers[i].getNo());
			names += rulers[i].getName() + " ";
		}
		assertEquals("A4(Long) A4(Short) Card(Long) Card(Short) M2 M3 M4 ", names);
	}
}
