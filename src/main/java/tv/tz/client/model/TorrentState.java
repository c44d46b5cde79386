/*
 * Torrent states, each with a display label, a colour and a sort weight. Sorting by weight gives
 * ERROR 0, INITIALIZING 1, DOWNLOADING 2, SEEDING 3, PAUSED 4, DONE 5, an order that differs from
 * declaration order.
 */
package tv.tz.client.model;

import java.awt.Color;

/**
 * Состояние торрента
 */
public enum TorrentState {

    DOWNLOADING("загружается", new Color(82,157,36),2), // идет загрузка файлов
    SEEDING ("раздается", new Color(62,109,192),3), // все файлы загружены и отдаются другим
    PAUSED("остановлено", new Color(203,35,86),4), // загрузка приостановлена
    INITIALIZING("подготавливается", Color.BLACK, 1), // идет инициализация
    ERROR("ошибка", Color.BLACK,0),
    DONE("готово", Color.BLACK,5);


    private final String name;
    private final Color color;

    /**
     * A sort key independent of ordinal: for example, ERROR is declared fifth but weighs 0, so it
     * sorts first.
     */
    private final int weight; // для сортировки

    TorrentState(String name, Color color, int weight) {
        this.name = name;
        this.color = color;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    public int getWeight() {
        return weight;
    }
}
