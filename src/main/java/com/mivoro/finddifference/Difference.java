/*
 * Holds one difference area as a screen rectangle. checkHit reports a tap inside it until setHit
 * marks the area as found.
 */
package com.mivoro.finddifference;

/**
 * 間違いの一箇所。"x1_y1_x2_y2" は 480x320 のデザイン単位で、画面上の矩形に換算して持つ
 */
class Difference {

	// 画面上の矩形
	float posX1;
	float posY1;
	float posX2;
	float posY2;

	// 発見済みかどうか
	private boolean isHit = false;

	public Difference(int x1, int y1, int x2, int y2, float scallrate, float offsetY, float upperY) {
		posX1 = x1 * scallrate;
		// Example: y1 = 10 with scallrate 2 gives 20 + offsetY + upperY, while x gets no offset at
		// all.
		posY1 = y1 * scallrate + offsetY + upperY;
		posX2 = x2 * scallrate;
		posY2 = y2 * scallrate + offsetY + upperY;
	}

	/**
	 * 未発見で、矩形の内側なら true
	 */
	public boolean checkHit(float x, float y) {
		return !isHit && posX1 <= x && x <= posX2 && posY1 <= y && y <= posY2;
	}

	public void setHit() {
		isHit = true;
	}
}
