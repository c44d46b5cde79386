/*
 * Each constant pairs a property key with the kind of value it names. ResourceManager looks the
 * key up in its loaded and downloaded properties. It resolves folder entries under the application
 * data folder. It builds the database URL from several entries.
 */
package tv.tz.client.resources;

public enum ResourceEnum {
    DEFAULT_CATALOG_FOLDER("torrent.destination.dir",
            ResourceTypeEnum.FOLDER),
    /**
     * APP_DATA_FOLDER names a folder directly under the platform's user data folder. Every other
     * constant resolved by ResourceManager.getFileResource becomes a subfolder of it. DB_DIR's
     * folder path is placed between DB_URL's value and DB_PARAM when the full database URL is
     * built.
     */
    APP_DATA_FOLDER("app.data.folder", ResourceTypeEnum.FOLDER), COVERS_FOLDER(
        "images.location", ResourceTypeEnum.FOLDER), LOG_DIR("logs.folder.name",
        ResourceTypeEnum.FOLDER), DB_DIR("datasource.data_file",
        ResourceTypeEnum.FOLDER), DB_DRIVER("datasource.driverClassName",
        ResourceTypeEnum.STRING), DB_URL("datasource.url",
        ResourceTypeEnum.STRING), DB_USER("datasource.username",
        ResourceTypeEnum.STRING), DB_PASSWD("datasource.password",
        ResourceTypeEnum.STRING), DB_PATCHES_FOLDER("db.path.folder",
        ResourceTypeEnum.FOLDER), VERSION_TEXT("client.version", 
        ResourceTypeEnum.STRING), TORRENT_PROGRESS("torrent.data.dir", 
        ResourceTypeEnum.FOLDER),
    CLIENT_INSTALL_TYPE("install.type", ResourceTypeEnum.STRING), INFOTEST_DATA_DIR(
        "infotest.data.dir", ResourceTypeEnum.FOLDER), APP_UPDATE_URL(
        "app.update.url", ResourceTypeEnum.STRING), TORRENT_FILE(
        "torrent.file.dir", ResourceTypeEnum.FOLDER), ADVERTISING_URL(
        "advertising.url", ResourceTypeEnum.STRING), ADVERTISING_PROXY_ADDRESS(
        "advertising.prx.address", ResourceTypeEnum.STRING), ADVERTISING_PROXY_PORT(
        "advertising.prx.port", ResourceTypeEnum.STRING), DB_PARAM(
        "datasource.param", ResourceTypeEnum.STRING), PROPERTIES_URL(
        "properties.url", ResourceTypeEnum.STRING), STATIC_BASE_URL(
        "static.base.url", ResourceTypeEnum.STRING), ADS_PAYMENT_URL(
        "ads.payment.url", ResourceTypeEnum.STRING), SUPPORT_FAQ(
        "support.faq.url", ResourceTypeEnum.STRING), SUPPORT_SKYPE(
        "support.skype", ResourceTypeEnum.STRING), SUPPORT_EMAIL(
        "support.email", ResourceTypeEnum.STRING), SERVER_ADDRESS(
        "server.address", ResourceTypeEnum.STRING), SERVER_ADDRESS_6(
        "server.address6", ResourceTypeEnum.STRING), CLIENT_UPLOAD_URL(
        "client.upload.url", ResourceTypeEnum.STRING), CLIENT_KEEPALIVE_URL(
        "client.keepalive.url", ResourceTypeEnum.STRING), CLIENT_TEST_SPEED_URL(
        "client.test.speed.url", ResourceTypeEnum.STRING), CLIENT_PARTNER_PATH(
        "client.partner.path", ResourceTypeEnum.STRING),
    CLIENT_TEST_SPEED_CACHE_URLS("client.test.speed.cache.urls",
        ResourceTypeEnum.STRING), 
    FAQ_URL("faq.url", ResourceTypeEnum.STRING),
    BASE_URL("base.url", ResourceTypeEnum.STRING),
    REPOST_URL("repost.url", ResourceTypeEnum.STRING);

    /**
     * This key is read from ResourceManager's merged properties. A properties set passed to
     * ResourceManager.update replaces the value when it uses the same key.
     */
    private final String propertyName;
    /**
     * ResourceManager does not consult this kind. getFileResource treats any constant as a folder
     * name under the application data folder.
     */
    private final ResourceTypeEnum resourceType;

    private ResourceEnum(String propertyName, ResourceTypeEnum resourceType) {
        this.propertyName = propertyName;
        this.resourceType = resourceType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public ResourceTypeEnum getResourceType() {
        return resourceType;
    }
}
