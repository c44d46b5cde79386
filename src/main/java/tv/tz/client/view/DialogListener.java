package tv.tz.client.view;

/**
 * Интерфейс слушателя.
 * 
 */
public interface DialogListener {
	/**
	 * Нажатие первой кнопки.
	 */
	void clickButton1();
	/**
	 * Нажатие второй кнопки.
	 */
	void clickButton2();
	/**
	 * Нажатие третьей кнопки.
	 */
	void clickButton3();
}
