/*
 * Vertical scroll bar whose change notifications can be muted. While disabledEvents is true, its
 * model drops state-change events, so the given adjustment listener is not told about values set
 * in that window. Nothing is replayed when events are enabled again.
 */
package tv.tz.client.view.downloads;

import java.awt.event.AdjustmentListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

public class DownloadsJScrollBar extends JScrollBar {

	private static final long serialVersionUID = -4943634620505533918L;
	
	private boolean disabledEvents;

	public DownloadsJScrollBar(AdjustmentListener adjustmentListener) {
		super(JScrollBar.VERTICAL, 0, 0, 0, 0);
		setName("ScrollBar.WhiteMinHeight");
		addAdjustmentListener(adjustmentListener);
		
		setModel(new DefaultBoundedRangeModel() {
			
			private static final long serialVersionUID = -7897130507531748189L;

			@Override
		    protected void fireStateChanged() {
				if (disabledEvents) return;
		        super.fireStateChanged();
		    }
		});
	}

	public boolean isDisabledEvents() {
		return disabledEvents;
	}

	public void setDisabledEvents(boolean disabledEvents) {
		this.disabledEvents = disabledEvents;
	}
}
