package tv.tz.client.news;

/**
 * A source of news for the client; the Controller hands every such bean to the ClientUpdater
 * together with the updater's own providers.
 */
public interface INewsProvider {

}
