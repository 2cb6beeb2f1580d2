/*
 * Moves settings from a colon-separated record.txt into SettingConfig and RulerConfig, then
 * deletes the file. Fields 0, 1, 2, 3, 5 and 6 hold color, unit, ruler index, axis, grid and
 * angle, and from field 19 on each group of three adds one ruler. The chosen ruler is looked up by
 * index only after those rulers are added.
 */
package jp.co.talridex.camerameasure.setting;

import android.content.Context;

import java.io.File;

import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;
import jp.co.talridex.camerameasure.util.FileUtil;

public class SuccessionUtil {

    public static void succession(Context context) {

        SettingConfig settingConfig = SettingConfigManager.get(context);
        RulerConfig rulerConfig = RulerConfigManager.get(context);

        boolean exist = FileUtil.exist(context, "record.txt");
        if(exist){
        //レコードが入っていれば読み込めるはず・・・
            try{
                String record = FileUtil.readDataFile("record.txt", context);

                record = record.trim();

                //旧形式のレコードを":"区切りで分解
                String[] param = record.split(":");

                settingConfig.putInt(SettingKeyContext.COLOR, Integer.parseInt(param[0]));

                settingConfig.putString(SettingKeyContext.UNIT, param[1]);
                settingConfig.putString(SettingKeyContext.AXIS, param[3]);
                settingConfig.putBoolean(SettingKeyContext.GRID, Boolean.parseBoolean(param[5]));
                settingConfig.putFloat(SettingKeyContext.ANGLE, Float.parseFloat(param[6]));

                //19番目以降は「名前:サイズ:単位」の3つ組でルーラが並ぶ
                int cnt = 19;
                String rulerName = null;
                float x = 0;
                int unit = 0;

                for(int i = cnt; i < param.length; i++){

                    switch ((i-cnt)%3) {
                    case 0:
                        rulerName = param[i];
                        break;
                    case 1:
                        // The size is stored in tenths, e.g. "2970" becomes 297.0.
                        x = Float.parseFloat(param[i])/10.0f;
                        break;
                    case 2:
                        // Only "true", in any case, gives CM; any other text gives INCH. The ruler
                        // is added on this third field, so an incomplete trailing group is
                        // ignored.
                        unit = Boolean.parseBoolean(param[i])?SettingConst.Unit.CM:SettingConst.Unit.INCH;

                        rulerConfig.addRuler(context, rulerName, x, unit, null);

                        break;
                    }
                }

                Ruler[] rulerList = rulerConfig.getRulerList(context);

                // Indexes the list as it stands after the adds; an out-of-range index throws and
                // is caught below.
                String useRuler = rulerList[Integer.parseInt(param[2])].getName();

                settingConfig.putString(SettingKeyContext.RULER, useRuler);

            }catch(Exception e){
                // Any failure stops the migration, but settings already written above stay saved.
                e.printStackTrace();
            }finally{
                //読めないレコードも次の起動で設定を上書きし直さないよう消す
                File f = new File(context.getFilesDir(), "record.txt");
                f.delete();
            }
        }
    }
}
