package tv.tz.client.model.catalog;

/**
 * Общий интерфейс моделей
 */
public interface IModel {

}
