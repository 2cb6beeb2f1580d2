/*
 * Orders rulers by ascending stored number; getRulerList sorts with it.
 */
package jp.co.talridex.camerameasure.setting.ruler;

import java.util.Comparator;

public class RulerNoComp implements Comparator<Ruler> {

	@Override
	public int compare(Ruler object1, Ruler object2) {
		return object1.getNo() - object2.getNo();
	}

}
