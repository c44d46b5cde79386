/*
 * Lists the hobby choices a user profile can hold, each paired with a Russian display label from
 * getName; NO_HOBBIES is the choice that the user has none.
 */
package tv.tz.catalog.user.profile;

public enum UserProfileHobbies implements IUserProfileValue {
	SPORT("Спорт"),
	TOURISM("Туризм"),
	COMPUTER_GAMES("Компьютерные игры"),
	FISHING_HUNTING("Рыбалка, охота"),
	AUTO_MOTO("Авто, мото"),
	PHOTO("Фото"),
	MUSIC("Музыка"),
	HOUSE_GARDEN_KITCHEN("Дача, сад, огород"),
	CHILDREN("Дети"),
	PETS("Домашние животные"),
	NO_HOBBIES("У меня нет увлечений");
	
	private UserProfileHobbies(String name) {
		this.name = name;
	}
	
	private String name;
	
	public String getName() {
		return name;
	}

}
