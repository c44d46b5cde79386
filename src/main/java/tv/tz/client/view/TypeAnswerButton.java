/*
 * Dialog answer buttons, each pairing its visible caption with a style key; UpdateDialog finds the
 * DOWNLOAD button by comparing captions.
 */
package tv.tz.client.view;

public enum TypeAnswerButton {
	YES("Да", "Button.Green"),
	NO("Нет", "Button.Green"), 
	OK("OK",
			"Button.Green"), 
	CANCEL("Отмена", "Button.Black"), 
	DOWNLOAD(
			"Скачать", "Button.Green"), 
	EXIT("Выход", "Button.Black"), 
	ANOTHER_DIRECTORY("Другая папка", "Button.Green"), 
	DELETE("Удалить", "Button.Black");

	private String name;
	private String color;

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	private TypeAnswerButton(String name, String color) {
		this.name = name;
		this.color = color;
	}

}
