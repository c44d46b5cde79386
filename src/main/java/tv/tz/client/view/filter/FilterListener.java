/*
 * Callback that receives whatever value a filter control reports as chosen.
 */
package tv.tz.client.view.filter;

public interface FilterListener {
  void chosenValue(Object o);
}
