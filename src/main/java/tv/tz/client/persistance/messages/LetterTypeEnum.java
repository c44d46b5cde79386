/*
 * Names the two kinds of letters: messages and notices.
 */
package tv.tz.client.persistance.messages;

public enum LetterTypeEnum {
    
    MESSAGE,NOTICE;

}
