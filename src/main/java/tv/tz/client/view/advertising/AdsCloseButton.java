/*
 * Builds the close-advertising button. Its visibility is read from the ads model flag once, at
 * creation, and each click fires an AdsCancelEvent through the shared event dispatcher. Callers
 * add their own listeners and must refresh the visibility when the flag changes.
 */
package tv.tz.client.view.advertising;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsCancelEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.util.AplicationContextHolder;

public class AdsCloseButton {
	
	
	/**
	 * Static factory only, never instantiated.
	 */
	private AdsCloseButton () {
		
	}
	
	public static JButton create() {
		final AbstractEventDispatcher eventDispatcher = (AbstractEventDispatcher) AplicationContextHolder.getBean("eventDispatcher");
		final AdsModel adsModel = AplicationContextHolder.getBean(AdsModel.class);
		
		JButton closeAdsButton = new JButton();
		closeAdsButton.setName("Button.Close.Ads");
		closeAdsButton.setVisible(adsModel.isShowDisableAdsButton());
		closeAdsButton.setPreferredSize(new Dimension(60, 17));
		closeAdsButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new AdsCancelEvent(this));
			}
		});
		return closeAdsButton;
	}
}
