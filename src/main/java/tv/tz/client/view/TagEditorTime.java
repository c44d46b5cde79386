/*
 * Edits a duration in a masked text field shaped as hourPlaces hour digits, "ч.", two minute
 * digits and "мин.". setValue maps several stored text shapes onto this fixed mask, padding with
 * zeros. getTag turns the mask back into a compact text that omits zero parts. A key listener
 * flags a minutes tens digit of 6 or more as an error through noticeLabel and mistake.
 */
package tv.tz.client.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import tv.tz.catalog.content.filter.AbstractInfoField;

public class TagEditorTime extends TagEditor {
  private int hourPlaces;
    
  public TagEditorTime(int hourPlaces) {
    this.hourPlaces = hourPlaces;
    // The mask is built once on first request; with hourPlaces 2 it is "##ч.##мин.", and the
    // placeholder '0' shows empty slots as zeros. If building the mask fails, the factory returns
    // null.
    tagValueTextBox.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
      private MaskFormatter formatter = null;
      public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {    
        if (formatter == null) {
          try {
            StringBuilder string = new StringBuilder();
            for (int i = 0; i < hourPlaces; i++) {
              string.append("#");
            }
            string.append("ч.##мин.");
            formatter = new MaskFormatter(string.toString());
            formatter.setPlaceholderCharacter('0');
          } catch (ParseException e) {
            log.error("didn't create formatter");
          }                                 
        } 
        return formatter;    
      }
    });   
    tagValueTextBox.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Index hourPlaces+2 is the minutes tens digit: with hourPlaces 2, "01ч.75мин." gives '7',
        // which is 6 or more and marks the field wrong.
        String value = tagValueTextBox.getText().substring(hourPlaces + 2, hourPlaces + 3);
        if (Integer.valueOf(value) >= 6) {
          noticeLabel.setText("Неверно");
          noticeLabel.setVisible(true);
          mistake = true;
        } else {
          noticeLabel.setVisible(false);
          mistake = false;
        }   
        // Indexes hourPlaces+4 to hourPlaces+7 should hold "мин". If they do not, the text is
        // rebuilt from its first five characters plus "мин.".
        String min = tagValueTextBox.getText().substring(hourPlaces + 4, hourPlaces + 7);  
        if (!"мин".equals(min)) {
          String time = tagValueTextBox.getText().substring(0, 5);
          tagValueTextBox.setText(time + "мин.");
        }
      }
    });     
  }
  
  /**
   * Starts from an all-zero value, then tries the full form, hours only, one-digit minutes,
   * minutes only and one-digit minutes only, in that order. Text that matches none of them stays
   * zero. With hourPlaces 2, "3ч.5мин." becomes "3ч.05мин.", which padHours turns into
   * "03ч.05мин.".
   */
  public void setValue(AbstractInfoField valueTag) {
    String text = valueTag.getValue();   
    StringBuilder string = new StringBuilder();
    for (int i = 0; i < hourPlaces; i++) {
      string.append("0");
    }
    string.append("ч.00мин.");
    tagValueTextBox.setValue(string.toString());   
    
    if (text != null && !text.isEmpty()) {
      if (Pattern.compile("^[0-9]{1," + hourPlaces + "}ч.[0-5][0-9]мин.$").matcher(text).matches()) {
        tagValueTextBox.setValue(padHours(text));        
      } else {
        if (Pattern.compile("^[0-9]{1," + hourPlaces + "}ч.$").matcher(text).matches()) {
          String[] hours = text.split("ч.");
          tagValueTextBox.setValue(padHours(hours[0] + "ч." + "00мин."));          
        } else {
          if (Pattern.compile("^[0-9]{1," + hourPlaces + "}ч.[0-9]мин.$").matcher(text).matches()) {
            String[] hours = text.split("ч.");
            String[] mins = hours[1].split("мин.");
            tagValueTextBox.setValue(padHours(hours[0] + "ч." + "0" + mins[0] + "мин."));            
          } else {
            if (Pattern.compile("^[0-5][0-9]мин.$").matcher(text).matches()) {
              String[] mins = text.split("мин.");
              StringBuilder stringMins = new StringBuilder();
              for (int i = 0; i < hourPlaces; i++) {
                stringMins.append("0");
              }
              stringMins.append(new StringBuilder("ч.").append(mins[0]).append("мин.").toString());
              tagValueTextBox.setValue(stringMins.toString());
            } else {
              if (Pattern.compile("^[0-9]мин.$").matcher(text).matches()) {
                String[] mins = text.split("мин.");
                StringBuilder stringMins = new StringBuilder();
                for (int i = 0; i < hourPlaces; i++) {
                  stringMins.append("0");
                }
                stringMins.append(new StringBuilder("ч.").append("0").append(mins[0])
                  .append("мин.").toString());
                tagValueTextBox.setValue(stringMins.toString());
              }
            }
          }
        }
      }   
    }
  }
  
  /**
   * Prepends zeros until "ч." starts at index hourPlaces: with hourPlaces 2, "5ч.30мин." becomes
   * "05ч.30мин.".
   */
  private String padHours(String value) {
    StringBuilder padded = new StringBuilder(value);
    while (padded.indexOf("ч.") < hourPlaces) {
      padded.insert(0, '0');
    }
    return padded.toString();
  }

  /**
   * Reads the hour digits and the two minute digits and writes only the non-zero parts into the
   * shared tag. With hourPlaces 2, "01ч.30мин." gives "1ч.30мин." and "00ч.45мин." gives "45мин.".
   * A zero duration or any parsing failure returns null.
   */
  public AbstractInfoField getTag() {
    try {
      String text = tagValueTextBox.getText();
      int hour = Integer.valueOf(text.substring(0, hourPlaces));
      int mins = Integer.valueOf(text.substring(hourPlaces + 2, hourPlaces + 4));
      StringBuilder str = new StringBuilder();
      if (hour != 0) {
        str.append(hour).append("ч.");
      }
      if (mins != 0) {
        str.append(mins).append("мин.");
      }               
      if (hour == 0 && mins == 0) {
        return null;
      }
      tag.setValue(str.toString());
      return tag;
    } catch (Exception e) {
      return null;
    }   
  }
}
