/*
 * A PopupMenu that always shows itself shifted by a fixed x and y offset from the requested point.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.PopupMenu;

public class OffsetPopupMenu extends PopupMenu {

	  private static final long serialVersionUID = 8170474404454869553L;
	  private int offsetX;
	  private int offsetY;
	 
	  public OffsetPopupMenu(int offsetX, int offsetY)  {
	    super();
	    this.offsetX = offsetX;
	    this.offsetY = offsetY;
	  }
	 
	  @Override
	  public void show(Component origin, int x, int y) {
	      // For example, offsets (5, -10) and a request at (100, 40) show the menu at (105, 30).
	      super.show(origin, x+offsetX, y+offsetY);
	  }
	 
	  private OffsetPopupMenu() {}
	 
	}
