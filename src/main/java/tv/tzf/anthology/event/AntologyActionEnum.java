package tv.tzf.anthology.event;

/**
 * DELETE asks for a removal, while DELETED reports a removal that already happened.
 */
public enum AntologyActionEnum {
    CREATE, // Create object request
    DELETE, // Удаляем объект
    DELETED, // Объект был удален
    UPDATE; // Обновление нового значения
	
}
