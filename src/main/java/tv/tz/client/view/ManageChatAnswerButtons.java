/*
 * Pairs each chat-answer management action with the Russian text returned by getName.
 */
package tv.tz.client.view;

public enum ManageChatAnswerButtons {
    EDIT("Редактировать"), DELETE("Удалить"), BLOCK("Заблокировать");
    private String name;
    public String getName() {
        return name;
    }
    ManageChatAnswerButtons(String name) {
        this.name = name;
    }
}
