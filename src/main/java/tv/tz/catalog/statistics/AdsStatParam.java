/*
 * Lists ad display events and error outcomes, each with a fixed human-readable label returned by
 * getName.
 */
package tv.tz.catalog.statistics;

public enum AdsStatParam {

    DISPLAY("Показ"),
    CLICK("Клик"),
    CLICK_CLOSE("Закрыт"),
    OPEN_BANNER("Открыт"),
    ERR_XML_DNLD_UNABLE("не удалось скачать XML"),
    ERR_XML_VIDEO_DNDL_UNABLE("XML: не удалось скачать видео"),
    ERR_XML_INVALID("XML невалидный"),
    ERR_XML_IMPRESSION_UNABLE("Impression bad response"),
    ERR_BANNER_URL_UNABLE("Баннер: не удалось скачать"),
    ERR_ADV_FAILED("Не удалось отобразить баннер или видео"),
    ERR_UNKNOWN("неизвестная ошибка"),
    ADV_SUCCESS("успешный показ рекламы"),
    ERR_XML_NO_SUITABLE_AD("нет подходящей рекламы для показа");


    /**
     * The label is kept apart from name(), which still returns the enum identifier.
     */
    private final String name;
    AdsStatParam(String parName) {
        name = parName;
    }

    public String getName() {
        return name;
    }
}
