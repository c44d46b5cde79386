package tv.tz.catalog.ads;

/**
 * Перечисление возможных компонентов браузера, определяет содержимое компонента
 *
 */
public enum AdvBrowserType {
    /**
     * The constants carry no data; only their names and order distinguish them.
     */
    JAVA_FX, SWT, PREROLL
}
