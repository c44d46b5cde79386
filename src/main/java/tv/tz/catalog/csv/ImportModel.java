package tv.tz.catalog.csv;

/**
 * стандартный интерфейс для моделей импорта
 * ложит в модель данные их csv файла
 */
public interface ImportModel {

}
