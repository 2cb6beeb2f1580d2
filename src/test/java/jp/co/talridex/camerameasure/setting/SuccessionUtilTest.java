/*
 * Checks that a colon-separated record.txt in the files directory is read when MainActivity
 * starts. A valid record is turned into SettingConfig values and extra rulers; an unreadable one
 * changes nothing. The file is deleted in both cases.
 */
package jp.co.talridex.camerameasure.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.talridex.camerameasure.MainActivity;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SuccessionUtilTest {

	private Context context;

	private File record;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
		context = RuntimeEnvironment.getApplication();
		record = new File(context.getFilesDir(), "record.txt");
	}

	private void writeRecord(String text) throws Exception {
		FileOutputStream out = new FileOutputStream(record);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void oldRecordBecomesSettingsAndRulersWhenTheAppStarts() throws Exception {
		// 色:単位:使用定規:軸:?:グリッド:角度:(12項目):名前:サイズ(mm):cmかどうか...
		writeRecord("-65536:2:5:1:0:false:28.5:0:0:0:0:0:0:0:0:0:0:0:0:Pen:140:true:Book:80:false\n");
		// Starting MainActivity is what triggers reading the record.
		Robolectric.buildActivity(MainActivity.class).setup();

		SettingConfig config = SettingConfigManager.get(context);
		assertEquals(-65536, config.getInt(SettingKeyContext.COLOR, 0));
		assertEquals("2", config.getString(SettingKeyContext.UNIT, null));
		assertEquals("1", config.getString(SettingKeyContext.AXIS, null));
		assertFalse(config.getBoolean(SettingKeyContext.GRID, true));
		assertEquals(28.5f, config.getFloat(SettingKeyContext.ANGLE, 0), 0);
		// Ruler index 5 in the record resolves by position: four built-in rulers, then Pen at 4
		// and Book at 5, so "Book" is stored.
		assertEquals("Book", config.getString(SettingKeyContext.RULER, null));

		Ruler[] rulers = RulerConfigManager.get(context).getRulerList(context);
		assertEquals(6, rulers.length);
		assertEquals("Pen", rulers[4].getName());
		// A size of 140 in mm becomes 14.0; the true cm flag gives unit 0 and Book's false gives
		// unit 1.
		assertEquals(14.0f, rulers[4].getSize(), 0.001f);
		assertEquals(0, rulers[4].getUnit());
		assertEquals("Book", rulers[5].getName());
		assertEquals(1, rulers[5].getUnit());
		assertFalse(record.exists());
	}

	@Test
	public void brokenRecordChangesNothingAndIsRemoved() throws Exception {
		writeRecord("broken");
		Robolectric.buildActivity(MainActivity.class).setup();

		SettingConfig config = SettingConfigManager.get(context);
		assertFalse(config.getBoolean(SettingKeyContext.GRID, false));
		// Only the four built-in rulers remain.
		assertEquals(4, RulerConfigManager.get(context).getRulerList(context).length);
		assertFalse(record.exists());
	}
}
