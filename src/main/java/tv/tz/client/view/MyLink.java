/*
 * A link-styled button that opens its URI in the system browser when activated, with an optional
 * prefix shown before the label. With a null URI, as set by the no-argument constructor,
 * activating it does nothing.
 */
package tv.tz.client.view;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Styled link button for client application
 * 
 */
public class MyLink extends JButton {

	private static final long serialVersionUID = 1L;

	private URI uri;

	private static final Logger log = LoggerFactory.getLogger(MyLink.class);

	public MyLink() {
		this(null, "", "Link");
	}

	/**
	 * path must not be null, because its toString becomes the label.
	 */
	public MyLink(URI path) {
		this(path, "", path.toString());
	}

	public MyLink(URI path, String text) {
		this(path, "", text);
	}

	public MyLink(URI path, String preText, String text) {
		this.setOpaque(false);
		this.setName("Button.Watch.Old");
		this.setFont(PTSansFont.REGULAR.getFont(13));
		this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setVerticalAlignment(SwingConstants.TOP);

		StringBuilder builder = new StringBuilder();
		// A null or empty prefix is skipped so only the text shows; a null text would be appended
		// as "null".
		if (preText != null && !preText.equals("")) {
			builder.append(preText);
		}
		builder.append(text);
		super.setText(builder.toString());

		this.uri = path;

		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				MyLink.this.open();
			}
		});
	}

	/**
	 * Returns quietly when the desktop API is unsupported or the URI is null. A browse failure
	 * with IOException is logged, not rethrown.
	 */
	private void open() {
		if (Desktop.isDesktopSupported()) {
			try {
				if (uri != null) {
					Desktop.getDesktop().browse(uri);
				}

			} catch (IOException e) {
				log.error("Cannot open link", e);
			}
		}
	}
}
