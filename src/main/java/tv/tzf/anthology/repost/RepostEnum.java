/*
 * Pairs each repost target with a lowercase name and a share address ending in ?url=.
 */
package tv.tzf.anthology.repost;

/**
 * Social networks content can be reposted to. The name is sent as the "snet" parameter; the URL is
 * the network's share address, to which the URL-encoded link is appended.
 */
public enum RepostEnum {
    VK("vk", RepostConstats.URL_VK + "?url=");

    private final String name;

    private final String url;

    private RepostEnum(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Returns the field, "vk", not the constant name VK that name() gives.
     */
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
