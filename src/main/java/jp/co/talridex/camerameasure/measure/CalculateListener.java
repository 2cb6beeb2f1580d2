package jp.co.talridex.camerameasure.measure;

public interface CalculateListener {

	/**
	 * 計測結果をセットするリスナ
	 * @param length 計測結果
	 * @param unit 単位
	 */
	public void setResult(float length, int unit);

}
