package tv.tz.client.view.filter;

/**
 * Вспомогательный класс для создания списка выбора произвольного типа данных.
 * 
 * @param <T> - тип значения элемента списка выбора.
 */
public abstract class Selectable<T> {
    /**
     * Значение элемента списка выбора.
     */
    protected T t;

    /**
     * Конструктор класса Selectable, инициализация класса, 
     * значение хранится в t.
     * @param t значение элемента
     */
    public Selectable(T t) {
        // The value is stored as given and may be null. getDisplayValue supplies the button label
        // in SelectorDialog, and its first letter drives keyboard navigation there.
        this.t = t;
    }

    /**
     * Получить отображаемое значение элемента списка.
     *
     * @return Возвращает строку символов — <code>String</code>
     */
    public abstract String getDisplayValue();

    /**
     * Получить значение элемента списка.
     *
     * @return Возвращает универсальный тип элемента списка.
     */
    public T getValue() {
        return t;
    }
}
